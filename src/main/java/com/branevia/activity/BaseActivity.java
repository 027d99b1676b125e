/*
 * Shared base activity for the meeting screens, which connects each subclass to the
 * MeetingController singleton and reacts to its callbacks. onCreate sets up the window and
 * orientation, inflates the subclass layout, and then, once the privacy flag is stored and
 * permissions pass, registers this activity with the controller and runs the init hooks.
 * Outgoing-call events and incoming calls share one WaitingDialog field and two SoundPlayer
 * ringtones; the dialog's clicks and timeouts go back to the controller, and dismissCallDialogs
 * tears all three down. Call-state, protocol and new-intent events open H323Activity, VcsActivity
 * or LiveActivity with CLEAR_TOP. The upgrade path goes version check, confirm dialog, download
 * finished, installApk, with onActivityResult finishing the install after the unknown-sources
 * settings screen.
 */
package com.branevia.activity;

import app.conference.MeetingController;
import app.callback.MeetingListener;
import app.callback.RecordCallback;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.media.SoundPlayer;
import app.model.AppVersion;
import app.model.CallEvent;
import app.model.DeviceConfig;
import app.model.DeviceState;
import app.model.DialTarget;
import app.model.MediaGroup;
import app.model.MediaItem;
import app.model.MeetingTypes;
import app.model.NetworkConfig;
import app.model.ServerConfig;
import app.model.VcsUser;
import app.prefs.PrefsStore;
import app.prefs.ToastUtil;
import app.util.Logger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.branevia.api.model.ITCMeeting;
import com.branevia.components.dialog.PrivacyPolicyDialog;
import com.branevia.components.dialog.WaitingDialog;
import com.branevia.conference.phone.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

public class BaseActivity extends Activity implements View.OnClickListener , MeetingListener, WaitingDialog.OnCallLoadingClickListener , RecordCallback {

    private final String tag = "BaseActivity";
    public LinearLayout container;
    /**
     * Stays null until initSdk runs, so the controller callbacks below assume start-up has
     * finished; onRestart is the only place that checks for null.
     */
    public MeetingController sdkManager;
    public View rootView;
    /**
     * Snapshot of the controller's config, refreshed in onNewIntent. setupWindow runs before
     * initSdk, so on first create this is still null and orientation falls back to PrefsStore.
     */
    public DeviceConfig meetingInfo;
    /**
     * The single call dialog. While it is non-null, onIncomingCall answers FAILED and the back key
     * is swallowed, so every path that closes the dialog must also null this field.
     */
    private WaitingDialog waitingDialog;
    /**
     * Public so subclasses can start a scanner with it; a successful result comes back through
     * onActivityResult into onScanResult.
     */
    public final static int SCAN_REQUEST_CODE = 10057;
    private final static int INSTALL_REQUEST_CODE = 10056;
    /**
     * The incoming-call ringtone, started by onIncomingCall and stopped by dismissCallDialogs or a
     * type 1 timeout.
     */
    private SoundPlayer answerPlayer;
    /**
     * The outgoing-call ringtone, restarted on each type 2 call event.
     */
    private SoundPlayer callPlayer;
    /**
     * Kept in a field so that installApkByFileProvider can still reach the file when it runs later
     * from onActivityResult.
     */
    private File apkFile;
    private final boolean initialized = true;
    public ImageView  imageView;

    @Override
    public MeetingTypes.OperationResult onSuccess() {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onErrorCode(int code) {
        // The error code is turned into a message for the toast; the callback still reports
        // SUCCESS to the controller.
        ToastUtil.showToast(this, ToastUtil.getErrorMessage(code));
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onGroupMembersResult(int code, int type, List<MediaItem> data) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onVersionChecked(int code, AppVersion update) {
        // When the controller reports muted state, the upgrade prompt is skipped entirely.
        // Otherwise this activity registers again as record callback before the confirm dialog is
        // shown; choosing cancel does nothing.
        if (sdkManager.isMutedState()) return MeetingTypes.OperationResult.SUCCESS;
        sdkManager.setRecordCallback(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.upgrade_confirm);
        builder.setPositiveButton(R.string.determine, (dialog, which) ->confirmUpgrade(update, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> doNothingOnClick(dialog, which));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return MeetingTypes.OperationResult.SUCCESS;
    }

    private void confirmUpgrade(AppVersion update,DialogInterface dialog, int which){
        // Hands the version object back to the controller with the flag set to true; the
        // download's finish arrives later in onDownloadProgress.
        sdkManager.upgrade(update,true);
    }

    private static void doNothingOnClick(DialogInterface dialog, int which){

    }

    @Override
    public MeetingTypes.OperationResult onLoginResult(int code, VcsUser user, boolean success) {
        // Code 0 shows the login-success string, and any other code shows the mapped error
        // message.
        ToastUtil.showToast(this, (code == 0) ? R.string.user_login_success: ToastUtil.getErrorMessage(code));
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onInfo(int code, String message, String action) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onMeetingAuthResult(int code, String message, String action, String payload) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * Ringtones and dialog are cleared 2000 ms after the live activity is started, not at once.
     * The Handler is bound to the calling thread's looper. The listener is cleared so this
     * activity stops receiving controller events once LiveActivity takes over. The url goes in as
     * address, code as meetingId, platform as number, and the access type as its ordinal.
     */
    @Override
    public MeetingTypes.OperationResult onLiveStarted(int errcode, String platform, String url, String code, MeetingTypes.AccessType type) {
        Handler handler = new Handler();
        handler.postDelayed(this::dismissCallDialogs, 2000);
        Intent intent = new Intent(BaseActivity.this, LiveActivity.class);
        intent.putExtra("address", url);
        intent.putExtra("meetingId", code);
        intent.putExtra("number", platform);
        intent.putExtra("type", type.ordinal());
        sdkManager.setListener(null);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return MeetingTypes.OperationResult.SUCCESS;
    }


    @Override
    public MeetingTypes.OperationResult onLiveJoinResult(int errcode, String platform, String url, String code, String secure, MeetingTypes.AccessType type) {
        // On success, an empty platform turns recording on at once. A non-empty platform is used
        // as the expected value for a password prompt. Any non-zero errcode closes the call
        // dialogs and shows the error.
        if (errcode ==0){
            if (SystemUtils.isEmpty(platform)) {
                sdkManager.setRecording(true);
            }else {
                EditText editText =  new EditText(this);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.meeting_password_live_hint);
                dialog.setView(editText);
                dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dismissDialog(dialog1, which));
                dialog.setPositiveButton(R.string.determine,(dialog12, which) -> checkLivePassword(editText, platform,dialog12, which));
                dialog.show();
            }
        }else {
            dismissCallDialogs();
            ToastUtil.showToast(this, ToastUtil.getErrorMessage(errcode));
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * The value passed in as password is the platform string from onLiveJoinResult. It is compared
     * with the MD5 of the typed text. On a match recording starts; on a mismatch a toast shows and
     * the prompt closes.
     */
    private void checkLivePassword(EditText editText,String password , DialogInterface dialog12, int which){
        if (SystemUtils.md5(editText.getText().toString()).equals(password)){
            sdkManager.setRecording(true);
        }else {
            ToastUtil.showToast(BaseActivity.this,R.string.meeting_password_live_error);
            dialog12.dismiss();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }


    @Override
    public MeetingTypes.OperationResult onBookMeetingResult(int errcode, String message, String action, boolean muted) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onGroupListResult(int code, List<MediaGroup> groups) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onProtocolChanged(MeetingTypes.ConnectionProtocol protocol) {
        // Only H323 and VCS open a screen; every other protocol value is ignored.
        Intent intent;
        if (protocol == MeetingTypes.ConnectionProtocol.H323){
            intent = new Intent(this, H323Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else if (protocol == MeetingTypes.ConnectionProtocol.VCS){
            intent = new Intent(this, VcsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * Three separate decisions: how soon to close the dialogs, which screen to open for IDLE, and
     * the status handling. Example: state IDLE, view_layout VCS, status 0 closes dialogs now and
     * starts VcsActivity. The status block then sets intent to null, clears the record callback
     * and starts nothing more. With IDLE and a non-zero status, VcsActivity is still opened and
     * the error toast appears too.
     */
    @Override
    public MeetingTypes.OperationResult onCallStateChanged(MeetingTypes.ConnectionProtocol state, MeetingTypes.ConnectionProtocol view_layout, int status) {

        if (state == MeetingTypes.ConnectionProtocol.IDLE){
            dismissCallDialogs();
        }else {
            // A non-idle state keeps the dialog and ringtones up for two more seconds before
            // dismissCallDialogs runs.
            Handler handler = new Handler();
            handler.postDelayed(this::dismissCallDialogs, 2000);
        }

        Intent intent = null;
        if (state == MeetingTypes.ConnectionProtocol.IDLE){
            if (view_layout == MeetingTypes.ConnectionProtocol.H323){
                intent = new Intent(this, H323Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }else if (view_layout == MeetingTypes.ConnectionProtocol.VCS){
                intent = new Intent(this, VcsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        if (status == 0) {
            if (state == MeetingTypes.ConnectionProtocol.H323) {
                intent = new Intent(this, H323Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (state == MeetingTypes.ConnectionProtocol.VCS) {
                intent = new Intent(this, VcsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = null;
            }
            // Cleared on every successful status, including when no screen is opened.
            sdkManager.setRecordCallback(null);
            if (intent != null) {
                startActivity(intent);
            }
        } else {
            ToastUtil.showToast(this, ToastUtil.getErrorMessage(status));
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onDownloadProgress(MeetingTypes.TaskStatus status, String details, long total, String saved, String key) {
        // Only the FINISHED status acts; saved is taken as the path of the downloaded file.
        if (status == MeetingTypes.TaskStatus.FINISHED) {
            installApk(saved);
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onCallEvent(CallEvent callEvent) {
        // Only events of type 2 are handled. The outgoing ringtone is restarted, and the event
        // data must be an Object[] with a DialType at index 1, or the casts throw.
        if (callEvent.getType() == 2) {
            if (callPlayer != null){
                callPlayer.stop();
                callPlayer = null;
            }
            callPlayer = new SoundPlayer();
            callPlayer.play(this, R.raw.call_active);
            Object[] data = (Object[]) callEvent.getData();
            MeetingTypes.DialType type = (MeetingTypes.DialType) data[1];
            String message = getString(type == MeetingTypes.DialType.MEETING ? R.string.call_join : R.string.call_active);
            if (waitingDialog != null) {
                // An existing dialog is kept only when it is a type 0 dialog already showing the
                // same text. Otherwise it is stopped and replaced, so repeated events with the
                // same message do not make the dialog flicker.
                if (waitingDialog.getType() != 0 || !message.equals(waitingDialog.getMessage())) {
                    waitingDialog.stop();
                    waitingDialog = null;
                    // 第一步 : 填充布局
                    View view = View.inflate(this, R.layout.dialog_on_calling, null);
                    // 第二步 : 创建WaitingDialog, 默认为加载框
                    waitingDialog = new WaitingDialog(view,this,0,null);
                    // 设置加载框显示在中心
                    waitingDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                    waitingDialog.start(message);
                }
            } else {
                View view = View.inflate(this, R.layout.dialog_on_calling, null);
                waitingDialog = new WaitingDialog(view,this,0,null);
                waitingDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                waitingDialog.start(message);
            }
            // Set again on every path, including the reused dialog, so clicks always reach
            // onCallLoadingClick.
            waitingDialog.setOnCallLoadingClickListener(this);
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onNetworkConfig(NetworkConfig config) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onIncomingCall(String address) {
        // Returns FAILED while any call dialog is showing, so a second incoming call is refused
        // without touching the current one.
        if (waitingDialog != null){
            return MeetingTypes.OperationResult.FAILED;
        }
        if (answerPlayer != null){
            answerPlayer.stop();
            answerPlayer = null;
        }
        answerPlayer = new SoundPlayer();
        // Any earlier answer ringtone is stopped first, so only one plays at a time.
        answerPlayer.play(this, R.raw.call_answer);
        // 第一步 : 填充布局
        View view = View.inflate(this, R.layout.dialog_on_calling, null);
        // 第二步 : 创建WaitingDialog
        waitingDialog = new WaitingDialog(view,this,1,null);
        // 设置加载框显示在中心
        waitingDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // The caller's address is put into the confirm string by MessageFormat, and the dialog is
        // created as type 1, which onCallLoadingClick and onCallLoadingTimeout treat as the
        // incoming-call case.
        String message = MessageFormat.format(getString(R.string.call_answer_confirm),address);
        waitingDialog.start(message);
        waitingDialog.setOnCallLoadingClickListener(this);
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onMeetingListLoaded(List<ITCMeeting> data) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onFlagChanged(boolean audioOnly) {
        return MeetingTypes.OperationResult.SUCCESS;
    }



    /**
     * Overwrites waitingDialog without stopping the previous one and attaches no click listener.
     * The callers here, onCallLoadingClick and onNewIntent, run it after the dialogs are cleared
     * or when none is showing.
     */
    public void showWaitingDialog(int type,String message){
        // 第一步 : 填充布局
        View view = View.inflate(BaseActivity.this, R.layout.dialog_on_calling, null);

        // 第二步 : 创建WaitingDialog
        waitingDialog = new WaitingDialog(view,this,type,null);
        // 设置加载框显示在中心
        waitingDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // 开始加载动画
        waitingDialog.start(message);
    }

    @Override
    public void onCameraControl(MeetingTypes.CameraControl data) {

    }

    /**
     * Hook for subclasses, called only with RESULT_OK for SCAN_REQUEST_CODE.
     */
    public void onScanResult(Intent data) {

    }


    /**
     * Returns false for anything that is not an EditText, null included, which is what protects
     * dispatchTouchEvent from a null focus view. The bounds are strict: for a field at left 100
     * with width 200, a touch at x=300 counts as outside.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int loc[] = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(loc);
            int left = loc[0];
            int top = loc[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public MeetingTypes.OperationResult onLogout(int errorCode) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onGroupSearchResult(int code, List<MediaGroup> groups) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onDialTargets(List<DialTarget> targets) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public MeetingTypes.OperationResult onReady() {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onRemoveResult(int code) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onMembersLoaded(int code, List<MediaItem> items) {
        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * onCreate inflates whatever id this returns, so each subclass overrides it with its own
     * layout.
     */
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public MeetingTypes.OperationResult onSignInResult(int status) {
        return MeetingTypes.OperationResult.SUCCESS;
    }


    /**
     * Only ACTION_DOWN is checked, and the event is always passed on to super, so hiding the
     * keyboard never consumes the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)){
                //执行隐藏键盘的方法
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up when the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public void initListeners() {

    }

    public void beforeSetContent() {

    }

    public void initView() {

    }

    /**
     * Same order as onCreate: initSdk comes first so that sdkManager and meetingInfo exist before
     * the view, data and listener hooks run.
     */
    public void init() {
        initSdk();
        initView();
        initData();
        initListeners();
    }

    public void initData() {

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the unknown-sources screen continues the install with the stored
        // apkFile, and an OK scan goes to onScanResult. Any other result for either code shows a
        // failure toast.
        if (resultCode == RESULT_OK) {
            if (requestCode == INSTALL_REQUEST_CODE) {
                installApkByFileProvider();
            } else if (requestCode == BaseActivity.SCAN_REQUEST_CODE) {
                onScanResult(data);
            }
        } else {
            if (requestCode == INSTALL_REQUEST_CODE) {
                ToastUtil.showToast(this, R.string.upgrade_failed);
            } else if (requestCode == SCAN_REQUEST_CODE) {
                ToastUtil.showToast(this, R.string.scan_error_failed);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCallLoadingClick(int lType,int bType,Object ob) {
        // Every click first stops both ringtones and the dialog; the lType/bType pair then picks
        // the controller action.
        dismissCallDialogs();
        switch (lType){
            case 0:
                // For a type 0 dialog, only button 1 acts: it dials or answers and opens a fresh
                // join dialog. Other buttons and lType 2 only dismiss.
                if (bType == 1) {
                    sdkManager.dialOrAnswer();
                    showWaitingDialog(0,getString(R.string.call_join));
                }
                break;
            case 1:
                // For the incoming type 1 dialog, button 1 calls answerCallAndReset and button 0
                // calls sendStopCommand.
                switch (bType){
                    case 1:
                        sdkManager.answerCallAndReset();
                        break;
                    case 0:
                        sdkManager.sendStopCommand();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCallLoadingTimeout(int lType) {
        // The field is cleared without calling stop. Type 1 and type 0 then each call the
        // controller and stop only their own ringtone; other types leave both players running.
        waitingDialog = null;
        if (lType == 1) {
            sdkManager.answerCallAndReset();
            if (answerPlayer != null){
                answerPlayer.stop();
                answerPlayer = null;
            }
        } else if (lType == 0){
            sdkManager.sendStopCommand();
            if (callPlayer != null){
                callPlayer.stop();
                callPlayer = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupWindow must run before setContentView, because Android rejects requestWindowFeature
        // once content has been set.
        setupWindow();
        beforeSetContent();
        rootView = LayoutInflater.from(this).inflate(getLayoutResId(), null);
        setContentView(rootView);

        // Without the stored privacy flag, start-up waits for the policy dialog. Without
        // permissions it only logs, and a subclass must later call initAfterPermissions.
        if (isPrivacyAccepted()) {
            if (checkPermissions()) {
                initSdk();
                initView();
                initData();
                initListeners();
            }else {
                Logger.errorIf(true, tag, "权限不满足");
            }
        } else {
            showPrivacyPolicy();
        }
    }

    /**
     * Runs the start-up steps that onCreate skips while permissions are missing.
     */
    public void initAfterPermissions() {
        initSdk();
        initView();
        initData();
        initListeners();
    }

    /**
     * Each activity that runs this takes over the singleton's listener and record callback from
     * whatever screen held them before.
     */
    private void initSdk(){
        Logger.errorIf(true, tag, "基类初始化");
        sdkManager =  MeetingController.getInstance();
        sdkManager.attachActivity(this);
        meetingInfo = sdkManager.getConfigFile();
        sdkManager.setListener(this);
        sdkManager.setRecordCallback(this);
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while a call dialog is showing or when a subclass's isBackIntercepted
        // returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (waitingDialog != null) {
                return true;
            }
            if (isBackIntercepted()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Needs sdkManager to be set. While a conference is active, the matching screen is brought
        // forward and the intent's URI is ignored; an unknown non-IDLE type just returns.
        MeetingTypes.ConnectionProtocol type = sdkManager.getConferenceType();
        Logger.errorIf(true, tag, "启动了onNewIntent  " + type);
        if (type != MeetingTypes.ConnectionProtocol.IDLE) {
            Intent i = null;
            if (type == MeetingTypes.ConnectionProtocol.H323) {
                i = new Intent(this, H323Activity.class);
            } else if (type == MeetingTypes.ConnectionProtocol.VCS) {
                i = new Intent(this, VcsActivity.class);
            } else if (type == MeetingTypes.ConnectionProtocol.LIVE){
                i = new Intent(this, LiveActivity.class);
            }else {
                return ;
            }
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return ;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            Logger.errorIf(true, tag, "启动了onNewIntent  uri 不为null");
            String defaultType = uri.getQueryParameter("type");
            // type defaults to 2, and a missing or non-numeric value leaves it at 2; type 0 does
            // nothing.
            int t = 2;
            if (!SystemUtils.isEmpty(defaultType) && SystemUtils.isNumeric(defaultType)  ) t = Integer.parseInt(defaultType);

            if (t == 0 ) return;
            // Type 1 only changes settings: device id, server domain and a login, each applied
            // only when the value is given and differs from the current one.
            if (t == 1) {
                String targetId = uri.getQueryParameter("name");
                if (  !SystemUtils.isEmpty(targetId) && !targetId.equals(sdkManager.getLayoutInfo().getDeviceId())) {
                    DeviceState deviceState = new DeviceState();
                    deviceState.setDeviceId(targetId);
                    sdkManager.setVideoLayout(deviceState);
                }
                String ip = uri.getQueryParameter("ip");
                if (  !SystemUtils.isEmpty(ip) && !sdkManager.getConfigFile().getDomain().equals(ip)) {
                    DeviceConfig deviceConfig = new DeviceConfig();
                    deviceConfig.setDomain(ip);
                    sdkManager.applyConfig(deviceConfig);
                }
                String account = uri.getQueryParameter("account");
                String password = uri.getQueryParameter("password");
                if (  (!SystemUtils.isEmpty(account) && !SystemUtils.isEmpty(password)) ) {
                    DeviceConfig deviceConfig = sdkManager.getConfigFile();
                    // Login reuses the stored auto-login flag, domain and port with the account
                    // from the URI. It goes to the stored domain, which the ip parameter above may
                    // have just changed.
                    sdkManager.login(deviceConfig.getAutoLogin(),deviceConfig.getDomain(),account,password,deviceConfig.getPort());
                }
            }else if (t == 2) {
                String sc = uri.getQueryParameter("scheme");
                String address = uri.getQueryParameter("ip");
                String port = uri.getQueryParameter("port");
                String code = uri.getQueryParameter("number");
                String targetId = uri.getQueryParameter("name");
                if (  !SystemUtils.isEmpty(targetId) && !targetId.equals(sdkManager.getLayoutInfo().getDeviceId())) {
                    DeviceState deviceState = new DeviceState();
                    deviceState.setDeviceId(targetId);
                    sdkManager.setVideoLayout(deviceState);
                }
                meetingInfo = sdkManager.getConfigFile();
                ServerConfig config = new ServerConfig();
                config.setHost(address);
                config.setScheme(sc);
                if (!SystemUtils.isEmpty(port) && SystemUtils.isNumeric(port)) {
                    int p = Integer.parseInt(port);
                    config.setPort(p);
                }
                String modeString =  uri.getQueryParameter("mode");
                int mode = 0;
                if ( !SystemUtils.isEmpty(modeString)&& SystemUtils.isNumeric(modeString)  )mode = Integer.parseInt(modeString);
                if (  mode == 0) {
                    // The incoming flag is true only when the URI host equals the stored domain; a
                    // missing ip gives false.
                    boolean incoming = address != null && address.equals(meetingInfo.getDomain());
                    sdkManager.setIncomingFlag(incoming);
                    sdkManager.sendPresetAction(code, config, true);
                    showWaitingDialog(0, getString(R.string.call_join));
                } else if ( mode == 1){
                    sdkManager.sendInviteResult(code,"",config,true);
                    showWaitingDialog(2,getString(R.string.join_live_ing));
                }
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRestart() {
        // When start-up never completed there is nothing to re-attach. Otherwise the listener is
        // taken back from whichever activity last set it.
        if (sdkManager == null) {
            super.onRestart();
            return;
        }
        sdkManager.setListener(this);
        // A type 2 dialog is shown while the controller reports host-only mode; it is assigned
        // without stopping any dialog already in the field.
        if (sdkManager.isHostOnly()){
            View view = View.inflate(this, R.layout.dialog_on_calling, null);
            waitingDialog = new WaitingDialog(view,this,2,null);
            waitingDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            waitingDialog.start(getString(R.string.live_to_meeting_ing));
        }
        super.onRestart();
    }

    public boolean isBackIntercepted() {
        return false;
    }


    //  隐私协议
    private boolean isPrivacyAccepted() {
        // Reads the boolean is_read from a private preferences file and defaults to false; nothing
        // in this class writes it.
        SharedPreferences sp = getSharedPreferences("YCXX", Context.MODE_PRIVATE);
        boolean accept = sp.getBoolean("is_read", false);
        Logger.error("BaseActivity",""+accept);
        return accept;
    }

    private void showPrivacyPolicy() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(BaseActivity.this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The dialog cannot be cancelled, so start-up continues only when the observer fires
        // onPrivacyAccepted.
        dialog.setCancelable(false);
        dialog.setObserver(BaseActivity.this::onPrivacyAccepted);
    }




    private void onPrivacyAccepted() {
        // When permissions fail, it stops here without logging, unlike onCreate.
        if (checkPermissions()) {
            initAfterPermissions();
        }
    }

    private boolean checkPermissions() {
        return ToastUtil.checkPermissions(this);
    }



    /**
     * Null-checked at each step, so it can be called repeatedly or when nothing is showing.
     */
    public void dismissCallDialogs() {
        if (answerPlayer != null){
            answerPlayer.stop();
            answerPlayer = null;
        }
        if (callPlayer != null){
            callPlayer.stop();
            callPlayer = null;
        }
        if (waitingDialog != null) {
            waitingDialog.stop();
            waitingDialog = null;
        }
    }

    private void setupWindow() {
        // set full screen and orientation
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        boolean flag;
        // Example: with system auto-rotate off (setting 0), the screen is locked to portrait even
        // when the pad flag is true; only both together allow sensor rotation.
        if (meetingInfo ==null ){
            flag = new PrefsStore().loadType(this);
        }else {
            flag = meetingInfo.getPadMode();
        }
        Logger.errorIf(true, tag, "临时数据" + flag);
        if (Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1 && flag) {
            Logger.errorIf(true, tag, "横屏模式");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            Logger.errorIf(true, tag, "竖屏模式");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * A missing file returns silently. From API 26 the install-permission path runs, on API 24–25
     * a FileProvider content URI is used, and older versions use a file URI. Since API 24, passing
     * a file URI to another app throws. Any exception becomes a failure toast.
     */
    private void installApk(String path) {
        try {
            apkFile = new File(path);
            if (!apkFile.exists()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requestInstallPermission();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installApkByFileProvider();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.upgrade_failed);
        }
    }

    /**
     * Depends on apkFile having been set by installApk. The read-grant flag lets the package
     * installer open the content URI.
     */
    private void installApkByFileProvider() {
        Intent intent = new Intent(Intent.ACTION_VIEW);// 安装程序
        Uri hrUri = FileProvider.getUriForFile(
                BaseActivity.this,
                AppConstants.ServerConfig.FILE_PROVIDER_AUTHORITY, apkFile);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(hrUri,
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    private void requestInstallPermission() {
        // When the rationale check returns true, the unknown-sources settings screen for this
        // package opens and the result comes back to onActivityResult. Otherwise the install
        // starts directly.
        if (ActivityCompat
                .shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.INSTALL_PACKAGES)) {
            Uri packageURI = Uri.parse("package:" + BaseActivity.this.getPackageName());
            Intent perIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            startActivityForResult(perIntent, INSTALL_REQUEST_CODE);
        } else {
            installApkByFileProvider();
        }
    }



}
