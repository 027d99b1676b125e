/*
 * Runs the app's home screen and decides what happens on startup. At startup it initialises the
 * SDK manager and reads the current conference protocol. For an H323, VCS or LIVE session it hands
 * off to that session's activity. When idle it picks a launch path from the intent extras
 * (launch_type) or from the URI query (type, mode): splash, tab restore, device setup and login,
 * or joining a meeting or live. SDK callbacks for login, meeting list, logout, booking and meeting
 * auth feed MainController, which is rebuilt into the home view on each resume. It also parses
 * scanned QR content, restarts itself on rotation with the current tab, exits on denied
 * permissions and needs two back presses to leave.
 */
package com.branevia.activity;

import app.prefs.ToastUtil;
import app.home.MainController;
import app.util.Logger;
import app.model.DeviceConfig;
import app.model.DeviceState;
import app.model.MeetingTypes;
import app.model.ServerConfig;
import app.model.VcsUser;
import app.constants.SystemUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.api.model.ITCMeeting;
import com.branevia.conference.phone.R;
import com.branevia.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**<p>
 * App主页
 * </p>
 */
public class ITCActivity extends BaseActivity {
    private final String TAG = "ITCActivity";
    /**
     * Gates every Logger.debugIf call in this class.
     */
    private final boolean debugEnabled = true;

    /**
     * Kept so the password dialog's button lambda can show a toast with this activity as context.
     */
    private Activity activity;

    /* App启动方式 第三方 微信 */
    public static final String LAUNCH_TYPE = "launch_type";
    /**
     * Values of the LAUNCH_TYPE extra; initApp acts on TYPE_WX by joining straight from the
     * bundle's ip, scheme, port and number extras.
     */
    public static final String TYPE_THIRD = "type_third";
    public static final String TYPE_WX = "type_wx";
    public static final String APP_NAME = "app_name";



    /**
     * Built in initView; owns the home tabs and meeting list, and the null check in
     * refreshActivityState guards calls made before it exists.
     */
    private MainController mainController = null;
    /**
     * Time of the back press that showed the exit toast; starting at 0 means the first press is
     * always intercepted.
     */
    private long lastBackPressTime = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.itc_activity_main;
    }

    @Override
    public void initListeners() {

        Logger.debugIf(debugEnabled,TAG,"测试多个方法----");
//        初始化App,启动App初始化方式及入会
        initApp();
    }

    private void initApp() {
        Logger.debugIf(debugEnabled, TAG, "initApp----");

        // The SDK manager is initialised with this activity before anything reads its conference
        // type or config below.
        sdkManager.init(this);
        RelativeLayout rlSplash = findViewById(R.id.main_rl_splash);
        // IDLE takes the launch handling path; H323, VCS and LIVE forward to their activities; any
        // other value only hides the splash.
        MeetingTypes.ConnectionProtocol mode = sdkManager.getConferenceType();
        Logger.debugIf(debugEnabled, TAG, "当前终端模式----" + mode);
//        当前状态为空闲并且进入HomeActivity
        if (mode == MeetingTypes.ConnectionProtocol.IDLE) {
            Handler mHandler = new Handler();
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // With no extras, or with a launch type other than TYPE_WX, control falls through to
            // the URI handling below.
            if (bundle != null) {
//               App启动参数bundle不为空再取launch_type参数,否则直接进入远程启动逻辑流程
                String launchType = bundle.getString(LAUNCH_TYPE, "");
                if (TYPE_WX.equals(launchType)) {
//                        微信分享入会启动流程
                    rlSplash.setVisibility(View.GONE);
                    ServerConfig serverInfo = new ServerConfig();
                    // Missing keys read as empty strings, so the host and scheme may be set to "".
                    String hostName = bundle.getString("ip", "");
                    String hostScheme = bundle.getString("scheme", "");
                    String hostPort = bundle.getString("port", "");
                    String meetingNumber = bundle.getString("number", "");
                    serverInfo.setHost(hostName);
                    serverInfo.setScheme(hostScheme);
                    // The port is set only when present and numeric; otherwise ServerConfig keeps
                    // whatever port it starts with.
                    if (!SystemUtils.isEmpty(hostPort) && SystemUtils.isNumeric(hostPort)) {
                        serverInfo.setPort(Integer.parseInt(hostPort));
                    }
//                        本地服务器入会,本地化操作
                    sdkManager.setLocalServer(hostName.equals(meetingInfo.getDomain()));
                    // Starts the join, shows waiting dialog type 0, and returns so the URI branch
                    // is not also run.
                    sdkManager.sendPresetAction(meetingNumber, serverInfo, true);
                    showWaitingDialog(0, getString(R.string.call_join));
                    return;
                }
            } else {
                Logger.debugIf(debugEnabled, TAG, "没第三方启动");
            }
            Uri uri = intent.getData();
            if (uri == null) {
//                    没url参数
                boolean isRestart = intent.getBooleanExtra("isRestart", false);
                Logger.debugIf(debugEnabled, TAG, "沒参数" + isRestart);
                if (isRestart) {
                    rlSplash.setVisibility(View.GONE);
                    int curType = intent.getIntExtra("curType", -1);
                    Logger.debugIf(debugEnabled, TAG, "沒参数2  " + curType);
                    mainController.selectTab(curType);
                } else {
                    // Normal launch: the splash stays for 2000 ms, then hideLayout hides it.
                    rlSplash.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(() -> hideLayout(rlSplash), 2000);
                }
            } else {
                Logger.debugIf(debugEnabled, TAG, "有参数");
                rlSplash.setVisibility(View.GONE);
//                    有url参数,url启动本App
                String typeStr = uri.getQueryParameter("type");
                int type;
                // A missing or non-numeric type defaults to 2, so a URI carrying only number=1234
                // takes the join-meeting path.
                if (SystemUtils.isEmpty(typeStr) || !SystemUtils.isNumeric(typeStr)) {
                    type = 2;
                } else {
                    type = Integer.parseInt(typeStr);
                }
                if (type == 0) {
                    Logger.debugIf(debugEnabled,TAG,"只启动App");
//                        只启动App
                    TextView textView = findViewById(R.id.main_tv_back);
                    // The back text is shown only in this launch-only case; onClick finishes the
                    // activity when it is tapped.
                    textView.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(this);
                } else if (type == 1) {
                    Logger.debugIf(debugEnabled,TAG,"不入会启动App");
//                        不入会启动App
//                        按数据库数据判定是否需要设置到终端
                    String name = uri.getQueryParameter("name");
                    if (!SystemUtils.isEmpty(name)) {
                        String curName = sdkManager.getLayoutInfo().getDeviceId();
                        // The device id is written only when it differs from the current one, so
                        // an unchanged name causes no update.
                        if (!name.equals(curName)) {
                            DeviceState state = new DeviceState();
                            state.setDeviceId(name);
                            sdkManager.setVideoLayout(state);
                        }
                    }
                    String ip = uri.getQueryParameter("ip");
                    if (!SystemUtils.isEmpty(ip)) {
                        String curIp = sdkManager.getConfigFile().getDomain();
                        // The domain in the device config is replaced only when the URI's ip
                        // differs from it.
                        if (!curIp.equals(ip)) {
                            DeviceConfig config = new DeviceConfig();
                            config.setDomain(ip);
                            sdkManager.applyConfig(config);
                        }
                    }
                    String account = uri.getQueryParameter("account");
                    String pwd = uri.getQueryParameter("password");
                    // Login runs only when both account and password are given, using the stored
                    // autoLogin flag, domain and port.
                    if (!SystemUtils.isEmpty(account) && !SystemUtils.isEmpty(pwd)) {
                        DeviceConfig config = sdkManager.getConfigFile();
                        sdkManager.login(config.getAutoLogin(), config.getDomain(), account, pwd, config.getPort());
                    }
                } else if (type == 2) {
                    Logger.debugIf(debugEnabled,TAG,"入会启动App");
//                        入会启动App
                    String scheme = uri.getQueryParameter("scheme");
                    String ip = uri.getQueryParameter("ip");
                    String port = uri.getQueryParameter("port");
                    String meetingNum = uri.getQueryParameter("number");
//                        按数据库数据判定是否需要设置到终端
                    String name = uri.getQueryParameter("name");
                    if (!SystemUtils.isEmpty(name)) {
                        String curName = sdkManager.getLayoutInfo().getDeviceId();
                        if (!name.equals(curName)) {
                            DeviceState state = new DeviceState();
                            state.setDeviceId(name);
                            sdkManager.setVideoLayout(state);
                        }
                    }
                    // Reloaded here so the local-server check below compares against the current
                    // config domain.
                    meetingInfo = sdkManager.getConfigFile();
                    ServerConfig serverConfig = new ServerConfig();
                    serverConfig.setHost(ip);
                    serverConfig.setScheme(scheme);
                    if (!SystemUtils.isEmpty(port) && SystemUtils.isNumeric(port)) {
                        serverConfig.setPort(Integer.parseInt(port));
                    }
//                        是入会还是入直播
                    String modeStr = uri.getQueryParameter("mode");
                    int joinMode;
                    // mode defaults to 0 (meeting); 1 joins a live; any other number applies the
                    // name setting and does nothing more.
                    if (SystemUtils.isEmpty(modeStr) || !SystemUtils.isNumeric(modeStr)) {
                        joinMode = 0;
                    } else {
                        joinMode = Integer.parseInt(modeStr);
                    }
                    if (joinMode == 0) {
                        //                        本地服务器入会,本地化操作
                        sdkManager.setLocalServer(!SystemUtils.isEmpty(ip) && ip.equals(meetingInfo.getDomain()));
                        sdkManager.sendPresetAction(meetingNum, serverConfig, true);
                        showWaitingDialog(0, getString(R.string.call_join));
                    } else if (joinMode == 1) {
                        // A live join passes the number first with an empty second argument and
                        // shows waiting dialog type 2.
                        sdkManager.sendInviteResult(meetingNum, "", serverConfig, true);
                        showWaitingDialog(2, getString(R.string.join_live_ing));
                    }
                }
            }
        } else {
            rlSplash.setVisibility(View.GONE);
            if (mode == MeetingTypes.ConnectionProtocol.H323) {
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target in the task
                // and closes the activities above it.
                Intent h323Intent = new Intent(this, H323Activity.class);
                h323Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(h323Intent);
            } else if (mode == MeetingTypes.ConnectionProtocol.VCS) {
                Intent vcsIntent = new Intent(this, VcsActivity.class);
                vcsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(vcsIntent);
            } else if (mode == MeetingTypes.ConnectionProtocol.LIVE) {
                Intent liveIntent = new Intent(this, LiveActivity.class);
                liveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(liveIntent);
            }
        }
    }

    /**
     * Static so the delayed lambda holds only the view, not this activity.
     */
    private static void hideLayout(RelativeLayout rlSplash) {
        rlSplash.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        activity = this;
//        初始化控制器
        mainController = new MainController(this);
//        设置状态栏颜色
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bg_main));
    }

    @Override
    public void onResume() {
        // Listeners and data are refreshed before the superclass resume runs.
        refreshActivityState();
        super.onResume();
    }

    private void refreshActivityState() {
//        再次获取会议室列表并刷新界面
        Logger.debugIf(debugEnabled, TAG, "活动重加载了");
//        每次onResume重新设置回调监听
        if (sdkManager != null) {
            // Registering this activity routes the SDK's login, list, logout and auth callbacks to
            // the overrides below.
            sdkManager.setListener(this);
            sdkManager.setRecordCallback(this);
        }
        if (mainController != null) {
            // The freshly fetched list goes to the controller before the home view is redrawn from
            // it.
            List<ITCMeeting> list = sdkManager.fetchMeetings();
            mainController.updateMeetings(list);
            mainController.refreshHome();
        }
    }

    @Override
    public MeetingTypes.OperationResult onLoginResult(int errorCode, VcsUser user, boolean cache) {
        // The superclass handles the login first; the home view is refreshed afterwards from the
        // new state.
        super.onLoginResult(errorCode, user, cache);
//         会议直播状态有变化,再次获取会议信息刷新界面
        mainController.refreshHome();
        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * 回调：获取入会码结果（成功码为0或10000）
     *
     * @param error      返回码
     * @param pwd        入会码
     * @param meetingNum 会议号码
     * @param meetingSub 未使用
     * @return 总是成功
     */
    @Override
    public MeetingTypes.OperationResult onMeetingAuthResult(int error, String pwd, String meetingNum, String meetingSub) {
        // Both 0 and 10000 count as success; an empty pwd means the meeting needs no password and
        // is dialled at once.
        if (error == 0 || error == 10000) {
//                会议不需要入会密码
            if (SystemUtils.isEmpty(pwd)) {
//                    继续入会
                sdkManager.dialAddress(meetingNum, "", MeetingTypes.DialType.MEETING);
            } else {
//                    开窗输入密码
                EditText editText = new EditText(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.meeting_password_hint);
                builder.setView(editText);
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.setPositiveButton(R.string.determine, (dialog, which) -> {
                    // The typed text is hashed with SystemUtils.md5 before comparison, so pwd must
                    // already be in that hashed form; a mismatch only toasts, and the dialog
                    // closes either way.
                    String inputPwd = SystemUtils.md5(editText.getText().toString());
                    if (pwd.equals(inputPwd)) {
                        sdkManager.dialAddress(meetingNum, "", MeetingTypes.DialType.MEETING);
                    } else {
//                            开窗密码输入错误
                        ToastUtil.showToast(activity, R.string.meeting_password_error);
                    }
                });
                builder.show();
            }
        } else {
            // On any other code, open call dialogs are closed and the message mapped from the code
            // is shown.
            dismissCallDialogs();
            ToastUtil.showToast(this, ToastUtil.getErrorMessage(error));
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * callback:加入会议结果
     */
    @Override
    public MeetingTypes.OperationResult onBookMeetingResult(int code, String meetingId, String meetingNumber, boolean isAnonymous) {
        // The controller decides both the UI reaction and the returned result.
        return mainController.handleResult(code, meetingNumber, isAnonymous);
    }

    @Override
    public MeetingTypes.OperationResult onMeetingListLoaded(List<ITCMeeting> list) {
//            会议室列表获取完成后更新数据
        mainController.updateMeetings(list);
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onLogout(int errorCode) {
        // An empty list clears the meetings shown after logout.
        ArrayList<ITCMeeting> meetingsList = new ArrayList<>();
        mainController.updateMeetings(meetingsList);
        mainController.refreshHome();
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public void onScanResult(Intent data) {
        // A null result (no scan data) is ignored; empty content shows the parse-error toast.
        if (data == null) {
            return;
        }
        String codeContent = data.getStringExtra("codedContent");
        if (SystemUtils.isEmpty(codeContent)) {
            ToastUtil.showToast(this,R.string.scan_error_analysis);
            return;
        }
        try {
//            新live页面二维码
            if (codeContent.contains("/live/index.do")) {
                String liveCode = codeContent.split("mt_id=")[1];
                String scheme = codeContent.split("://")[0];
                String subStr = codeContent.substring(codeContent.indexOf("://") + 3,codeContent.indexOf("/live/index.do"));
                String[] subStrArr = subStr.split(":");
                String ip = "";
                int port = 80;
                if (subStrArr.length > 1) {
                    ip = subStrArr[0];
                    port = Integer.parseInt(subStrArr[1]);
                } else {
                    ip = subStr;
                }
                ServerConfig serverConfig = new ServerConfig();
                serverConfig.setHost(ip);
                serverConfig.setScheme(scheme);
                serverConfig.setPort(port);
                // The live code goes in the second argument with an empty number, the reverse of
                // the URI live join.
                sdkManager.sendInviteResult("", liveCode, serverConfig, true);
            } else {
                // Other content is Base64 JSON: type 0 opens sign-in with data.id and data.url,
                // and type 1 joins data.number using data.scheme, data.port and the data.ips list.
                String str = SystemUtils.decodeBase64(codeContent);
                JSONObject json = new JSONObject(str);
                int type = json.getInt("type");
                if (type == 0) {
                    JSONObject dataJson = json.getJSONObject("data");
                    int sign_id = dataJson.getInt("id");
                    String url = dataJson.getString("url");
                    Intent signIntent = new Intent(this, HomeSignInActivity.class);
                    signIntent.putExtra("id", sign_id);
                    signIntent.putExtra("url", url);
                    startActivity(signIntent);
                } else if (type == 1) {
                    JSONObject dataJson = json.getJSONObject("data");
                    String number = dataJson.getString("number");
                    String scheme = dataJson.getString("scheme");
                    int port = dataJson.getInt("port");
                    JSONArray ipList = dataJson.getJSONArray("ips");
                    String curIp = sdkManager.getServerInfo().getHost();
                    String ip = "";
                    // An ip equal to the current server host is preferred and marks the server
                    // local; with no match the first entry is used and the server marked remote.
                    for (int i = 0; i < ipList.length(); i++) {
                        String tempIp = ipList.getJSONObject(i).getString("ip");
                        if (tempIp.equals(curIp)) {
                            ip = tempIp;
                            break;
                        }
                    }
                    if (SystemUtils.isEmpty(ip)) {
                        ip = ipList.getJSONObject(0).getString("ip");
                        sdkManager.setLocalServer(false);
                    } else {
                        sdkManager.setLocalServer(true);
                    }
                    ServerConfig serverConfig = new ServerConfig();
                    serverConfig.setHost(ip);
                    serverConfig.setScheme(scheme);
                    serverConfig.setPort(port);
                    sdkManager.sendPresetAction(number, serverConfig, true);
                }
            }
        } catch (Exception e) {
            ToastUtil.showToast(this, R.string.scan_error_analysis);
        }
    }

    /**
     * 点击返回则关闭界面
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only main_tv_back is handled; it is made visible only for URI launch type 0.
        switch (v.getId()) {
            case R.id.main_tv_back:
                finish();
                break;
        }
    }

    /**
     * 监听配置项的改变事件
     * @param newConfig 最新的配置信息
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debugIf(debugEnabled,TAG,"活动翻滚了");
//        开启自动旋转时重启界面并保留当前页签
        if(Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1){
            // The restart happens only when system auto-rotation is on and the config is in pad
            // mode. The same intent is relaunched with isRestart and the current tab, which
            // initApp reads.
            if (meetingInfo.getPadMode()) {
                Logger.debugIf(debugEnabled, TAG, "活动翻滚了-横屏");
                finish();
                Intent intent = getIntent();
                intent.putExtra("isRestart", true);
                int type = mainController.getCurrentTab();
                intent.putExtra("curType", type);
                startActivity(intent);
                Logger.debugIf(debugEnabled, TAG, "活动翻滚了-传递参数：" + type);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied permission ends the process with System.exit(0), so initAfterPermissions runs
        // only when every result is granted, including when the array is empty.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
//                    权限拒绝直接关闭软件
                Logger.errorIf(TAG, true, "权限不足，关闭软件");
                finish();
                System.exit(0);
            }
        }
        Logger.debugIf(debugEnabled,TAG,"权限都满足");
        initAfterPermissions();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 拦截后退事件(5秒内按两次返回键就退出 App)
     * @return true 拦截操作 false不拦截
     */
    @Override
    public boolean isBackIntercepted() {
        // A press more than 5000 ms after the last recorded one shows the toast, records the time
        // and blocks the exit. A press 3 s after that returns false and the back goes through.
        if (System.currentTimeMillis() > (lastBackPressTime + 5000L)) {
            ToastUtil.showToast(this, R.string.label_exit_again);
            lastBackPressTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public void startCaptureActivity() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Request code 10057 identifies this scan when its result returns.
        startActivityForResult(intent, 10057);
    }
}
