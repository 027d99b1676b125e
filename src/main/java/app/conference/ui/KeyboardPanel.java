/*
 * Dial pad for a call: each of the twelve key views sends its label as a DTMF tone through
 * MeetingController and echoes it into a command field. The back control hides the floating panel
 * through the activity.
 */
package app.conference.ui;

import app.conference.MeetingController;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevia.activity.H323Activity;
import com.branevia.conference.phone.R;

/**
 * 键盘面板
 *
 */
public class KeyboardPanel implements View.OnClickListener {
    private final H323Activity activity;
    private final int[] keyIds = {
            R.id.keyboard_tv_0,
            R.id.keyboard_tv_1,
            R.id.keyboard_tv_2,
            R.id.keyboard_tv_3,
            R.id.keyboard_tv_4,
            R.id.keyboard_tv_5,
            R.id.keyboard_tv_6,
            R.id.keyboard_tv_7,
            R.id.keyboard_tv_8,
            R.id.keyboard_tv_9,
            R.id.keyboard_tv_11,
            R.id.keyboard_tv_12
    };
    private final MeetingController conferenceManager;
    private EditText commandInput;

    public KeyboardPanel(H323Activity activity) {
        this.activity = activity;
        conferenceManager = MeetingController.getInstance();
        initViews();
    }

    /**
     * Initialize the views
     */
    private void initViews() {
        commandInput = activity.findViewById(R.id.keyboard_et_cmd);
        // Every id in keyIds must be a TextView in the layout, because onClick reads the key label
        // from it.
        for (int id : keyIds) {
            TextView keyView = activity.findViewById(id);
            keyView.setOnClickListener(this);
        }
        activity.findViewById(R.id.keyboard_rl_head).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_rl_back).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_rl).setOnClickListener(this);
    }


    /**
     * Append the digit to the input
     *
     * @param digit Digit to append
     */
    public void appendDigit(String digit) {
        conferenceManager.sendDtmf(digit);
        String oldText = commandInput.getText().toString();
        // The display keeps at most 15 characters. At 15 the old text is dropped, so
        // "123456789012345" followed by "6" shows just "6". The tone is sent before this check, so
        // the reset never affects it.
        if (oldText.length() >= 15) {
            oldText = "";
        }
        commandInput.setText(oldText + digit);
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.keyboard_rl_back) {
            activity.hideFloatPanel();
        } else if (viewId == R.id.keyboard_rl_head || viewId == R.id.keyboard_rl) {
        } else {
            appendDigit(((TextView) view).getText().toString());
        }
    }


}
