/*
 * Builds the more-functions grid as IndexTriple items and forwards a tapped item to a
 * MenuListener. The item list depends on the aux status, the chairman flag and whether the meeting
 * is a data conference, all read when buildItems runs. The list is rebuilt only in setCallInfo;
 * until that is called chairman is false, so the live item is absent.
 */
package app.conference.ui2;

import app.conference.MeetingController;
import app.conference.adapter.MoreGridAdapter;
import app.model.IndexTriple;
import app.model.MeetingInfo;
import app.model.MeetingTypes.ToggleAction;

import android.widget.GridView;

import com.branevia.activity.VcsActivity;
import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" panel of the meeting screen: a grid of the other meeting functions. An item's input
 * index is what the listener gets: 0 members, 1 chairman control, 2 invite, 3 media information,
 * 4 screen sharing, 5 live broadcast (chairman only), 6 whiteboard, 7 files, 8 votes (6 to 8 only
 * in a data conference).
 */
public class MoreMenu implements MoreGridAdapter.MoreClickListener {

    public interface MenuListener {
        void onMenuItemSelected(IndexTriple item);
    }

    private final VcsActivity activity;
    private final MoreGridAdapter adapter;
    private MenuListener listener;
    /**
     * Read by buildItems and set only in setCallInfo.
     */
    private boolean chairman;

    public MoreMenu(VcsActivity activity) {
        this.activity = activity;
        GridView grid = activity.findViewById(R.id.vcs_more_gv_menu);
        // buildItems runs here with chairman still false, so the first grid never contains item 5.
        adapter = new MoreGridAdapter(activity, buildItems());
        adapter.setListener(this);
        grid.setAdapter(adapter);
    }

    private static void add(List<IndexTriple> items, int id, int title, int icon) {
        // IndexTriple fields carry the menu data: input index holds the item id, output index the
        // title string resource and mode the icon resource.
        IndexTriple item = new IndexTriple();
        item.setInputIndex(id);
        item.setOutputIndex(title);
        item.setMode(icon);
        items.add(item);
    }

    private List<IndexTriple> buildItems() {
        MeetingController controller = MeetingController.getInstance();
        List<IndexTriple> items = new ArrayList<>();
        add(items, 0, R.string.meeting_members, android.R.drawable.ic_menu_myplaces);
        add(items, 1, R.string.more_chairman_control, android.R.drawable.ic_menu_manage);
        add(items, 2, R.string.more_invite, android.R.drawable.ic_menu_add);
        add(items, 3, R.string.more_media_info, android.R.drawable.ic_menu_info_details);
        // The title comes from the aux status at build time: START offers the stop text, any other
        // status the start text; it changes only when the items are rebuilt.
        add(items, 4, controller.getAuxStatus() == ToggleAction.START ? R.string.menu_aux_stop : R.string.menu_aux_start,
                android.R.drawable.ic_menu_share);
        if (chairman) {
            add(items, 5, R.string.more_live, android.R.drawable.ic_media_play);
        }
        if (controller.checkDataConference()) {
            add(items, 6, R.string.more_whiteboard, android.R.drawable.ic_menu_edit);
            add(items, 7, R.string.me_file, android.R.drawable.ic_menu_save);
            add(items, 8, R.string.more_vote, android.R.drawable.ic_menu_agenda);
        }
        return items;
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /** Shows the items that the user's role in this meeting allows. */
    public void setCallInfo(MeetingInfo call) {
        // chairman must be set before buildItems runs, since the build reads it.
        chairman = call.isChairman();
        adapter.setItems(buildItems());
    }

    public void dismiss() {
        // Closing the panel is done by hiding the activity's float layout.
        activity.hideFloatLayout();
    }

    @Override
    public void onItemClick(IndexTriple item) {
        // Taps made before a listener is set are dropped.
        if (listener != null) {
            listener.onMenuItemSelected(item);
        }
    }
}
