/*
 * Owns the main window's home, meeting and me tabs. A tab click or selectTab shows one content
 * layout, hides the other two and repaints the tab icons and text colours. The work inside the
 * tabs is handed to HomeController and MeetingListController, and booking results and list updates
 * from the activity pass through to them. currentTab records the last selected tab so that the
 * activity can read it back.
 */
package app.home;

import app.constants.SystemUtils;
import app.model.MeetingTypes.OperationResult;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.activity.ITCActivity;
import com.branevia.api.model.ITCMeeting;
import com.branevia.conference.phone.R;

import java.util.List;

/**
 * 主窗口逻辑
 *
 */
public class MainController implements View.OnClickListener {
    private static final int TAB_HOME = 0;
    private static final int TAB_MEETING = 1;
    private static final int TAB_ME = 2;

    private final ITCActivity activity;
    private TextView homeTab, meetingTab, meTab;
    private LinearLayout homeLayout, meetingLayout, meLayout;
    private final HomeController homeController;
    private final MeetingListController meetingController;
    /**
     * Starts as TAB_HOME, but the constructor never calls selectHome, so the first visuals come
     * from the layout until a tab is selected.
     */
    private int currentTab = TAB_HOME;

    public MainController(ITCActivity activity) {
        this.activity = activity;
        initViews();
        // The sub-controllers are created after the tab views. The select methods use
        // homeController and meetingController, so they must not run before this constructor
        // finishes.
        homeController = new HomeController(activity);
        meetingController = new MeetingListController(activity);
        new MenuClickListener(activity);
    }

    private void selectHome() {
        currentTab = TAB_HOME;
        homeLayout.setVisibility(View.VISIBLE);
        meetingLayout.setVisibility(View.GONE);
        meLayout.setVisibility(View.GONE);
        SystemUtils.setRightDrawable(activity, homeTab, R.drawable.menu_home_s);
        SystemUtils.setRightDrawable(activity, meetingTab, R.drawable.menu_meeting);
        SystemUtils.setRightDrawable(activity, meTab, R.drawable.menu_settings);
        homeTab.setTextColor(ContextCompat.getColor(activity, R.color.menu_tv_s));
        meetingTab.setTextColor(ContextCompat.getColor(activity, R.color.menu_tv));
        meTab.setTextColor(ContextCompat.getColor(activity, R.color.menu_tv));
        // Switching to home also rechecks whether the login hint should show.
        homeController.refreshLoginTips();
    }

    private void selectMeeting() {
        currentTab = TAB_MEETING;
        homeLayout.setVisibility(View.GONE);
        meetingLayout.setVisibility(View.VISIBLE);
        meLayout.setVisibility(View.GONE);
        SystemUtils.setRightDrawable(activity, homeTab, R.drawable.menu_home);
        SystemUtils.setRightDrawable(activity, meetingTab, R.drawable.menu_meeting_s);
        SystemUtils.setRightDrawable(activity, meTab, R.drawable.menu_settings);
        homeTab.setTextColor(ContextCompat.getColor(activity, R.color.menu_tv));
        meetingTab.setTextColor(ContextCompat.getColor(activity, R.color.menu_tv_s));
        meTab.setTextColor(ContextCompat.getColor(activity, R.color.menu_tv));
        // Passing null makes the list controller fetch the meetings from MeetingController again.
        updateMeetings(null);
    }

    private void selectMe() {
        currentTab = TAB_ME;
        homeLayout.setVisibility(View.GONE);
        meetingLayout.setVisibility(View.GONE);
        meLayout.setVisibility(View.VISIBLE);
        SystemUtils.setRightDrawable(activity, homeTab, R.drawable.menu_home);
        SystemUtils.setRightDrawable(activity, meetingTab, R.drawable.menu_meeting);
        SystemUtils.setRightDrawable(activity, meTab, R.drawable.menu_settings_s);
        homeTab.setTextColor(ContextCompat.getColor(activity, R.color.menu_tv));
        meetingTab.setTextColor(ContextCompat.getColor(activity, R.color.menu_tv));
        meTab.setTextColor(ContextCompat.getColor(activity, R.color.menu_tv_s));
    }

    private void initViews() {
        homeLayout = activity.findViewById(R.id.main_ll_home);
        meetingLayout = activity.findViewById(R.id.main_ll_meeting);
        meLayout = activity.findViewById(R.id.main_ll_me);
        homeTab = activity.findViewById(R.id.main_tv_home);
        homeTab.setOnClickListener(this);
        meetingTab = activity.findViewById(R.id.main_tv_meeting);
        meetingTab.setOnClickListener(this);
        meTab = activity.findViewById(R.id.main_tv_me);
        meTab.setOnClickListener(this);
    }

    /**
     * 预约是否成功
     */
    public OperationResult handleResult(int reason, String mt_id, boolean meetingInvite) {
        return homeController.handleResult(reason, mt_id, meetingInvite);
    }

    /**
     * Select a tab position
     *
     * @param position tab position(0=TAB_HOME, 1=TAB_MEETING, 2=TAB_ME)
     */
    public void selectTab(int position) {
        // currentTab is set before dispatch. For an unknown position, e.g. 5, the views stay as
        // they are and currentTab falls back to TAB_HOME.
        currentTab = position;
        if (position == TAB_HOME) {
            selectHome();
        } else if (position == TAB_MEETING) {
            selectMeeting();
        } else if (position == TAB_ME) {
            selectMe();
        } else {
            currentTab = TAB_HOME;
        }
    }

    /**
     * 更新会议列表
     */
    public void updateMeetings(List<ITCMeeting> meetings) {
        // A null list makes MeetingListController load the current meetings itself; either way the
        // list is filtered by its search text.
        meetingController.refreshList(meetings);
    }

    /**
     * @return the currentTab
     */
    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 刷新主页面
     */
    public void refreshHome() {
        homeController.refreshLoginTips();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Tab clicks go through the same select methods as selectTab, so both paths keep
        // currentTab in step with the visible layout.
        if (viewId == R.id.main_tv_home) {
            selectHome();
        } else if (viewId == R.id.main_tv_meeting) {
            selectMeeting();
        } else if (viewId == R.id.main_tv_me) {
            selectMe();
        }
    }
}
