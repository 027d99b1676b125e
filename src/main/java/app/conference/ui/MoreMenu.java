/*
 * Wires the "more" panel of a call, whose controls forward their clicks straight to the activity.
 * The aux label reflects the controller's aux state. The data section is revealed and wired only
 * when showData is true, and the white board only when checkDataConference also returns true. The
 * setup time is logged in milliseconds.
 */
package app.conference.ui;

import app.conference.MeetingController;
import app.constants.SystemUtils;
import app.model.MeetingTypes.ToggleAction;

import android.view.View;
import android.widget.TextView;

import com.branevia.activity.H323Activity;
import com.branevia.conference.phone.R;

public class MoreMenu {
    private final H323Activity activity;
    private TextView auxText;

    public MoreMenu(H323Activity activity, boolean showData) {
        this.activity = activity;
        initView(showData);
    }

    private void initView(boolean showData) {
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.h323_more_tv_media_info).setOnClickListener(activity);
        activity.findViewById(R.id.h323_more_tv_keyboard).setOnClickListener(activity);
        auxText = activity.findViewById(R.id.h323_more_tv_aux);
        auxText.setOnClickListener(activity);
        refreshAuxText();
        if (showData) {
            activity.findViewById(R.id.h323_more_ll_data).setVisibility(View.VISIBLE);
            MeetingController n = MeetingController.getInstance();
            if (n.checkDataConference()) {
                View whiteBoard = activity.findViewById(R.id.h323_more_tv_white_board);
                whiteBoard.setVisibility(View.VISIBLE);
                whiteBoard.setOnClickListener(activity);
            }
            activity.findViewById(R.id.h323_more_tv_sharing_file).setOnClickListener(activity);
            activity.findViewById(R.id.h323_more_tv_vote).setOnClickListener(activity);
        }
        long duration = System.currentTimeMillis() - start;
        SystemUtils.logDebug("initView==>" + duration);
    }

    public void refreshAuxText() {
        MeetingController n = MeetingController.getInstance();
        ToggleAction ts = n.getAuxStatus();
        // The label names the action a click would take: aux START shows the stop text, any other
        // state shows the start text.
        auxText.setText(ts == ToggleAction.START ? R.string.menu_aux_stop : R.string.menu_aux_start);
    }

}
