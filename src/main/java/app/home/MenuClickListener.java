/*
 * Wires the rows of the settings menu in an already inflated activity layout to one shared click
 * handler, and turns each click into the start of the matching settings screen. The constructor
 * looks up every row by id and registers this object on it, so it must run after the activity's
 * content view is set. Two rows are made visible only by global switches. The account row chooses
 * between a login screen and a user screen from the session's RTMP status at the moment of the
 * click.
 */
package app.home;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import app.conference.MeetingController;
import app.constants.AppConstants;
import com.branevia.activity.ITCActivity;
import com.branevia.activity.SettingsBasicActivity;
import com.branevia.activity.SettingsFileActivity;
import com.branevia.activity.SettingsH323Activity;
import com.branevia.activity.SettingsInfoActivity;
import com.branevia.activity.SettingsLoginActivity;
import com.branevia.activity.SettingsUserActivity;
import com.branevia.activity.SettingsVcsActivity;
import com.branevia.activity.home.HomeUploadHistory;
import com.branevia.activity.setting.SettingsSipActivity;
import com.branevia.conference.phone.R;

public class MenuClickListener implements View.OnClickListener {
    /**
     * Host activity, used both for the view lookups and as the Intent context.
     */
    private final ITCActivity activity;
    /**
     * Fetched once at construction; only its RTMP status is read, and only in onClick.
     */
    private final MeetingController session;

    public MenuClickListener(ITCActivity activity) {
        this.activity = activity;
        this.session = MeetingController.getInstance();

        bindClicks();
    }

    /**
     * Each lookup assumes the id exists in the current layout; a missing row gives null and throws
     * on setOnClickListener.
     */
    private void bindClicks() {
        RelativeLayout meRlData = activity.findViewById(R.id.me_rl_data);
        meRlData.setOnClickListener(this);
        RelativeLayout meRlFile = activity.findViewById(R.id.me_rl_file);
        meRlFile.setOnClickListener(this);

        //初始不显示,定义开关控制
        RelativeLayout meRlSceneFile = activity.findViewById(R.id.me_rl_scene_file);
        meRlSceneFile.setOnClickListener(this);
        // Visibility is only raised here, never lowered, so with the switch off the row keeps
        // whatever state the layout gives it.
        if (AppConstants.traceEnabled) {
            meRlSceneFile.setVisibility(View.VISIBLE);
        }
        RelativeLayout meRlBasic = activity.findViewById(R.id.me_rl_basic);
        meRlBasic.setOnClickListener(this);
        RelativeLayout meRlVcs = activity.findViewById(R.id.me_rl_vcs);
        meRlVcs.setOnClickListener(this);
        RelativeLayout meRlIsdn = activity.findViewById(R.id.me_rl_h323);
        meRlIsdn.setOnClickListener(this);
        RelativeLayout meRlInfo = activity.findViewById(R.id.me_rl_info);
        meRlInfo.setOnClickListener(this);
        RelativeLayout meRlAbout = activity.findViewById(R.id.me_rl_about);
        meRlAbout.setOnClickListener(this);
        RelativeLayout meRlSip = activity.findViewById(R.id.me_rl_sip);
        meRlSip.setOnClickListener(this);
        //SIP隐藏设置,定义开关控制
        if (AppConstants.debugEnabled) {
            meRlSip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id without a branch and for the VCS row below API 21, which makes the
        // click a no-op.
        Intent intent = null;
        int id = v.getId();
        if (id == R.id.me_rl_data) {
            // A null status is taken as not signed in and leads to the login screen; any status
            // object leads to the user screen.
            if ((session.getRtmpStatus() == null))
                intent = new Intent(activity, SettingsLoginActivity.class);
            else
                intent = new Intent(activity, SettingsUserActivity.class);

        } else if (id == R.id.me_rl_file) {
            intent = new Intent(activity, SettingsFileActivity.class);

        } else if (id == R.id.me_rl_scene_file) {
            intent = new Intent(activity, HomeUploadHistory.class);

        } else if (id == R.id.me_rl_basic) {
            intent = new Intent(activity, SettingsBasicActivity.class);

        } else if (id == R.id.me_rl_vcs) {
            //仅在SDK 21及以上打开
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = new Intent(activity, SettingsVcsActivity.class);
            }
        } else if (id == R.id.me_rl_h323) {
            intent = new Intent(activity, SettingsH323Activity.class);

        } else if (id == R.id.me_rl_info) {
            intent = new Intent(activity, SettingsInfoActivity.class);

        } else if (id == R.id.me_rl_sip) {
            intent = new Intent(activity, SettingsSipActivity.class);
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
