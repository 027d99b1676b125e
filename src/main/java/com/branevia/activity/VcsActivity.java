/*
 * Runs an Android meeting screen. It either dials a call from intent extras or builds its views at
 * once, then reacts to callbacks from the shared MeetingController, which it registers as its
 * media listener. Those callbacks drive the whiteboard panel, the video layout, the page-indicator
 * dots, the banner and the scrolling caption. Touches on the root container toggle the menus on a
 * delayed single tap, select a video window on a double tap and turn pages on a horizontal swipe.
 * A float layout holds one inflated sub-page at a time, such as members, invite, media info, the
 * more menu, files or votes. Screen sharing runs as a chain: overlay permission, screen-capture
 * consent, aux stream start, then ScreenRecorder plus a floating-window service; stop, a new
 * intent and destroy undo it.
 */
package com.branevia.activity;

import app.prefs.ToastUtil;
import app.conference.MeetingController;
import app.callback.LiveService;
import app.audio.ScreenRecorder;
import app.model.Bounds2;
import app.model.CallEvent;
import app.model.CaptionConfig;
import app.model.DeviceConfig;
import app.model.IndexTriple;
import app.model.LoginInfo;
import app.model.DeviceState;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.MeetingTypes.CameraControl;
import app.model.MeetingTypes.CameraFacing;
import app.model.MeetingTypes.ChairControlMode;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.OperationResult;
import app.model.MeetingTypes.Orientation;
import app.model.MeetingTypes.PageDirection;
import app.model.MeetingTypes.SpeechAction;
import app.model.MeetingTypes.SyncResult;
import app.model.MeetingTypes.ToggleAction;
import app.model.MeetingTypes.VcsLayout;
import app.model.StreamFrame;
import app.model.VideoWindow;
import app.model.Vote;
import app.model.VoteOption;
import app.model.WindowParams;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.util.Logger;
import app.conference2.FileTransferPage;
import app.conference2.MediaInfoView;
import app.conference2.VoteAddView;
import app.conference2.VoteDetailView;
import app.conference2.VoteListView;
import app.conference2.VoteRecordView;
import app.conference2.WhiteboardPanel;
import app.conference.ui2.InvitePresenter;
import app.conference.ui2.MemberPage;
import app.conference.ui2.MoreMenu;
import app.conference.ui2.SpeechController;
import app.conference.ui2.VideoLayout;

import static app.model.MeetingTypes.OperationResult.FAILED;
import static app.model.MeetingTypes.OperationResult.SUCCESS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branevia.api.model.ITCLiveMemberInfo;
import com.branevia.api.model.ITCMediaInfo;
import com.branevia.api.model.ITCMeeting;
import com.branevia.api.model.ITCMember;
import com.branevia.components.AutoScrollTextView;
import com.branevia.components.dialog.WaitingDialog;
import com.branevia.conference.FloatWindowService;
import com.branevia.conference.phone.R;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 会议活动页
 */

public class VcsActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SpeechController.SpeechListener, LiveService, MoreMenu.MenuListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, which also
	 * treats request code 2 as a local file pick for the whiteboard, so these values must stay
	 * distinct from 2.
	 */
	private static final int SCREEN_CAPTURE_REQUEST = 10001;
	private static final int OVERLAY_PERMISSION_REQUEST = 10002;
	/**
	 * Codes written under RESULT_CODE_KEY by finishWithResult; the activity result itself is
	 * always RESULT_OK, so a caller has to read this extra to tell success from failure.
	 */
	private static final int RESULT_PERMISSION_DENIED = 1;// 权限未授予
	private static final int RESULT_PARAM_ERROR = 2;// 参数错误
	
	private final String TAG = "VcsActivity";
	
	// 结果相关
	private static final String RESULT_CODE_KEY = "result_code";// 错误码
	private static final String RESULT_MSG_KEY = "result_msg";// 错误消息
	
	/**
	 * Assigned only in initViews, so every method that shows toasts or reads strings through it
	 * depends on initViews having run first.
	 */
	private Activity activityContext;
	private LinearLayout topMenu;// 右上角菜单
	private LinearLayout chairmanMenu;// 右侧管控菜单
	private LinearLayout bottomMenu;// 底部菜单
	private Button speechButton;// 主席广播按钮
	private Button silentButton;// 静音或发言按钮
	private TextView meetingModeText;// 会议模式
	private LinearLayout floatLayout;// 悬浮父布局
	private LinearLayout whiteBoardLayout;// 白板布局

	private WhiteboardPanel whiteboardMenu;// 白板管理器
	private LinearLayout pageLayout;// 翻页布局

	private VideoLayout videoLayoutManager;// 视频布局管理器
	private TextureView localVideoView;// 本地视频

    private TextView bannerView;// 标题
    private AutoScrollTextView scrollTextView;// 自动滚动
    /**
     * Read by checkForceExit; onDestroy resets it to false.
     */
    private boolean exitRequested;// 是否退出

	/**
	 * Raw X of the last ACTION_DOWN; ACTION_UP compares against it to tell a tap from a swipe, and
	 * handleTouchTap overwrites it with the tap position for its hit test.
	 */
	private float touchStartX;
	private WaitingDialog waitingDialog;

	// 截图管理器
	private MediaProjectionManager mediaProjectionManager;
	/**
	 * Non-null only between startScreenShare and stopAllScreenShare, so a null value means no
	 * local capture is running.
	 */
	private ScreenRecorder screenShare;

	/**
	 * Snapshot of the current call taken by syncMeetingInfo; its MtId is the key used to find
	 * currentMeeting in the meeting list.
	 */
	private MeetingInfo chairmanState;// 记录所在会议信息
	private ITCMeeting currentMeeting;// 当前会议数据
	private String confNumber;// 会议号
	/**
	 * Loaded from the device config in initViews; when false, onMemberChanges empties the joined
	 * and left lists without showing toasts.
	 */
	private boolean notifyMemberChanges;// 是否成员动态提示

	private CaptionConfig bannerConfig;// 标题介绍
	private CaptionConfig scrollConfig;// 滚动介绍
	private SpeechController speechController;// 发言与静音视图
	private MediaInfoView mediaInfoPanel;// 多媒体信息窗
	private MemberPage memberPanel;// 成员窗
	private MoreMenu moreMenu;//更多菜单

	private MeetingController conference;//会议管理
	private DeviceConfig settings;//设备配置

	/**
	 * Gates every Logger errorIf and debugIf call in this class.
	 */
	private boolean logEnabled = true;

	/**
	 * Flipped on each silent-button click; true means the next click sends silence and relabels
	 * the button to speak, false means it sends the speak command.
	 */
	private boolean speakingAllowed = true;

	/**
	 * Time of the most recent tap-up; a delayed tap handler drops itself when this has moved on
	 * since it was scheduled.
	 */
	private long lastTouchTime = 0;
	/**
	 * Taps counted within one 200 ms window; handleDelayedTap reads it to tell single from double
	 * taps and then resets it to 0.
	 */
	private final AtomicInteger tapCount = new AtomicInteger(0);
	/**
	 * The one delayed tap runnable and its handler; cancelPendingTap removes a pending runnable
	 * before a newer tap schedules its own.
	 */
	private Runnable pendingTap = null;
	private Handler tapHandler = null;

	/**
	 * Page index from the last onPagesChanged, reused by onVideoWindows so layout updates keep the
	 * current page.
	 */
	private int displayMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature must be requested before setContentView, and the screen stays on
		// for the whole meeting.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		ToastUtil.applyFullScreen(this);
		setContentView(R.layout.activity_vcs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// If the permission check fails, initConference is reached only through
		// onRequestPermissionsResult, once every result there is granted.
		if (ToastUtil.checkPermissions(this)) {
			initConference();
		}
	}

	/**
	 * 初始化会议
	 */
	private void initConference() {
		// Registers this activity with the controller before choosing a path. Without extras there
		// is nothing to dial, so the views are built now; with extras handleIntentParams dials,
		// and the views are built later when onConferenceStateChanged reports a VCS conference.
		conference = MeetingController.getInstance();
		conference.setMediaListener(this);
		conference.attachActivity(this);
		conference.attachContext(this);

		// 获得会议初始化参数
		if(null == getIntent().getExtras()){
			initViews();
		}else{
			handleIntentParams();
		}
	}

	/**
     * 标题设置
     */
    private void initBanner() {
        // The click listener is attached even when the banner is disabled; the early return then
        // leaves the layout's default text size, color and background.
        bannerView = findViewById(R.id.vcs_tv_banner);
        bannerView.setOnClickListener(this);

        bannerConfig = settings.getBanner();
        if (!bannerConfig.isEnabled()) {
        	return;
        }

        bannerView.setTextSize(SystemUtils.textSizeOf(bannerConfig.getFontSize()));
        bannerView.setTextColor(SystemUtils.textColorOf(bannerConfig.getFontColor()));

        MeetingTypes.ColorName bgColor = bannerConfig.getBgColor();
        bannerView.setBackgroundColor(SystemUtils.colorOf(bgColor));
        // Alpha 120 of 255 leaves the configured background about 47 percent opaque so video stays
        // visible behind the title.
        bannerView.getBackground().setAlpha(120);//0~255透明度值
    }

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Can run more than once, from initConference and from each VCS state change, and every
		// run re-finds the views and rebuilds the whiteboard, video layout and speech panels.
		pageLayout = findViewById(R.id.vcs_ll_page);// 翻页布局
		activityContext = this;

		conference = MeetingController.getInstance();
		// The five Bounds2 setters are used here only as five slots that hand the platform
		// drawables to the controller.
		Bounds2 platformIcons = new Bounds2();
		platformIcons.setTop(R.drawable.member_platform_terminal); // 终端
		platformIcons.setRight(R.drawable.member_platform_windows); // Windows
		platformIcons.setBottom(R.drawable.member_platform_mac); // Mac
		platformIcons.setLeft(R.drawable.member_platform_andorid); // Android
		platformIcons.setZOrder(R.drawable.member_platform_ios); // iPhone
		conference.setPlatformIcons(platformIcons);
		conference.setMediaListener(this);
		conference.attachActivity(this);

		settings = conference.getConfigFile();
		notifyMemberChanges = settings.getShowTips();// 成员动态

		// Touches on this root container drive the tap and swipe gestures in onTouch.
		RelativeLayout container = findViewById(R.id.vcs_rl);// 主用于监听触摸事件
		container.setVisibility(View.VISIBLE);
		container.setOnClickListener(this);
		container.setOnTouchListener(this);

		topMenu = findViewById(R.id.vcs_ll_menu_top);
		chairmanMenu = findViewById(R.id.vcs_ll_menu_chairman);
		bottomMenu = findViewById(R.id.vcs_ll_menu_bottom);
		floatLayout = findViewById(R.id.vcs_ll_float);
		floatLayout.setOnClickListener(this);

		silentButton = findViewById(R.id.vcs_btn_silent);
		silentButton.setOnClickListener(this);
		speechButton = findViewById(R.id.vcs_btn_speech);
		speechButton.setOnClickListener(this);

		meetingModeText = findViewById(R.id.vcs_tv_meeting_mode);
		whiteBoardLayout = findViewById(R.id.vcs_ll_white_board);
		whiteboardMenu = new WhiteboardPanel(this);// 创建白板面板
		initBanner();

        // 自动滚动设置
        initScrollText();

		// 本地视频
		localVideoView = findViewById(R.id.vcs_video_sf_local);

        // 视频布局
        videoLayoutManager = new VideoLayout(this);
        videoLayoutManager.setupVideoSlots();

		// 创建发言管理面板
		speechController = new SpeechController(this);
		speechController.initViews();
		speechController.setSpeechListener(this);

		// syncMeetingInfo runs 500 ms later on the main thread, after every view above exists, and
		// finishes by resetting the layout margins.
		new Handler().postDelayed(() -> syncMeetingInfo(), 500);

		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		// The local preview is bound here only when the call started more than one second ago; a
		// call that started 1500 ms earlier is bound now, one that started 400 ms earlier is not.
		if (System.currentTimeMillis() - conference.getStartTime().getTime() > 1000) {
			conference.setVideoLayout(localVideoView, null);
		}
	}

    private void initScrollText() {
        // Must run after activityContext is assigned, since the window manager comes from it.
        scrollTextView = findViewById(R.id.vcs_astv_scroll);
        scrollConfig = settings.getScroll();
        if (scrollConfig.isEnabled()) {
            scrollTextView.init(activityContext.getWindowManager(), scrollConfig);
        }
    }

    /**
	 * 处理传入参数
	 */
	private void handleIntentParams() {
		// The controller is initialised and flagged as joined before the extras are validated, and
		// an empty address ends the activity with RESULT_PARAM_ERROR.
		conference.init(this);
		conference.setJoinedFlag(true);// 设置已入会的标识
		Bundle extras = getIntent().getExtras();
		ToastUtil.printExtras(extras);
		String callAddress = extras.getString("callAddress", "");// 地址
		if (SystemUtils.isEmpty(callAddress)) {// 地址为空
			finishWithResult(RESULT_PARAM_ERROR);
			return;
		}

		String callName = extras.getString("callName", "");// 别名
		if (SystemUtils.isEmpty(callName)) {// 别名为空
			// An address of "1234" with no name therefore dials ("1234", "1234").
			callName = callAddress; // 采用地址替代
		}

		String terminalName = extras.getString("terminalName", "");// 终端名称
		// A non-empty terminal name becomes the device id of a DeviceState handed to the
		// controller before dialing.
		if (!SystemUtils.isEmpty(terminalName)) {
			DeviceState terminal = new DeviceState();
			terminal.setDeviceId(terminalName);
			conference.setVideoLayout(terminal);
		}
		
		conference.dial(callAddress, callName);// 发起呼叫
	}

	/**
	 * 会控模式修改时
	 * 
	 * @param state 发言模式状态
	 */
	@Override
	public OperationResult onChairControlChanged(ChairControlMode state)
	{
		// Returns FAILED while there is no current call, leaving every control unchanged.
		MeetingInfo call = conference.getCurrentCall();
		if (call == null) return FAILED;

		if (moreMenu != null) moreMenu.setCallInfo(call);
		
		if (call.isChairman()) {// 我是主席
			// With the chairman menu hidden the method returns before the speech label and the
			// mode text are touched.
			if (chairmanMenu.getVisibility() == View.GONE) return SUCCESS;
			// Under CHAIR_BROADCAST the button offers to cancel the broadcast; under any other
			// mode it offers to start one.
			speechButton.setText(state == ChairControlMode.CHAIR_BROADCAST ? R.string.chairman_speech_cancel : R.string.chairman_speech);
			
		} else {// 我不是主席
			// A participant who is not chairman never keeps the chairman menu.
			chairmanMenu.setVisibility(View.GONE);
		}

		// 会议模式
		updateMeetingModeText(state.ordinal());

		return SUCCESS;
	}

	/**
	 * 调整会议模式展现值
	 */
	private void updateMeetingModeText(int mode) {
		// Maps the ordinal of ChairControlMode, so reordering that enum changes the text shown;
		// ordinals 1 to 3 have their own strings and any other value, 0 included, shows free mode.
		switch (mode) {
		case 1:
			meetingModeText.setText(R.string.meeting_mode_chairman);
			break;
		case 2:
			meetingModeText.setText(R.string.meeting_mode_chairman_sync);
			break;
		case 3:
			meetingModeText.setText(R.string.meeting_mode_chairman_speech);
			break;
		default:
			meetingModeText.setText(R.string.meeting_mode_free);
			break;
		}
	}

	@Override
	public OperationResult onMeetingInfoChanged(MeetingInfo info) {
		// The passed info is ignored; whiteboardCall reads the current call from the controller
		// instead.
		whiteboardCall();
		return SUCCESS;
	}

	/**
	 * 有主席时发送白板请求, 失败则提示
	 */
	private void whiteboardCall()
	{
		// A request is sent only when the call has a chairman, and a false result is reported with
		// a long toast.
		MeetingInfo call = conference.getCurrentCall();
		if (call.hasChairman()) {//有主持人
			boolean result = conference.sendExitRequest();
			if (!result) {
				Toast.makeText(activityContext, R.string.whiteboard_request_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public OperationResult refreshMenus() {
		// Delegates to the whiteboard panel once it exists; before initViews this does nothing.
		if (null != whiteboardMenu) whiteboardMenu.refreshBoard();
		return SUCCESS;
	}

	@Override
	public OperationResult onErrorCode(int errorCode) {
		ToastUtil.showToast(this, ToastUtil.getErrorMessage(errorCode));
		return SUCCESS;
	}

	/**
	 * These callbacks only acknowledge the event with SUCCESS and change nothing.
	 */
	@Override
	public OperationResult onToggleAction(ToggleAction action) {
		return SUCCESS;
	}

	@Override
	public OperationResult onStreamFrame(StreamFrame frame) {
		return SUCCESS;
	}

	@Override
	public OperationResult onLoginInfo(LoginInfo info) {
		return SUCCESS;
	}

	@Override
	public OperationResult onLiveMemberInfo(ITCLiveMemberInfo info) {
		return SUCCESS;
	}

	@Override
	public OperationResult onMemberEvent(int action, ITCMember info) {
		return SUCCESS;
	}

	@Override
	public OperationResult onPageRequest(int direction, int authPage, int isDrawEnabe)
	{
		// Handled only when isTouchAllowed holds: online, not chairman, and no waiting dialog
		// showing.
		if (isTouchAllowed())
		{
			Logger.error("收到翻页回调", direction + " -- " + authPage + " -- " + isDrawEnabe);
			// Only authPage value 2 moves the whiteboard, and it uses direction as the page to
			// show.
			if (authPage == 2) {
				Logger.errorIf(TAG,logEnabled,"获得翻页请求  -" + direction);
				if(null != whiteboardMenu) whiteboardMenu.setCurrentPage(direction);
			}
		}

		return SUCCESS;
	}

	/**
	 * 翻页回调
	 */
	@Override
	public OperationResult onPagesChanged(int index, int total)
	{
		// Readiness is read once up front, so the whiteboard choice below uses a single snapshot.
		boolean ready = conference.isReady();

		// The index is stored before the layout is applied so that later onVideoWindows calls
		// reuse the same page.
		displayMode = index;
		videoLayoutManager.applyLayout(conference.getVideoSurfaces(), conference.getCurrentLayoutType(), displayMode);

		whiteboardMenu.setOffset(index, total);

		// When ready, index 0 is the whiteboard page and any other index is video; when not ready,
		// a visible board in mode 2 is closed.
		if (ready) {
			if (index == 0) {
				// The board is cleared and opened only when it is hidden, so repeated page-0
				// callbacks do not wipe a board already in use.
				if (whiteBoardLayout.getVisibility() == View.GONE) {
                    speechController.setSpeechEnabled(false);
					whiteboardMenu.clearBoard(true);//清白板
					whiteboardMenu.setMode(2, false, isChairmanControlling());
					whiteBoardLayout.setVisibility(View.VISIBLE);
					showLayoutView(0, false);//隐藏浮窗
			        hideChairmanMenus();
				}

			} else {
				// Leaving page 0 gives speech back and hides the board.
				speechController.setSpeechEnabled(true);
			    whiteBoardLayout.setVisibility(View.GONE);
			}

		} else {
			// With the controller not ready, only a visible board in mode 2 is exited; a board in
			// any other mode stays.
			if ((whiteBoardLayout.getVisibility() == View.VISIBLE) && (whiteboardMenu.getMode() == 2))
				whiteboardMenu.exitBoard(false);
		}

		// Old dots are removed on every call, so showMenus' child-count test sees only dots built
		// for the current state.
		pageLayout.removeAllViews();

		// 多页时显示页码指示点
		if ((index >= 0 && index < total) && (total != 1 && total <= 30)) {
			// Dots are drawn only for 2 to 30 pages with an in-range index; index 1 of 3 gives
			// three dots with the second red. Their visibility follows the top menu, so they
			// appear only while menus show.
			pageLayout.setVisibility(topMenu.getVisibility());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 15, 0);
			for (int i = 0; i < total; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				imageView.setBackgroundResource(i == index ? R.drawable.circle_red : R.drawable.circle_white);
				pageLayout.addView(imageView);
			}
			return SUCCESS;
		}

		pageLayout.setVisibility(View.GONE);
		return SUCCESS;
	}

	/**
	 * 设置模式返回
	 */
	@Override
	public OperationResult onMessageRequest(int inputId, int outputId, int mode) {
		if (null != whiteboardMenu) {
			Logger.error("收到信息请求回调", inputId + " -- " + outputId + " -- " + mode);
			if (outputId > 0) {
				whiteboardMenu.setRemoteControlled(true);
				if (mode == 0) {
					whiteboardMenu.setCommentsOn(true);//显示批注按钮
					whiteboardMenu.setDrawEnabled(false);//不画图
				}
				if (inputId != 0) {//翻页
					whiteboardMenu.setCurrentPage(inputId);
				}
			}
		}
		return SUCCESS;
	}

	@Override
	public OperationResult onMemberUpdate(int type, ITCMember member) {
		return SUCCESS;
	}

	@Override
	public OperationResult onScreenEvent(int screenId, int pixels, int syncScreen) {
		if (isTouchAllowed()) {
			Logger.error("收到同屏-批注-翻页回调", screenId + " -- " + pixels + " -- " + syncScreen);

			if (whiteboardMenu != null) {
				// The remote-controlled flag follows pixels for every value, including values
				// other than 0 and 1 that get no further handling.
				whiteboardMenu.setRemoteControlled(pixels != 0);
			}

			if (pixels == 0) {// 结束投屏
				Logger.errorIf(TAG, logEnabled, "结束投屏，批注改为默认");
				if (whiteboardMenu != null) {
					whiteboardMenu.setDrawEnabled(true);// 画图
				}

			} else if (pixels == 1) {// 开始投屏
				// When sharing starts with the board hidden, both menus are collapsed first and
				// the board is then opened through returnToVideoView.
				if (whiteBoardLayout != null && (whiteBoardLayout.getVisibility() == View.GONE)) {

					// 先把原有的菜单收起
					if (bottomMenu.getVisibility() == View.VISIBLE) {
						setBottomMenuVisible(false);
					}
					if (topMenu.getVisibility() == View.VISIBLE) {
						setTopMenuVisible(false, 3);
					}

					returnToVideoView();
				}

				if (null != whiteboardMenu) {
					// Drawing stays enabled only when syncScreen is 0.
					whiteboardMenu.setDrawEnabled((syncScreen == 0));
				}
				Logger.errorIf(TAG, logEnabled, (syncScreen == 0) ? "开始投屏，批注关闭中" : "开始投屏，批注开启中");
			}
		} else {
			if (null != whiteboardMenu) {
				whiteboardMenu.syncPageIfShared();
			}
		}

		return SUCCESS;
	}


	@Override
	public void onMediaInfo(ITCMediaInfo vdInfo, ITCMediaInfo adInfo) {
		if (null == mediaInfoPanel)
			return;

		mediaInfoPanel.showMediaInfo(vdInfo, adInfo);
	}

	@Override
	public OperationResult onCallEvent(CallEvent content) {
		// The payload's type depends on the event code: 20 an int array read at indices 0 and 1,
		// 10 and 11 a ToggleAction, 21 a VcsLayout, 22 a member list, and 25 none. A payload of
		// another type throws ClassCastException, and unknown codes return SUCCESS with no effect.
		int type = content.getType();
		if (type == 20) {// 混合布局通知
			int[] layout = (int[]) content.getData();
			conference.setVcsLayout(layout[0], layout[1], true);
			
		} else if (type == 10) {
			// Returns FAILED while the speech panel is not built yet, so the caller can tell the
			// action was not applied.
			ToggleAction arg = (ToggleAction) content.getData();
			if (null != speechController) {
				speechController.startAction(arg);
			} else {
				return FAILED;
			}
			
		} else if (type == 11) {
			ToggleAction action = (ToggleAction) content.getData();
			// Like type 10, this branch returns FAILED while speechController is null.
			if (null != speechController) {
				speechController.stopAction(action);
			} else {
				return FAILED;
			}
			
		} else if (type == 21) {// 布局通知
			VcsLayout layout = (VcsLayout) content.getData();
			conference.setSpeakerMode(layout, true);
			
		} else if (type == 22) {// 成员变动通知
			// Passes null joined and left lists, so only the member panel is refreshed and no
			// toast appears.
			onMemberChanges((List<ITCMember>) content.getData(), null, null);
			
		} else if (type == 25) {//共享屏幕回调
			Logger.debugIf(logEnabled, TAG, "onThirdRefreshView 开启共享屏幕");
			// Follows the same path as menu item 4, so it stops sharing when aux is running and
			// starts it otherwise.
			toggleScreenShare();

		}
		return SUCCESS;
	}

	@Override
	public OperationResult onBannerText(String text)
    {
		// FAILED until initViews has run; with the banner disabled the text is dropped.
		if (bannerView == null) return FAILED;

		if (!bannerConfig.isEnabled()) return SUCCESS;//如果标题没有配置不显示

		bannerView.setText(text);

		// The text is always stored, but visibility changes only when both the bottom menu and the
		// float layout are hidden; otherwise showBannerIfNeeded shows it later from the stored
		// text.
		if ((bottomMenu.getVisibility() == View.GONE) && (floatLayout.getVisibility() == View.GONE)) {
			if (SystemUtils.isEmpty(text)) {
				bannerView.setVisibility(View.GONE);
			} else {
				bannerView.setVisibility(View.VISIBLE);
				bannerView.bringToFront();
			}
		}
		
		return SUCCESS;
	}

    @Override
    public OperationResult onScrollText(String text) {
        if (scrollTextView == null) {
            return FAILED;
        }

        if (!scrollConfig.isEnabled()) {
            return SUCCESS;
        }

        // Empty text stops the scroll and any other text restarts it with the new content.
        if (SystemUtils.isEmpty(text)) {
            scrollTextView.stopScroll();
        } else {
            scrollTextView.startScroll(text);
        }

        return SUCCESS;
    }

	@Override
	public OperationResult onVideoWindows(List<VideoWindow> items, VcsLayout layout)
	{
		// The page index from the last onPagesChanged keeps window updates on the page being
		// shown.
		videoLayoutManager.applyLayout(items, layout, displayMode);
		return SUCCESS;
	}


	@Override
	public OperationResult onMemberChanges(List<ITCMember> members, List<ITCMember> joined, List<ITCMember> left) {
		if (null != memberPanel) {
			memberPanel.filterMembers(members);// 过滤成员列表
		}
		
		// With notifications off, both lists are emptied and no toast appears.
		if (!notifyMemberChanges) {// 不提示成员变动
			if (null != joined) joined.clear();
			if (null != left) left.clear();
			return SUCCESS;
		}
		
		if (null != joined) {// 加入成员
			// A batch of more than one joiner is cleared without toasts and returns before the
			// left list is read; with three joined and one left, nothing is shown and left keeps
			// its entry.
			if (joined.size() > 1) {
				joined.clear();
				return SUCCESS;
			}

			for (ITCMember info : joined) {// 加入成员
				ToastUtil.showToast(this, MessageFormat.format(activityContext.getString(R.string.member_join), info.getName()));
			}
			joined.clear();
		}
		
		// Each leaving member gets its own toast, after which the list is emptied.
		if (null != left) {// 离开成员
			for (ITCMember info : left) {// 离开成员
				ToastUtil.showToast(this, MessageFormat.format(activityContext.getString(R.string.member_leave), info.getName()));
			}
			left.clear();
		}
		
		return SUCCESS;
	}

	@Override
	public void onCameraControl(CameraControl control) {
	}

	@Override
	public OperationResult onSpeechApply(ITCMember info) {
		String message = MessageFormat.format(activityContext.getResources().getString(R.string.speech_apply_request), info.getName());
		ToastUtil.showToast(activityContext, message);
		if (null != memberPanel)
			memberPanel.filterMembers(conference.getMembers());

		return SUCCESS;
	}

	@Override
	public OperationResult onSpeechEnabled(boolean enabled) {
		speechController.setSpeechEnabled(enabled);
		return SUCCESS;
	}

	/**
	 * 是否处理白板同步回调
	 * @return true:处理
	 */
	private boolean isTouchAllowed() {
		// Whiteboard sync callbacks are ignored while offline, while the local user is chairman,
		// and while a waiting dialog is showing.
		if (!conference.getLayoutInfo().isOnline()) return false;
		
		if (isChairmanControlling()) return false;
		
        return waitingDialog == null || !waitingDialog.isShowing();
   }

	/**
	 * 返回结果并结束活动
	 * @param result 结果码
	 */
    private void finishWithResult(int result) {
		Intent replyIntent = new Intent();
		// Only a parameter error carries a message; every other code sends an empty string, and
		// the result is always RESULT_OK.
		String message = result == RESULT_PARAM_ERROR ? "参数错误" : "";

		replyIntent.putExtra(RESULT_CODE_KEY, result);
		replyIntent.putExtra(RESULT_MSG_KEY, message);
		setResult(Activity.RESULT_OK, replyIntent);
		finish();
	}

	/**
	 * 显示等待对话框
	 */
   private void showWaitingDialog(int dialogType, int duration) {
       View view = View.inflate(this, R.layout.dialog_on_calling, null);
       // The second argument is a string resource id whose text the dialog shows. Keeping the
       // dialog in a field makes isTouchAllowed false until dismissWaitingDialog runs on a failed
       // operation or on destroy.
       waitingDialog = new WaitingDialog(view, this, 2, null);

       View parent = getWindow().getDecorView();
       waitingDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
       waitingDialog.start(getString(duration));
   }

	/**
	 * 申请或释放主席
	 */
	private void handleChairmanControl() {
		// Three cases: a chairman releases the role, a call that already has another chairman is
		// refused, and otherwise a password dialog applies for the role.
		MeetingInfo call = conference.getCurrentCall();
		if (call == null) {
			return;
		}

		if(call.isChairman()) {// 是主席状态
			int status = conference.requestChairman(SpeechAction.RELEASE);
			// Status 0 means success, and the UI is refreshed locally with FREE mode; any other
			// status is shown through its error message.
			if (status == 0) {
				ToastUtil.showToast(this, R.string.chairman_release_success);
				onChairControlChanged(ChairControlMode.FREE);
			} else {
				ToastUtil.showToast(this, ToastUtil.getErrorMessage(status));
			}
			
		} else if (call.hasChairman())  { // 已有主席
			ToastUtil.showToast(this, R.string.chairman_error_existed);
		} else {// 申请主席
			final EditText editText = new EditText(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.chairman_password);
			builder.setView(editText);
			builder.setNegativeButton(R.string.cancel, this::dismissDialog);
			builder.setPositiveButton(R.string.determine, (dialog, which) -> {
				String password = editText.getText().toString();
				// The typed password is compared with the call's chairman password before any
				// request is sent, so a mismatch never reaches the controller.
				if (conference.getCurrentCall().getChairmanPassword().equals(password)) {
					int status = conference.requestChairman(SpeechAction.APPLY);
					if (status == 0) {
						ToastUtil.showToast(activityContext, R.string.chairman_apply_success);
						// A successful application refreshes the local UI with CHAIR_CONTRL mode.
						onChairControlChanged(ChairControlMode.CHAIR_CONTRL);
					} else {
						ToastUtil.showToast(activityContext, ToastUtil.getErrorMessage(status));
					}
				} else {
					ToastUtil.showToast(activityContext, R.string.chairman_error_password);
				}
				// Full screen is restored after the dialog whatever the outcome.
				ToastUtil.applyFullScreen(activityContext);
			});
			
			builder.show();
		}
	}

	/**
	 * Negative-button handler that closes the dialog and restores full screen.
	 */
	private void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
		ToastUtil.applyFullScreen(activityContext);
	}

	/**
	 * 检测&amp;开启屏幕共享, 已开启时关闭
	 */
	private void toggleScreenShare() {
		// A running aux stream is stopped and local capture and the float service are torn down.
		// Otherwise the start checks run in order: chairman mode, muted state, then overlay
		// permission.
		if (conference.getAuxStatus() == ToggleAction.START) {
			Logger.debugIf(logEnabled, TAG, "关闭共享屏幕");
			conference.switchAuxStream(null, ToggleAction.STOP, true, true);
			stopAllScreenShare();

			ToastUtil.showToast(this, R.string.aux_stop);
			if (moreMenu != null) {// 关闭更多菜单
				moreMenu.dismiss();
			}
			hideFloatLayout();
			return;
		}

		Logger.debugIf(logEnabled, TAG, "开启共享屏幕第1步");
		MeetingInfo call = conference.getCurrentCall();
		if(call == null) return;

		// 主席同步或广播下不能发送辅流
		if(call.hasChairman() && !call.isChairman()) {
			// Only a participant who is not chairman, in a call that has one, is blocked; the
			// chairman can share in either mode.
			ChairControlMode state = call.getMode();
			if(state == ChairControlMode.CHAIR_SYNC) {
				ToastUtil.showToast(this, R.string.layout_error_chairman_sync);
				return;
			}
			
			if(state == ChairControlMode.CHAIR_BROADCAST) {
				ToastUtil.showToast(this, R.string.layout_error_chairman_broadcast);
				return;
			}
		}
	
		// Sharing is refused while the call is muted and the controller is ready.
		if(call.isMuted() && conference.isReady()) {
			ToastUtil.showToast(this, R.string.layout_error_aux_receive);
			return;
		} 

		// From API 23 the overlay permission comes first and its result resumes the chain in
		// onOverlayPermissionResult; older versions go straight to capture consent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 6.0申请悬浮窗权限
			if (!Settings.canDrawOverlays(this)) {
				Logger.debugIf(logEnabled, TAG, "开启共享屏幕没有悬浮窗权限,发送请求");
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST);

			} else {
				Logger.debugIf(logEnabled, TAG, "开启共享屏幕已获得悬浮窗权限");
				startScreenCapture();
			}
			
		} else {
			Logger.debugIf(logEnabled, TAG, "低版本,悬浮窗权限无需请求");
			startScreenCapture();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in every case: it closes a one-page float layout first, then exits a
		// visible whiteboard, and only then asks whether to leave the meeting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (floatLayout != null && floatLayout.getChildCount() == 1) {
				showLayoutView(0, false);
				return true;
			}
			
			if (whiteBoardLayout != null && whiteBoardLayout.getVisibility() == View.VISIBLE) {
		        // 如果在白板界面, 退出白板
		        whiteboardMenu.exitBoard(false);
		        return true;
		    }
			
			// 显示退出确认对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips);
			builder.setMessage(R.string.meeting_exit_confirm);
			builder.setPositiveButton(R.string.determine, this::onExitConfirmed);
			builder.setNegativeButton(R.string.cancel, this::cancelDialog);
			AlertDialog dialog = builder.create();// 创建对话框
			// The confirmation cannot be dismissed by tapping outside it, so leaving needs an
			// explicit choice.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();// 显示对话框
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    /**
     * Cancelling only restores full screen; the meeting continues.
     */
    private void cancelDialog(DialogInterface dialog, int which) { ToastUtil.applyFullScreen(this); }

	private void onExitConfirmed(DialogInterface dialog, int which) {
		hangUpMeeting();
	}

	/**
	 * 挂断会议
	 */
	private void hangUpMeeting() {
		// Sends stop and shows the exit waiting dialog; the activity finishes later when
		// onConferenceStateChanged reports a type other than VCS.
		conference.sendStopCommand();
		showWaitingDialog(2, R.string.meeting_exit_ing);
	}

	@Override
	public void onRestart() {
		// A VCS conference rebinds the local preview on return, an idle controller finishes the
		// activity, and any other type leaves things as they are.
		ConnectionProtocol type = conference.getConferenceType();

		if (type == ConnectionProtocol.VCS) {// vcs会议
			Logger.errorIf(TAG,logEnabled,"活动重启重置了摄像头");
			conference.setVideoLayout(this.localVideoView, null);

		} else if (type == ConnectionProtocol.IDLE){// 空闲
			finish();
		}

		super.onRestart();
	}
	
	@Override
	public void onDestroy() {
		// Teardown stops the media info refresh and the scrolling caption, stops capture and the
		// float service, and then detaches from the controller.
		releaseMediaInfoPanel(2);
		
		if(null != scrollTextView) scrollTextView.stopScroll();

		Logger.debugIf(logEnabled, TAG, "共享屏幕结束--onDestroy");
		stopScreenCapture();

		if (null != conference) conference.setMediaListener(null);

		exitRequested = false;
		dismissWaitingDialog();
		super.onDestroy();
	}

	/**
	 * Clearing the field lets isTouchAllowed pass again once the dialog is stopped.
	 */
	private void dismissWaitingDialog() {
		if (waitingDialog != null) {
			waitingDialog.stop();
			waitingDialog = null;
		}
	}

   /**
    * 释放媒体流信息窗
    */
   private void releaseMediaInfoPanel(int showFlag) {
       // Stops the refresh and drops the reference so onMediaInfo stops forwarding. showLayoutView
       // calls this on every page change, so a panel lives only until the next float page.
       if (null != mediaInfoPanel) {
           mediaInfoPanel.stopRefresh();
           mediaInfoPanel = null;
       }
   }

	// 停止截屏
	private void stopScreenCapture() {
		// Adds closing the more menu to the full capture teardown.
		Logger.debugIf(logEnabled, TAG, "共享屏幕结束1");
		stopAllScreenShare();

		if (moreMenu != null) {
			Logger.debugIf(logEnabled, TAG, "共享屏幕结束3");
			moreMenu.dismiss();
		}
	}

	/**
	 * 释放截屏和悬浮窗
	 */
	private void stopAllScreenShare() {
		// The float service is stopped even when no recorder was running.
		if (screenShare != null) {
			Logger.debugIf(logEnabled, TAG, "共享屏幕结束2");
			screenShare.stopCapture();
			screenShare = null;
		}
		stopFloatService();// 结束悬浮窗
	}
	
	/**
	 * 开启截屏
	 */
	private void startScreenShare(MediaProjection mp) {
		// Context and projection are handed to the recorder before capture starts, and the
		// floating window starts after capture.
		screenShare = ScreenRecorder.getInstance();
		screenShare.attachContext(this);
		screenShare.attachProjection(mp);
		screenShare.startCapture();

		startFloatService();// 开启悬浮窗
	}

	/**
	 * 开启悬浮窗
	 */
	private void startFloatService() {
		Logger.debugIf(logEnabled, TAG, "启动悬浮窗服务");
		// Starting and stopping the floating window use the same explicit service intent.
		startService(new Intent(this, FloatWindowService.class));
	}

	/**
	 * 结束悬浮窗
	 */
	private void stopFloatService() {
		Logger.debugIf(logEnabled, TAG, "结束悬浮窗服务");
		stopService(new Intent(this, FloatWindowService.class));
	}

	/**
	 * 更多菜单项选择
	 * @param itemId 菜单项
	 */
	@Override
	public void onMenuItemSelected(IndexTriple itemId) {
		// The input index picks the entry; indices outside 0 to 8 are ignored. Each page is
		// inflated into the float layout before its page object is built with this activity, so
		// reversing that order would also release a media panel at once.
		int id = itemId.getInputIndex();
		if (id == 0) {// 查看成员
			showLayoutView(R.layout.vcs_member, true);
			// The member page receives confNumber, which stays null unless setConfNumber was
			// called.
			memberPanel = new MemberPage(this, confNumber);

		} else if (id == 1) {// 主席管控
			handleChairmanControl();

		} else if (id == 2) {//邀请
			showLayoutView(R.layout.vcs_invite, true);
			new InvitePresenter(this);

		} else if (id == 3) {//媒体流信息
			showLayoutView(R.layout.conference_media_info, true);
			mediaInfoPanel = new MediaInfoView(this);
			mediaInfoPanel.startRefresh();

		} else if (id == 4) {//共享屏幕

			Logger.debugIf(logEnabled, TAG, "onMoreItemClick 开启共享屏幕");
			toggleScreenShare();// 检测&开启屏幕共享
			
		} else if (id == 5) {//直播

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips);
			builder.setMessage(R.string.meeting_live_comfirm);
			builder.setPositiveButton(R.string.determine, this::startMeetingLive)// 确认
					.setNegativeButton(R.string.cancel, VcsActivity::ignoreDialogClick);
			AlertDialog dialog = builder.create();// 创建对话框
			dialog.show();// 显示对话框

		} else if (id == 6) {//白板
			// The whiteboard entry opens the board through returnToVideoView, which also closes
			// the float page.
			returnToVideoView();

		} else if (id == 7) {//文件
			showLayoutView(R.layout.conference_file, true);
			new FileTransferPage(this);

		} else if (id == 8) {//查看投票
		    showLayoutView(R.layout.vote_list, true);
		    new VoteListView(this);
		}
	}

	/**
	 * Asks for the live address, then shows a waiting dialog until a result or failure dismisses
	 * it.
	 */
	private void startMeetingLive(DialogInterface dialog, int which) {
		conference.fetchLiveAddress();// 会议直播
		showWaitingDialog(1, R.string.meeting_live_ing);
	}

	private static void ignoreDialogClick(DialogInterface dialog, int which) { }

	@Override
	public void onMenuOpen(int itemId) {
		// Matches the view id of the tapped menu entry: more opens the menu page, hang up stops
		// the meeting, camera switches and reports which camera is active, and aux pings the
		// server.
		if(itemId == R.id.conference_menu_tv_more) {
			showLayoutView(R.layout.vcs_more, true);
			moreMenu = new MoreMenu(this);
			moreMenu.setListener(this);
			
		} else if(itemId == R.id.conference_menu_tv_hang_up) {
			hangUpMeeting();
			
		}else if(itemId == R.id.conference_menu_camera) {
			conference.switchCamera();
			// The facing is read after the switch, so the toast names the camera now in use.
			CameraFacing role = conference.getCurrentRole();
			ToastUtil.showToast(this, (role == CameraFacing.FRONT) ? R.string.camera_switch_front : R.string.camera_switch_back);
			
		} else if(itemId == R.id.conference_menu_aux) {
			conference.pingServer();
		}
	}

	@Override
	public void onConferenceStateChanged(ConnectionProtocol type, int code) {
		if (type == ConnectionProtocol.VCS) {
			initViews();
		} else {
			if (conference.isMutedState()) {
				finishWithResult(code);
			}
			finish();
		}
	}

    @Override
	public void onNewIntent(Intent intent) {
	    // A VCS conference rebinds the local preview, and if the aux stream is stopped any local
	    // capture left running is torn down; an idle controller finishes.
	    ConnectionProtocol type = conference.getConferenceType();

		if (type == ConnectionProtocol.VCS) {// vcs会议
			conference.setVideoLayout(this.localVideoView, null);

	    	if (conference.getAuxStatus() == ToggleAction.STOP) {
	    		Logger.debugIf(logEnabled, TAG, "共享屏幕结束--onNewIntent");
		    	stopScreenCapture();
		    }
	    	
	    } else if (type == ConnectionProtocol.IDLE){// 空闲
	    	finish();
	    }
	    
		super.onNewIntent(intent);
	}

	/**
	 * 请求录屏
	 */
	private void startScreenCapture() {
		Logger.debugIf(logEnabled, TAG, "开启共享屏幕第2步,请求录屏");
		
		// The manager is kept in a field because onScreenCaptureResult needs it to turn the
		// consent result into a MediaProjection.
		mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
		Intent intent = mediaProjectionManager.createScreenCaptureIntent();
		startActivityForResult(intent, SCREEN_CAPTURE_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Routes each result by request code; any other code is ignored.
		if (requestCode == SCREEN_CAPTURE_REQUEST)
		{
			onScreenCaptureResult(resultCode, data);
			
		} else if (requestCode == OVERLAY_PERMISSION_REQUEST) {
			onOverlayPermissionResult();
			
		} else if (requestCode == 2) {//本地文件打开
			// Request code 2 hands the picked local file to the whiteboard.
			whiteboardMenu.onActivityPicked(requestCode, data);
		}
	}

	public void onOverlayPermissionResult() {
		// resultCode is not read here; canDrawOverlays is queried again, and this path is reached
		// only from the API 23 and later branch of toggleScreenShare.
		if (!Settings.canDrawOverlays(this)) {
			Logger.debugIf(logEnabled, TAG, "开启共享屏幕权限没通过");
			
		} else {
			Logger.debugIf(logEnabled, TAG,"开启共享屏幕权限通过");
			// The result comes after onRestart, once the settings screen has closed.
			startScreenCapture();
		}
	}

	// 录屏后的返回事件
	public void onScreenCaptureResult(int resultCode, Intent data)
	{
        // A declined or cancelled consent only rebinds the local preview; sharing does not start.
        if (resultCode != Activity.RESULT_OK)
        {
            Logger.debugIf(logEnabled, TAG, "开启共享屏幕第3步,用户不同意录屏");

            // resultCode常用值: -1 同意, 0 取消
            conference.setVideoLayout(this.localVideoView, null);
            return;
        }

        Logger.debugIf(logEnabled, TAG, "开启共享屏幕第3步,用户同意录屏");

        // A null projection ends the attempt with a failure toast before the aux stream is
        // touched.
        MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection == null)
        {
            Logger.debugIf(logEnabled, TAG, "获得截图管理失败");
            ToastUtil.showToast(this, R.string.aux_failed);
            return;
        }

        // 辅流
        SyncResult res = conference.switchAuxStream(mediaProjection, ToggleAction.START, true, true);
        // Only after the controller accepts the aux stream does local capture start. The more menu
        // is closed, and the home screen opens 1000 ms later while capture keeps running.
        if (res == SyncResult.SUCCESS) {
            Logger.debugIf(logEnabled, TAG, "开启共享屏幕第4步,启动");
            startScreenShare(mediaProjection);
            ToastUtil.showToast(this, R.string.aux_start);

            if (moreMenu != null) moreMenu.dismiss();

            // 回到桌面
            new Handler().postDelayed(this::goToHome, 1000);

        } else {
            Logger.debugIf(logEnabled, TAG, "开启共享屏幕第4步,启动失败");
            int reason;
            // Chairman sync and broadcast refusals get their own messages, and every other result
            // shows the generic failure.
            if (res == SyncResult.CHAIRMAN_SYNC) {
                reason = R.string.layout_error_chairman_sync;
            } else if (res == SyncResult.CHAIRMAN_BROADCAST) {
                reason = R.string.layout_error_chairman_broadcast;
            } else {
                reason = R.string.aux_failed;
            }
            ToastUtil.showToast(this, reason);
        }
    }

	/**
	 * Brings up the launcher home screen; this activity stays in the task behind it.
	 */
	private void goToHome() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	/**
	 * Closes any float page, then opens the whiteboard in mode 1.
	 */
	public void returnToVideoView() {
		hideFloatLayout();
		showWhiteboard(1);
	}

	/**
	 * Shows nothing specific until syncMeetingInfo has found a matching meeting, since
	 * currentMeeting stays null until then.
	 */
	public void showMeetingDetails() {
		ToastUtil.showMeetingInfo(this, currentMeeting);
	}

	/**
	 * 判断当前用户是否是主席
	 * @return true:为主席
	 */
	private boolean isChairmanControlling() {
		// Returns false while there is no controller; otherwise it reads the chairman flag of the
		// current call.
		if(null == conference) {
			Logger.errorIf(TAG, logEnabled, "是在返回哪1");
			return false;
		}
		
		Logger.errorIf(TAG, logEnabled, "是在返回哪2");
		return conference.getCurrentCall().isChairman();
	}

   // 隐藏菜单
   public void hideChairmanMenus() {
       // Hides the top, chairman and bottom menus together with the page dots, then brings back
       // the banner when it has text.
       setTopMenuVisible(false, 2);
       chairmanMenu.setVisibility(View.GONE);
       setBottomMenuVisible(false);
       showBannerIfNeeded();
       pageLayout.setVisibility(View.GONE);
   }

    private void setTopMenuVisible(boolean visible, int status) {
        topMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	private void setBottomMenuVisible(boolean visible) {
		bottomMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	// 显示菜单
	public void showMenus() {
       // The banner is hidden while the menus are open; the chairman menu shows only for the
       // chairman, and the dots only when onPagesChanged built some.
       setTopMenuVisible(true, 1);
       setBottomMenuVisible(true);
       bannerView.setVisibility(View.GONE);

		MeetingInfo call = conference.getCurrentCall();
		if (call == null) return;

		if(call.isChairman()) {// 是主席
			chairmanMenu.setVisibility(View.VISIBLE);
		}

		if (pageLayout.getChildCount() > 0){// 有翻页指示
			pageLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Shows the banner only when it is enabled and already holds text set by onBannerText.
     */
    private void showBannerIfNeeded() {
		if (!bannerConfig.isEnabled()) return;// 如果标题没有配置不显示

    	if (!SystemUtils.isEmpty(bannerView.getText().toString())) {
    		bannerView.setVisibility(View.VISIBLE);
    		bannerView.bringToFront();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the silent and speech buttons are handled here; other clicked views fall through.
		if (id == R.id.vcs_btn_silent) {
            if (speakingAllowed) {
				conference.stopLiveTalk(true);
				ToastUtil.showToast(this, R.string.chairman_silent_sent);
				silentButton.setText(R.string.chairman_speak);
			} else {
				conference.stopMonitoring();
				ToastUtil.showToast(this, R.string.chairman_speak_sent);
				silentButton.setText(R.string.chairman_silent);
			}

			// The flag flips after the command is sent, so the label and the next action stay
			// paired.
			speakingAllowed = !speakingAllowed;
			
		} else if (id == R.id.vcs_btn_speech) { //主席广播
			MeetingInfo call = conference.getCurrentCall();
			// Only the chairman can toggle broadcast, stopping it when CHAIR_BROADCAST is active
			// and starting it otherwise.
			if(null != call && call.isChairman()) {
				conference.switchChairmanBroadcast(call.getMode() == ChairControlMode.CHAIR_BROADCAST ? ToggleAction.STOP : ToggleAction.START, true);
			}
		}
	}

	/**
	 * 切换菜单显示
	 */
	public void toggleMenus() {
		// The top menu's visibility serves as the single record of whether the menus are open.
		if(topMenu.getVisibility() == View.VISIBLE) {
			hideChairmanMenus();
		} else {
			showMenus();
		}
	}

	@Override
	public boolean onTouch(View container, MotionEvent event)
	{
		// Returns true for every handled event, and false only while the whiteboard toolbar is
		// visible so the board receives the touch.
		int action = event.getAction();

		// 白板工具栏可见时不处理手势
        if (whiteBoardLayout.getVisibility() == View.VISIBLE && whiteboardMenu.isToolbarVisible()) return false;

		if (action == MotionEvent.ACTION_DOWN) {
			ToastUtil.applyFullScreen(this);
			touchStartX = event.getRawX();

		} else if (action == MotionEvent.ACTION_UP) {
			float endX = event.getRawX();
			// 点击事件
			if (Math.abs(endX - touchStartX) < 100) {
                // Movement under 100 px counts as a tap: down at 300 and up at 350 is a tap, while
                // up at 450 is a right swipe to the previous page.
                lastTouchTime = System.currentTimeMillis();
                final long tappedTime = lastTouchTime;
                // 事件对象分发后会被回收, 延迟处理时使用副本
                final MotionEvent tapEvent = MotionEvent.obtain(event);

                // Increment tap count
                tapCount.incrementAndGet();

                // Cancel any pending single tap processing
                cancelPendingTap();

                // Create new pending tap
                pendingTap = () -> handleDelayedTap(tappedTime, tapEvent);

                // Schedule delayed tap handling to allow double-tap detection
                tapHandler = new Handler();
                // Each tap raises the count, cancels the earlier runnable and schedules a new one
                // 200 ms out, so two taps 150 ms apart run once with a count of 2.
                tapHandler.postDelayed(pendingTap, 200);

            } else {// 左右滑动翻页
				MeetingTypes.SyncResult res;
				// A left swipe, with endX below the start, asks for the next page and a right
				// swipe asks for the previous one.
				if ((endX - touchStartX) < 0) {// 向左滑动
					res = conference.setRecordMode(PageDirection.NEXT);

				} else {// 向右滑动
					res = conference.setRecordMode(PageDirection.PREVIOUS);
				}

				int opMsg = -1;
				if (res == SyncResult.CHAIRMAN_BROADCAST) {//主席广播
					opMsg = R.string.layout_error_chairman_broadcast;

				} else if (res == SyncResult.CHAIRMAN_SYNC) {//主席同步
					opMsg = R.string.layout_error_chairman_sync;

				} else {
					// Every result other than a chairman broadcast or sync refusal ends silently.
					return true;
				}

				ToastUtil.showToast(this, opMsg);
			}
		}

        return true;
	}

    private void handleDelayedTap(long tappedTime, MotionEvent event) {
        // Runs only for the latest tap; a runnable whose time no longer matches lastTouchTime does
        // nothing.
        if (tappedTime != lastTouchTime) return;// 检查是否在延迟期间有新的触摸事件

        int currentCount = tapCount.get();

        handleTouchTap(event, currentCount);

        // The count is reset after handling so the next tap starts a new window at zero.
        tapCount.set(0);// 重置所有状态
    }

    private void handleTouchTap(MotionEvent event, int count) {
        // Two or more taps hit-test the video windows; a single tap, or a double tap that hits no
        // window, closes any float page and toggles the menus.
        boolean allowSwitch = (count >= 2);

        if (allowSwitch) {
            touchStartX = event.getRawX();
            float start_y = event.getRawY();

            List<VideoWindow> items = conference.getVideoSurfaces();
            // A null window list ends the handling without toggling the menus.
            if (items == null) {
                return;
            }

            // 防止重叠覆盖的子视窗，从后面开始逐个判断
            for (int i = items.size() - 1; i >= 0; i--) {
                // Scanning from the last window to the first means the window added last wins
                // where rectangles overlap.
                VideoWindow item = items.get(i);
                WindowParams border = item.getWindowParams();

                // 如果通过XY坐标找到了当前的子视窗，那么设置选看
                if ((touchStartX >= border.getMinX() && touchStartX <= border.getMaxX()) &&
                        (start_y >= border.getMinY() && start_y <= border.getMaxY())) {
                    // Every hit returns here, so the menus are never toggled after a window is
                    // selected, whether the selection succeeded or a chairman mode refused it.
                    SyncResult res = conference.setMediaSource(item.getHandle(), item.getText(), item.getState());

                    int error;
                    if (res == SyncResult.CHAIRMAN_BROADCAST) {
                        error = R.string.layout_error_chairman_broadcast;

                    } else if (res == SyncResult.CHAIRMAN_SYNC) {
                        error =  R.string.layout_error_chairman_sync;

                    } else {
                        return;
                    }

                    ToastUtil.showToast(this, error);
                    return;
                }
            }
        }

        hideFloatLayout();
        toggleMenus();
    }

    private void cancelPendingTap() {
        // 取消待处理的单击
        if (pendingTap != null && tapHandler != null) {
            // The runnable and handler are cleared only together, and only when both exist.
            tapHandler.removeCallbacks(pendingTap);
            pendingTap = null;
            tapHandler = null;
        }
    }

	// 重置布局边距
   private void resetLayoutMargins() {
		// The controller re-applies the current layout before the early return, so this runs even
		// when the views are not built.
		conference.updateLayout(conference.getCurrentLayoutType());

       if (topMenu == null || bannerView == null) return;

           // The top menu gets a fresh params object copied from its current one, while the banner
           // and float layout keep theirs and are edited in place.
           RelativeLayout.LayoutParams topMenuParams = new RelativeLayout.LayoutParams(topMenu.getLayoutParams());
           RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
           RelativeLayout.LayoutParams floatParams = (RelativeLayout.LayoutParams) floatLayout.getLayoutParams();

           SystemUtils.getOrientation(this);
           Orientation orientation = Orientation.PORTRAIT;

           // All three margins are reset to zero.
           topMenuParams.setMargins(0, 0, 0, 0);
           bannerParams.setMargins(0, 0, 0, 0);
           floatParams.setMargins(0, 0, 0, 0);

       ToastUtil.applyFullScreen(this);

       topMenu.setLayoutParams(topMenuParams);
       bannerView.setLayoutParams(bannerParams);
       floatLayout.setLayoutParams(floatParams);

       topMenu.invalidate();
       bannerView.invalidate();
       floatLayout.invalidate();
   }

    public void hideFloatLayout() {
        // Passing -1 skips the menu toggle at the end of showLayoutView.
        if (floatLayout.getVisibility() == View.VISIBLE) {
            setFloatLayoutVisible(false, 3);
            showLayoutView(-1, false);
        }
    }

	/**
	 * 展现浮动窗口
	 * @param layoutId 布局ID
	 */
	private void showLayoutView(int layoutId, boolean disturb) {
        // The child count is taken before clearing, so the toggle at the end fires only when a
        // page opens into an empty float layout; closing a one-child layout with id 0 starts from
        // a count of 1 and leaves the menus alone.
        int size = floatLayout.getChildCount();

        //清空floatLayout
        floatLayout.removeAllViews();

        // Only when showing a page is the layout id inflated; hiding never reads it, which is why
        // 0 and -1 can be passed there.
        if(disturb) {
            View view = getLayoutInflater().inflate(layoutId, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            floatLayout.addView(view, layoutParams);
            setFloatLayoutVisible(true, 2);
            bannerView.setVisibility(View.GONE);

        } else {
            // 隐藏子布局
            setFloatLayoutVisible(false, 1);

            // Closing the float layout drops the more-menu reference, so callbacks that check
            // moreMenu skip it afterwards.
            if(null != moreMenu) {
                moreMenu = null;
            }

            showBannerIfNeeded();
        }

		// Runs on every open and close, which is why a media info panel must be created after
		// showLayoutView.
		releaseMediaInfoPanel(1);// 释放媒体流信息

        if (size == 0 && layoutId != -1) {
            toggleMenus();
        }
    }

	/**
	 * 浮动布局显示
	 */
    private void setFloatLayoutVisible(boolean visible, int status) {
        // The status number only appears in the log line.
        floatLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        Logger.errorIf(TAG, logEnabled, (visible ? "浮动布局显示" : "浮动布局隐藏") + "--" + status);
    }

	private void syncMeetingInfo() {
		chairmanState = conference.getCurrentCall();

        // The meeting search runs only when both the current call and the RTMP status are present.
        if(null != chairmanState && null != conference.getRtmpStatus()) {
           String myMtId = chairmanState.getMtId();

           // 遍历会议列表查找当前会议
           for (ITCMeeting meeting : conference.fetchMeetings()) {
               // The first meeting whose mt_id equals the call's MtId becomes currentMeeting and
               // turns the speech panel on; with no match both stay unchanged.
               if (!myMtId.equals(meeting.getMt_id())) {
                   continue;
               }

               currentMeeting = meeting;
               speechController.setActive(true);
               break;
           }
       }

		// Runs whether or not a meeting matched.
		resetLayoutMargins();
	}

	public void showVotePage(int layout, Object param) {
	    // The param type follows the layout: a Vote for vote_vote and vote_add, an Object array of
	    // a Vote and a VoteOption for vote_record, and nothing for vote_list; other ids are
	    // ignored.
	    if (layout == R.layout.vote_vote) {
	        showLayoutView(R.layout.vote_vote, true);
	        Vote vote = (Vote) param;
	        new VoteDetailView(this, vote);
	         
	    } else if (layout == R.layout.vote_record) {
            Object[] args = (Object[]) param;

            Vote vote = (Vote) args[0];//投票详情
            VoteOption item = (VoteOption) args[1];
            
            showLayoutView(R.layout.vote_record, true);
            new VoteRecordView(this, vote, item);
	         
        } else if (layout == R.layout.vote_list) {
            showLayoutView(R.layout.vote_list, true);
            new VoteListView(this);
            
        } else if (layout == R.layout.vote_add) {
            showLayoutView(R.layout.vote_add, true);
            new VoteAddView(this, (Vote) param);
        }
    }

	@Override
	public OperationResult onOperationFailed(int errorCode) {
		ToastUtil.showToast(this, ToastUtil.getErrorMessage(errorCode));
		dismissWaitingDialog();

		return SUCCESS;
	}


	@Override
	public void checkForceExit() {
		if (exitRequested && new Date().getTime() - 0 > 10 * 1000) {
			Logger.errorIf(TAG, logEnabled, "退出大于10秒强制退出");
			System.exit(0);
		}
	}


	/**
	 * Kept for the member page that menu item 0 creates.
	 */
	public void setConfNumber(String confNumber) {
		this.confNumber = confNumber;
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any denied permission ends the activity with RESULT_PERMISSION_DENIED; when all are
		// granted, including an empty result array, the conference is initialised.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				finishWithResult(RESULT_PERMISSION_DENIED);
				return;
			}
		}
		initConference();
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void showWhiteboard(int mode) {
		// Sets the board mode with the current chairman flag, shows the layout, locks sensor
		// landscape and hides the banner.
		whiteboardMenu.setMode(mode, true, isChairmanControlling());
		whiteBoardLayout.setVisibility(View.GONE);
		whiteBoardLayout.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		bannerView.setVisibility(View.GONE);
	}

	public void hideWhiteboard() {
		// Releases the orientation back to the sensor and restores the banner when it has text.
		whiteBoardLayout.setVisibility(View.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		showBannerIfNeeded();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.errorIf(TAG, logEnabled, "当前私有会议活动进行了横竖屏切换");
		// Margins are reset first, then a visible board is re-applied in its current mode so it
		// matches the new size; mode 2 is re-applied only while the controller is ready.
		resetLayoutMargins();

		if (whiteBoardLayout.getVisibility() == View.VISIBLE &&
				conference.isReady() &&
				whiteboardMenu.getMode() == 2) {
				whiteboardMenu.setMode(2, true, isChairmanControlling());
		}

		if (whiteBoardLayout.getVisibility() == View.VISIBLE &&
				whiteboardMenu.getMode() == 1) {
			// 更新白板参数
			whiteboardMenu.setMode(1, true, isChairmanControlling());
		}
		
		super.onConfigurationChanged(newConfig);
	}
}
