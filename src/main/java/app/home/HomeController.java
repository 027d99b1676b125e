/*
 * Runs the home tab, routing each button either to a screen via an Intent or to a
 * MeetingController call. A login hint is shown while the controller reports no user. Creating an
 * instant meeting opens a waiting dialog that stays up until handleResult reports the outcome and
 * closes it.
 */
package app.home;

import app.conference.MeetingController;
import app.constants.AppConstants;
import app.model.ConnectionInfo;
import app.model.MeetingTypes.OperationResult;
import app.model.VcsUser;
import app.prefs.ToastUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.branevia.activity.HomeBookingMeetingActivity;
import com.branevia.activity.HomeCallActivity;
import com.branevia.activity.HomeJoinMeetingActivity;
import com.branevia.activity.ITCActivity;
import com.branevia.activity.SettingsLoginActivity;
import com.branevia.activity.home.HomeUploadActivity;
import com.branevia.components.dialog.WaitingDialog;
import com.branevia.conference.phone.R;

/**
 * 首页
 *
 */
public class HomeController implements View.OnClickListener {
    private final MeetingController mRtspManager;
    private final ITCActivity activity;
    private RelativeLayout loginTipsLayout;
    /**
     * Waiting dialog of the instant-meeting request, kept so that handleResult can stop it; null
     * when none is showing.
     */
    private WaitingDialog tipsDialog;

    public HomeController(ITCActivity activity) {
        this.activity = activity;
        mRtspManager = MeetingController.getInstance();
        initViews();
    }

    private void initViews() {
        activity.findViewById(R.id.home_tv_join).setOnClickListener(this);
        activity.findViewById(R.id.home_tv_immediately).setOnClickListener(this);
        activity.findViewById(R.id.home_tv_booking).setOnClickListener(this);
        activity.findViewById(R.id.home_tv_call).setOnClickListener(this);
        activity.findViewById(R.id.home_tv_phone).setOnClickListener(this);
        // The extra ll_three row is revealed only when AppConstants.traceEnabled is set.
        if (AppConstants.traceEnabled) {
            LinearLayout threeLayout = activity.findViewById(R.id.ll_three);
            threeLayout.setVisibility(View.VISIBLE);
        }

        loginTipsLayout = activity.findViewById(R.id.home_rl_login_tips);
        activity.findViewById(R.id.home_btn_login_tips).setOnClickListener(this);
        // Runs after loginTipsLayout is assigned, since refreshLoginTips uses it.
        refreshLoginTips();
        activity.findViewById(R.id.home_iv_scan).setOnClickListener(this);
    }

    /**
     * 预约是否成功
     */
    public OperationResult handleResult(int reason, String mt_id, boolean meetingInvite) {
        // Any pending waiting dialog is closed first, whatever the result.
        if (tipsDialog != null) {
            tipsDialog.stop();
            tipsDialog = null;
        }
        // Reason 0 means success: an invited meeting goes on to sendPresetAction with its id,
        // otherwise a booking-success toast is shown. Any other reason is turned into an error
        // text by ToastUtil. The method returns SUCCESS in every case.
        if (reason == 0) {
            if (meetingInvite) {
                mRtspManager.sendPresetAction(mt_id, null, true);
            } else {
                ToastUtil.showToast(activity, R.string.home_booking_success);
            }
        } else {
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(reason));
        }
        return OperationResult.SUCCESS;
    }

    /**
     * 更新提示信息
     */
    public void refreshLoginTips() {
        VcsUser vcsUser = mRtspManager.getRtmpStatus();
        // A null user counts as logged out and shows the hint; any user hides it.
        int visibility = vcsUser == null ? View.VISIBLE : View.GONE;
        loginTipsLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Each branch sets at most one Intent, which is started once at the end; branches that
        // only toast or do the work themselves leave it null.
        Intent intent = null;
        if (viewId == R.id.home_iv_scan) {
            activity.startCaptureActivity();
        } else if (viewId == R.id.home_tv_join) {
            intent = new Intent(activity, HomeJoinMeetingActivity.class);
        } else if (viewId == R.id.home_tv_immediately) {
            // Without a user an instant meeting is refused with a toast, and the login screen
            // opens instead.
            if (mRtspManager.getRtmpStatus() == null) {
                ToastUtil.showToast(activity, R.string.remote_result_8);
                intent = new Intent(activity, SettingsLoginActivity.class);
            } else {
                ConnectionInfo info = new ConnectionInfo();
                // Creates the meeting with a fresh ConnectionInfo, then shows the waiting dialog
                // centered over the whole window until handleResult stops it.
                mRtspManager.createMeeting(info, true);

                @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.dialog_on_calling, null);
                tipsDialog = new WaitingDialog(view, activity, 2, null);
                View activityView = activity.getWindow().getDecorView();
                tipsDialog.showAtLocation(activityView, Gravity.CENTER, 0, 0);
                tipsDialog.start(activity.getString(R.string.home_immediately_create));
            }
        } else if (viewId == R.id.home_tv_booking) {
            VcsUser vcsUser = mRtspManager.getRtmpStatus();
            if (vcsUser == null) {
                ToastUtil.showToast(activity, R.string.remote_result_8);
                intent = new Intent(activity, SettingsLoginActivity.class);
            } else if (vcsUser.getEnterprise() == 1) {
                ToastUtil.showToast(activity, R.string.home_booking_failed_tourist);
            } else {
                intent = new Intent(activity, HomeBookingMeetingActivity.class);
            }
        } else if (viewId == R.id.home_tv_call) {
            intent = new Intent(activity, HomeCallActivity.class);
        } else if (viewId == R.id.home_btn_login_tips) {
            intent = new Intent(activity, SettingsLoginActivity.class);
        } else if (viewId == R.id.home_tv_phone) {
            intent = new Intent(activity, HomeUploadActivity.class);
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

}
