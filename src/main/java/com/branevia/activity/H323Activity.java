/*
 * Runs the screen for an H323 video call. It takes the shared MeetingController, and either dials
 * from the intent extras or builds the call views. Call events come back through the MediaCallback
 * methods. Touches on the conference area show or hide the menus, and swipes cycle the full-screen
 * picture between local, remote main and remote aux video. The current picture is tracked in the
 * static videoSource, and each layout method first shrinks all three video views and then sizes
 * one of them. A single floatContainer holds one overlay panel at a time. Aux sharing runs from
 * overlay permission to the screen-capture prompt, then onActivityResult and onProjectionResult,
 * which starts the recorder and the float service.
 */
package com.branevia.activity;

import app.prefs.ToastUtil;
import app.conference.ui.ConferenceMenu;
import app.conference.ui.KeyboardPanel;
import app.conference.ui.MoreMenu;
import app.conference2.FileTransferPage;
import app.conference2.MediaInfoView;
import app.conference2.VoteAddView;
import app.conference2.VoteDetailView;
import app.conference2.VoteListView;
import app.conference2.VoteRecordView;
import app.conference2.WhiteboardPanel;
import app.conference.MeetingController;
import app.callback.MediaCallback;
import app.audio.ScreenRecorder;
import app.model.Bounds;
import app.model.CallEvent;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.OperationResult;
import app.model.MeetingTypes.VideoChannel;
import app.model.ScreenSize;
import app.model.Vote;
import app.model.VoteOption;
import app.model.WindowParams;
import app.constants.SystemUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.branevia.api.model.ITCMediaInfo;
import com.branevia.components.dialog.WaitingDialog;
import com.branevia.conference.FloatWindowService;
import com.branevia.conference.phone.R;

/**
 * 在这里操作视频会议（H323）
 */
public class H323Activity extends Activity implements
		View.OnClickListener,
		View.OnTouchListener,
		ConferenceMenu.MenuListener,
		MediaCallback {

	/**
	 * Request codes for startActivityForResult, routed back in onActivityResult. FLAG_ONE is used
	 * both as the result code for a refused permission and as the child count that means a panel
	 * is open. PARAM_ERROR is the result code for a missing callAddress.
	 */
	private static final int REQUEST_SCREEN_CAPTURE = 10001;
	private static final int REQUEST_OVERLAY_PERMISSION = 10002;
	private static final int FLAG_ONE = 1;
	private static final int PARAM_ERROR = 2;
	private static final String RESULT_CODE_KEY = "result_code";
	private static final String RESULT_MSG_KEY = "result_msg";

	/**
	 * Static, so it outlives a single activity instance until onDestroy resets it. It drives
	 * relayoutVideos and the swipe cycle in onTouch.
	 */
	private static VideoChannel videoSource = VideoChannel.REMOTE_MAIN;

	/**
	 * Refreshed from checkDataConference on every onStreamUpdated. It gates whiteboard mode 2 in
	 * updateAuxView and is handed to MoreMenu.
	 */
	private boolean auxAvailable = false;

	private LinearLayout menuTop;
	private LinearLayout menuBottom;
	/**
	 * Holds at most one inflated panel, because showPanel removes all children before adding.
	 */
	private LinearLayout floatContainer;
	private WaitingDialog waitingDialog;
	private LinearLayout whiteBoardLayout;

	private MeetingController callController;
	private float touchStartX;
	private TextureView localView;
	private SurfaceView remoteView;
	private SurfaceView auxView;
	private ConferenceMenu controlPanel;
	private WhiteboardPanel whiteBoardView;
	private MediaProjectionManager mediaProjectionManager;
	private ScreenRecorder screenRecorder;
	/**
	 * Position and size last computed by layoutAuxVideo; null until that has run once.
	 */
	private WindowParams auxLayout;
	private MoreMenu moreMenu;
	/**
	 * Size of the aux stream as reported by onRemoteSourceChanged; layoutAuxVideo uses it to
	 * detect a portrait source.
	 */
	private ScreenSize auxVideoSize;
	private MediaInfoView mediaInfoPanel;

	public WindowParams getAuxLayout() {
		return this.auxLayout;
	}

	/**
	 * Passes -1 so that showPanel closes the container without toggling the menus.
	 */
	public void hideFloatPanel() {
		if (floatContainer.getVisibility() == View.VISIBLE) {
			floatContainer.setVisibility(View.GONE);
			showPanel(-1, false);
		}
	}

	/**
	 * 取消退出
	 *
	 * @param dialog 对话框
	 * @param which  选项
	 */
	private static void onExitCancel(DialogInterface dialog, int which) {
	}

	/**
	 * 确认退出
	 *
	 * @param dialog 对话框
	 * @param which  选项
	 */
	private void onExitConfirm(DialogInterface dialog, int which) {
		// Hangs up at once through showExitDialog; nothing further happens before the waiting
		// dialog appears.
		showExitDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The overlay permission request only comes from toggleAux; request code 2 is handed to
		// the whiteboard with its data.
		if (requestCode == REQUEST_SCREEN_CAPTURE) {
			onProjectionResult(resultCode, data);
		} else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
			// Returning from the overlay settings screen (after onRestart): capture is asked for once
			// drawing over other apps is allowed.
			checkOverlayPermission();
		} else if (requestCode == 2) {
			whiteBoardView.onActivityPicked(requestCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		// Tapping the open container closes it. Every other item inflates its layout through
		// showPanel before its helper is built, because showPanel stops any media info refresh and
		// drops the MoreMenu reference it finds.
		int vcId = view.getId();
		if (vcId == R.id.h323_ll_float) {
			showPanel(0, false);
		} else if (vcId == R.id.h323_more_tv_media_info) {
			showPanel(R.layout.conference_media_info, true);
			mediaInfoPanel = new MediaInfoView(this);
			mediaInfoPanel.startRefresh();
		} else if (vcId == R.id.h323_more_tv_keyboard) {
			showPanel(R.layout.h323_keyboard, true);
			new KeyboardPanel(this);
		} else if (vcId == R.id.h323_more_tv_aux) {
			toggleAux();
		} else if (vcId == R.id.h323_more_tv_white_board) {
			hideFloatPanel();
			showWhiteBoard();
		} else if (vcId == R.id.h323_more_tv_sharing_file) {
			showPanel(R.layout.conference_file, true);
			new FileTransferPage(this);
		} else if (vcId == R.id.h323_more_tv_vote) {
			showPanel(R.layout.vote_list, true);
			new VoteListView(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		// Sizes the current video for the new screen dimensions first, then reapplies whichever
		// whiteboard mode is showing so it matches.
		this.relayoutVideos();
		if (auxAvailable && whiteBoardLayout.getVisibility() == View.VISIBLE) {
			if (callController.isReady() && whiteBoardView.getMode() == 2) {
				whiteBoardView.setMode(2, true, isAuxActive());
			}
		}
		if (videoSource == VideoChannel.REMOTE_AUX && whiteBoardView.getMode() == 2) {
			this.layoutAuxVideo(true);
		}

		if (whiteBoardLayout.getVisibility() == View.VISIBLE && whiteBoardView.getMode() == 1) {
			whiteBoardView.setMode(1, true, isAuxActive());
		}
		super.onConfigurationChanged(newConfiguration);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ToastUtil.applyFullScreen(this);
		setContentView(R.layout.activity_h323);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// If checkPermissions returns false, initialization waits for onRequestPermissionsResult.
		if (ToastUtil.checkPermissions(this)) {
			this.initCall();
		}
	}

	@Override
	public void onDestroy() {
		// Resets the shared static so the next instance starts on remote main video.
		videoSource = VideoChannel.REMOTE_MAIN;
		if (mediaInfoPanel != null) {
			mediaInfoPanel.stopRefresh();
			mediaInfoPanel = null;
		}

		this.releaseResources();
		if (callController != null) {
			// Detaches the callback so the controller no longer reports to this finished activity.
			callController.setMediaCallback(null);
		}
		if (waitingDialog != null) {
			waitingDialog.stop();
			waitingDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Exactly one child means a panel is open, so back closes it; otherwise it asks for
			// exit confirmation. The key is consumed either way.
			int cateCount = floatContainer == null ? 0 : floatContainer.getChildCount();
			if (cateCount == FLAG_ONE) {
				showPanel(0, false);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.tips);
				builder.setMessage(R.string.meeting_exit_confirm);
				builder.setPositiveButton(
						R.string.determine,
						(dialog, which) -> onExitConfirm(dialog, which)
				).setNegativeButton(
						R.string.cancel,
						(dialog, which) -> onExitCancel(dialog, which)
				);
				builder.create().show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMenuOpen(int menuId) {
		// Hang-up skips the confirmation dialog. A camera switch is followed by a toast naming the
		// facing the controller now reports.
		if (menuId == R.id.conference_menu_tv_more) {
			showPanel(R.layout.h323_more, true);
			moreMenu = new MoreMenu(this, auxAvailable);
		} else if (menuId == R.id.conference_menu_tv_hang_up) {
			showExitDialog();
		} else if (menuId == R.id.conference_menu_camera) {
			callController.switchCamera();
			ToastUtil.showToast(this, (callController.getCurrentRole()
					== MeetingTypes.CameraFacing.FRONT) ? R.string.camera_switch_front : R.string.camera_switch_back);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// While an H323 call runs, the local view is rebound, and recording and the float service
		// stop if aux is no longer sharing. An idle controller ends the screen.
		ConnectionProtocol callType = callController.getConferenceType();
		if (callType == ConnectionProtocol.H323) {
			callController.setVideoLayout(localView, null);
			if (callController.getAuxStatus() == MeetingTypes.ToggleAction.STOP) {
				releaseResources();
			}
		} else if (callType == ConnectionProtocol.IDLE) {
			finish();
		}
		super.onNewIntent(intent);
	}

	/**
	 * 同意权限
	 *
	 * @param requestCode  请求码
	 * @param permissions  权限数组
	 * @param grantResults 权限结果数组
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		// Any refused permission finishes with result code 1; an empty results array goes straight
		// on to initCall.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				// 有权限没有同意
				finishWithResult(FLAG_ONE);
				return;
			}
		}
		// 权限都允许的情况下，进行初始化
		initCall();
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 重新启动
	 */
	@Override
	public void onRestart() {
		// Same rebinding as onNewIntent: local view for an active H323 call, finish when idle.
		ConnectionProtocol callType = callController.getConferenceType();
		if (callType == ConnectionProtocol.H323) {
			callController.setVideoLayout(localView, null);
		} else if (callType == ConnectionProtocol.IDLE) {
			finish();
		}

		super.onRestart();
	}

	/**
	 * 触摸事件监听
	 *
	 * @param view  控件
	 * @param event 触摸事件
	 * @return 消费返回 true ，未消费返回 false
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// A move of under 100 px counts as a tap. A left swipe cycles main to local, local to aux
		// (or main if not ready), and aux to main. A right swipe cycles main to aux (or local if
		// not ready), aux to local, and local to main. Swipes only act while no panel is open.
		// Example: down at 500, up at 350 gives -150, a left swipe.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getRawX();
			ToastUtil.applyFullScreen(this);
		} else if (action == MotionEvent.ACTION_UP) {
			float touchEndX = event.getRawX();
			if (Math.abs(touchEndX - touchStartX) < 100.0F) {
				if (floatContainer.getVisibility() == View.VISIBLE) {
					showPanel(0, false);
					return true;
				}
				toggleControls();
			} else if (touchEndX - touchStartX < 0 && floatContainer.getVisibility() == View.GONE) {
				if (videoSource != VideoChannel.REMOTE_AUX) {
					if (videoSource == VideoChannel.REMOTE_MAIN) {
						layoutLocalVideo();
						videoSource = VideoChannel.LOCAL;
					} else if (videoSource == VideoChannel.LOCAL) {
						if (callController.isReady()) {
							layoutAuxVideo(true);
							videoSource = VideoChannel.REMOTE_AUX;
						} else {
							layoutRemoteVideo();
							videoSource = VideoChannel.REMOTE_MAIN;
						}
					}
				} else {
					layoutRemoteVideo();
					videoSource = VideoChannel.REMOTE_MAIN;
				}
			} else if (floatContainer.getVisibility() == View.GONE) {
				if (videoSource != VideoChannel.LOCAL) {
					if (videoSource == VideoChannel.REMOTE_MAIN) {
						if (callController.isReady()) {
							layoutAuxVideo(true);
							videoSource = VideoChannel.REMOTE_AUX;
						} else {
							layoutLocalVideo();
							videoSource = VideoChannel.LOCAL;
						}
					} else if (videoSource == VideoChannel.REMOTE_AUX) {
						layoutLocalVideo();
						videoSource = VideoChannel.LOCAL;
					}
				} else {
					layoutRemoteVideo();
					videoSource = VideoChannel.REMOTE_MAIN;
				}
			}
		}
		// The touch counts as consumed only while a panel is open.
		return floatContainer.getVisibility() == View.VISIBLE;
	}

	@Override
	public OperationResult onAuxAction(MeetingTypes.ToggleAction action) {
		// Acknowledges aux actions without changing anything here.
		return OperationResult.SUCCESS;
	}

	@Override
	public OperationResult onRemoteSourceChanged(MeetingTypes.LayoutType layout, boolean isAux, ScreenSize videoSize) {
		// On an aux switch the size is stored before laying out, so layoutAuxVideo sees the new
		// orientation; the hint also brings up the whiteboard when aux is allowed.
		if (isAux) {
			videoSource = VideoChannel.REMOTE_AUX;
			auxVideoSize = videoSize;
			layoutAuxVideo(true);
		} else {
			videoSource = VideoChannel.REMOTE_MAIN;
			layoutRemoteVideo();
		}
		return OperationResult.SUCCESS;
	}

	@Override
	public OperationResult onVideoReset() {
		if (whiteBoardView != null) {
			whiteBoardView.syncPageIfShared();
		}
		return OperationResult.SUCCESS;
	}

	@Override
	public OperationResult onError(int code) {
		ToastUtil.showToast(this, ToastUtil.getErrorMessage(code));
		return OperationResult.SUCCESS;
	}

	@Override
	public OperationResult onCallEvent(CallEvent event) {
		int type = event.getType();
		// Event 10 reports the audio state, 11 the video state and 25 toggles aux sharing. Types
		// 10 and 11 report failure while the control panel does not exist.
		if (type == 10) {
			MeetingTypes.ToggleAction action = (MeetingTypes.ToggleAction) event.getData();
			if (controlPanel == null) {
				return OperationResult.FAILED;
			}
			controlPanel.setAudioState(action);
		} else if (type == 11) {
			MeetingTypes.ToggleAction action = (MeetingTypes.ToggleAction) event.getData();
			if (controlPanel == null) {
				return OperationResult.FAILED;
			}
			controlPanel.setVideoState(action);
		} else if (type == 25) {
			toggleAux();
		}
		return OperationResult.SUCCESS;
	}

	@Override
	public OperationResult onStreamUpdated(MeetingInfo meetingInfo) {
		// Reports failure until initViews has built the control panel.
		if (controlPanel == null) {
			return OperationResult.FAILED;
		}
		controlPanel.showShareNumber(meetingInfo.getNumber());
		auxAvailable = callController.checkDataConference();
		return OperationResult.SUCCESS;
	}

	/**
	 * The meaning of object depends on the layout: a Vote for vote_vote, and an Object array of
	 * Vote then VoteOption for vote_record. It is ignored for vote_list and vote_add. Unknown
	 * layouts do nothing.
	 */
	public void startVoteView(int resourceId, Object object) {
		if (resourceId == R.layout.vote_vote) {
			this.showPanel(resourceId, true);
			new VoteDetailView(this, (Vote) object);
		} else if (resourceId == R.layout.vote_record) {
			Object[] objects = (Object[]) object;
			Vote vote = (Vote) objects[0];
			VoteOption option = (VoteOption) objects[1];
			this.showPanel(resourceId, true);
			new VoteRecordView(this, vote, option);
		} else if (resourceId == R.layout.vote_list) {
			this.showPanel(resourceId, true);
			new VoteListView(this);
		} else if (resourceId == R.layout.vote_add) {
			this.showPanel(resourceId, true);
			new VoteAddView(this, null);
		}
	}

	private void showPanel(int resourceId, boolean show) {
		// Counted before clearing, so it tells whether a panel was already open.
		int childCount = floatContainer.getChildCount();
		if (!show) {
			floatContainer.removeAllViews();
			floatContainer.setVisibility(View.GONE);
		} else {
			floatContainer.removeAllViews();
			View view = this.getLayoutInflater().inflate(resourceId, null);
			// The keyboard panel wraps its content; every other panel fills the container.
			if (resourceId == R.layout.h323_keyboard) {
				floatContainer.addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				floatContainer.addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			floatContainer.setVisibility(View.VISIBLE);
		}
		floatContainer.invalidate();

		// These always run, so any MediaInfoView or MoreMenu must be created after this call or it
		// is stopped or dropped at once.
		if (mediaInfoPanel != null) {
			mediaInfoPanel.stopRefresh();
			mediaInfoPanel = null;
		}
		if (moreMenu != null) {
			moreMenu = null;
		}
		// Menus toggle only when the container was empty; resourceId 0 also qualifies, so
		// showPanel(0, false) on an empty container toggles them.
		if (childCount == 0 && resourceId != -1) {
			this.toggleControls();
		}
	}

	/**
	 * Always reports RESULT_OK, with the code in the extras; the message is empty unless the code
	 * is PARAM_ERROR.
	 */
	private void finishWithResult(int resultCode) {
		Intent resultIntent = new Intent();
		String message = resultCode == PARAM_ERROR ? "参数错误" : "";
		resultIntent.putExtra(RESULT_CODE_KEY, resultCode);
		resultIntent.putExtra(RESULT_MSG_KEY, message);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private void initCall() {
		this.callController = MeetingController.getInstance();
		this.callController.setMediaCallback(this);
		this.callController.attachActivity(this);
		this.callController.setMediaCallback(this);
		// Without extras this is a return to a running call and the views are built; with extras a
		// new call is dialled.
		if (getIntent().getExtras() == null) {
			initViews();
		} else {
			joinCall();
		}
	}

	private void initViews() {
		RelativeLayout conferenceLayout = this.findViewById(R.id.h323_rl_conference);
		conferenceLayout.setVisibility(View.VISIBLE);
		conferenceLayout.setOnClickListener(this);
		conferenceLayout.setOnTouchListener(this);
		menuTop = this.findViewById(R.id.h323_ll_menu_top);
		menuBottom = this.findViewById(R.id.h323_ll_menu_bottom);
		floatContainer = this.findViewById(R.id.h323_ll_float);
		floatContainer.setOnClickListener(this);
		localView = this.findViewById(R.id.h323_video_sv_local);
		remoteView = this.findViewById(R.id.h323_video_sv_remote);
		auxView = this.findViewById(R.id.h323_video_sv_aux);
		this.callController.openVideoViews(localView, null, null, remoteView, auxView, null, null);
		// Lays the videos out again 500 ms later, after the first layout pass has given views
		// their sizes.
		new Handler().postDelayed(this::relayoutVideos, 500);
		controlPanel = new ConferenceMenu(this);
		controlPanel.refresh();
		controlPanel.setListener(this);
		whiteBoardLayout = this.findViewById(R.id.h323_ll_white_board);
		whiteBoardView = new WhiteboardPanel(this);
		// Volume keys then adjust the voice call stream rather than media.
		this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
	}

	private void joinCall() {
		callController.init(this);
		callController.setJoinedFlag(true);
		Bundle extras = getIntent().getExtras();
		ToastUtil.printExtras(extras);

		// A missing or empty address ends the screen with PARAM_ERROR; a missing name falls back
		// to the address.
		String callAddress = extras.getString("callAddress", "");
		if (SystemUtils.isEmpty(callAddress)) {
			finishWithResult(H323Activity.PARAM_ERROR);
			return;
		}
		String callName = extras.getString("callName", "");
		callName = SystemUtils.isEmpty(callName) ? callAddress : callName;
		callController.dial(callAddress, callName);
	}

	/**
	 * Null-safe, because it can run before initCall has set the controller.
	 */
	private boolean isAuxActive() {
		if (callController == null) {
			return false;
		}
		return callController.getAuxStatus() == MeetingTypes.ToggleAction.START;
	}

	/**
	 * Sends the user to the launcher, leaving this screen in the background while sharing
	 * continues.
	 */
	private void goHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	private void toggleAux() {
		// When sharing is active, the stream, the recorder and the float service are stopped and
		// the panel is closed.
		if (callController.getAuxStatus() == MeetingTypes.ToggleAction.START) {
			callController.switchAuxStream(null, MeetingTypes.ToggleAction.STOP, true, true);
			stopScreenRecord();
			stopFloatService();
			ToastUtil.showToast(this, R.string.aux_stop);
			if (moreMenu != null) {
				moreMenu.refreshAuxText();
			}
			hideFloatPanel();
			return;
		}

		// From API 23, capture is requested only once overlays are allowed; otherwise the settings
		// screen opens and onActivityResult takes over.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION),
						REQUEST_OVERLAY_PERMISSION);
			} else {
				requestScreenCapture();
			}
		} else {
			requestScreenCapture();
		}
	}

	private void stopFloatService() {
		Intent serviceIntent = new Intent(this, FloatWindowService.class);
		stopService(serviceIntent);
	}

	private void stopScreenRecord() {
		if (screenRecorder != null) {
			screenRecorder.stopCapture();
			screenRecorder = null;
		}
	}

	private void relayoutVideos() {
		// In aux mode the whiteboard hint is shown only when the board is hidden or already in
		// mode 2.
		if (videoSource == VideoChannel.LOCAL) {
			layoutLocalVideo();
		} else if (videoSource == VideoChannel.REMOTE_MAIN) {
			layoutRemoteVideo();
		} else if (videoSource == VideoChannel.REMOTE_AUX) {
			layoutAuxVideo(whiteBoardLayout.getVisibility() == View.GONE || whiteBoardView.getMode() == 2);
		}
		// Without initViews there are no menus, so only the video is laid out.
		if (menuTop == null) {
			return;
		}
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(menuTop.getLayoutParams());
		RelativeLayout.LayoutParams floatParams = (RelativeLayout.LayoutParams) floatContainer.getLayoutParams();
		SystemUtils.getOrientation(this);
		MeetingTypes.Orientation orientation = MeetingTypes.Orientation.PORTRAIT;
		// Clears any margins on the top menu and float container.
		menuParams.setMargins(0, 0, 0, 0);
		floatParams.setMargins(0, 0, 0, 0);
		ToastUtil.applyFullScreen(this);
		menuTop.setLayoutParams(menuParams);
		menuTop.invalidate();
		floatContainer.setLayoutParams(floatParams);
		floatContainer.invalidate();
	}

	/**
	 * Fits the local video into the screen. Portrait 1080x1920 with 640x480 video gives ratio
	 * 1.333, size 1080x1440 and startY 240. Landscape 1920x1080 gives 1440x1080 and startX 240.
	 */
	private void layoutLocalVideo() {
		hideVideoViews();

		ScreenSize screenSize = SystemUtils.getDisplayInfo(this);
		int screenWidth = screenSize.getWidth();
		int screenHeight = screenSize.getHeight();

		ScreenSize videoSize = callController.getLocalVideoSize();
		double videoWidth = videoSize.getWidth();
		double videoHeight = videoSize.getHeight();

		double videoRatio = videoWidth / videoHeight;
		int finalWidth;
		int finalHeight;
		int startX = 0;
		int startY = 0;

		if (screenWidth < screenHeight) {
			finalWidth = screenWidth;
			finalHeight = (int) (finalWidth * videoRatio);
			startY = (screenHeight - finalHeight) / 2;
		} else {
			finalHeight = screenHeight;
			finalWidth = (int) (finalHeight * videoRatio);
			startX = (screenWidth - finalWidth) / 2;
		}

		ViewGroup.LayoutParams videoLayout = localView.getLayoutParams();
		videoLayout.width = finalWidth;
		videoLayout.height = finalHeight;
		localView.setX(startX);
		localView.setY(startY);
		localView.setLayoutParams(videoLayout);

		// Hides the whiteboard layout when the controller is ready.
		updateAuxView(MeetingTypes.ToggleAction.STOP);
	}

	/**
	 * Fills the bounds from SystemUtils.getScreenSize, keeping their x and y offset.
	 */
	private void layoutRemoteVideo() {
		hideVideoViews();
		Bounds bounds = SystemUtils.getScreenSize(this);
		double width = bounds.getWidth();
		double height = bounds.getHeight();
		int startX = (int) bounds.getX();
		int startY = (int) bounds.getY();

		ViewGroup.LayoutParams videoLayout = remoteView.getLayoutParams();
		videoLayout.width = (int) width;
		videoLayout.height = (int) height;
		remoteView.setX(startX);
		remoteView.setY(startY);
		remoteView.setLayoutParams(videoLayout);

		callController.refreshVideo();
		updateAuxView(MeetingTypes.ToggleAction.STOP);
	}

	/**
	 * With the controller ready, START plus auxAvailable clears the board, switches to mode 2,
	 * shows it, closes any panel and hides the menus. Any other action hides it. When not ready, a
	 * visible mode 2 board is exited.
	 */
	private void updateAuxView(MeetingTypes.ToggleAction action) {
		if (callController.isReady()) {
			if (action == MeetingTypes.ToggleAction.START && auxAvailable) {
				whiteBoardView.clearBoard(true);
				whiteBoardView.setMode(2, false, isAuxActive());
				whiteBoardLayout.setVisibility(View.GONE);
				whiteBoardLayout.setVisibility(View.VISIBLE);
				showPanel(0, false);
				hideMenus();
			} else {
				whiteBoardLayout.setVisibility(View.GONE);
			}
		} else {
			if (whiteBoardLayout.getVisibility() == View.VISIBLE) {
				if (whiteBoardView.getMode() == 2) {
					whiteBoardView.exitBoard(false);
				}
			}
		}
	}

	/**
	 * Mode 1 locks to sensor landscape until resetAuxLayout restores sensor orientation.
	 */
	private void showWhiteBoard() {
		whiteBoardView.setMode(1, true, isAuxActive());
		whiteBoardLayout.setVisibility(View.GONE);
		whiteBoardLayout.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	private void requestScreenCapture() {
		// Kept in a field because onProjectionResult needs the same manager to turn the result
		// into a projection.
		mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		Intent intent = mediaProjectionManager.createScreenCaptureIntent();
		startActivityForResult(intent, REQUEST_SCREEN_CAPTURE);
	}

	private void hideMenus() {
		menuTop.setVisibility(View.GONE);
		menuBottom.setVisibility(View.GONE);
	}

	/**
	 * Shrinks to 1x1 instead of changing visibility; each layout method starts here, so only one
	 * view ends up full size.
	 */
	private void hideVideoViews() {
		ViewGroup.LayoutParams para = localView.getLayoutParams();
		para.width = 1;
		para.height = 1;
		localView.setLayoutParams(para);

		para = remoteView.getLayoutParams();
		para.width = 1;
		para.height = 1;
		remoteView.setLayoutParams(para);

		para = auxView.getLayoutParams();
		para.width = 1;
		para.height = 1;
		auxView.setLayoutParams(para);
	}

	private void showExitDialog() {
		// Hangs up before the dialog is shown; onDestroy stops the dialog.
		this.callController.hangUp();
		View alert = View.inflate(this, R.layout.dialog_on_calling, null);
		waitingDialog = new WaitingDialog(alert, this, 2, null);
		View root = getWindow().getDecorView();
		waitingDialog.showAtLocation(root, Gravity.CENTER, 0, 0);
		waitingDialog.start(this.getString(R.string.meeting_exit_ing));
	}

	public void layoutAuxVideo(boolean showHint) {
		hideVideoViews();

		int videoWidth;
		int videoHeight;
		int startX;
		int startY;

		// A portrait source is fitted with integer math. Example: 720x1280 on 1920x1080 gives
		// height 1080, width 777600/1280 = 607 and startX 656. A null or landscape source fills
		// the screen bounds.
		if (auxVideoSize != null && auxVideoSize.getWidth() < auxVideoSize.getHeight()) {
			int sourceWidth = auxVideoSize.getWidth();
			int sourceHeight = auxVideoSize.getHeight();
			ScreenSize screenSize = SystemUtils.getDisplayInfo(this);
			int screenWidth = screenSize.getWidth();
			int screenHeight = screenSize.getHeight();

			if (screenWidth > screenHeight) {
				videoHeight = screenHeight;
				videoWidth = sourceWidth * videoHeight / sourceHeight;
				startX = (screenWidth - videoWidth) / 2;
				startY = 0;
			} else {
				videoWidth = screenWidth;
				videoHeight = sourceHeight * videoWidth / sourceWidth;
				startX = 0;
				startY = (screenHeight - videoHeight) / 2;
			}
		} else {
			Bounds bounds = SystemUtils.getScreenSize(this);
			videoWidth = (int) bounds.getWidth();
			videoHeight = (int) bounds.getHeight();
			startX = (int) bounds.getX();
			startY = (int) bounds.getY();
		}

		ViewGroup.LayoutParams para = auxView.getLayoutParams();
		para.width = videoWidth;
		para.height = videoHeight;
		auxView.setX(startX);
		auxView.setY(startY);
		auxView.setLayoutParams(para);

		// Recorded so other code can read the aux area through getAuxLayout.
		auxLayout = new WindowParams();
		auxLayout.setX((float) startX);
		auxLayout.setY((float) startY);
		auxLayout.setWidth(videoWidth);
		auxLayout.setHeight(videoHeight);
		this.callController.refreshVideo();

		if (showHint) {
			updateAuxView(MeetingTypes.ToggleAction.START);
		}
	}

	@Override
	public OperationResult onCallStateChanged(MeetingTypes.ToggleAction action) {
		updateAuxView(action);
		return OperationResult.SUCCESS;
	}

	@Override
	public void onLayoutChanged() {

	}

	@Override
	public void onCallEnded(ConnectionProtocol type, int reason) {
		// An H323 type rebuilds the views. Any other type ends the screen, with reason as the
		// result only in muted state.
		if (type == ConnectionProtocol.H323) {
			initViews();
		} else {
			if (callController.isMutedState()) {
				finishWithResult(reason);
			}
			finish();
		}
	}

	@Override
	public void onMediaNotice(MeetingTypes.CameraControl control) {

	}

	@Override
	public void onMediaInfoChanged(ITCMediaInfo local, ITCMediaInfo remote) {
		// Media info is shown only while its panel is open.
		if (mediaInfoPanel == null) {
			return;
		}
		mediaInfoPanel.showMediaInfo(local, remote);
	}

	public void checkOverlayPermission() {
		// If overlays are still refused, nothing happens and sharing does not start.
		if (Settings.canDrawOverlays(H323Activity.this)) {
			requestScreenCapture();
		}
	}

	public VideoChannel getVideoSource() {
		return this.videoSource;
	}

	public void resetAuxLayout() {
		whiteBoardLayout.setVisibility(View.GONE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		callController.refreshVideo();
	}

	public void toggleControls() {
		ToastUtil.applyFullScreen(this);
		// Both menus follow the top menu's visibility.
		if (menuTop.getVisibility() == View.VISIBLE) {
			hideMenus();
		} else {
			menuTop.setVisibility(View.VISIBLE);
			menuBottom.setVisibility(View.VISIBLE);
		}
	}

	private void startScreenRecord(MediaProjection mediaProjection) {
		// Takes the shared recorder and binds it to this context and the projection before
		// starting capture; stopScreenRecord drops the reference.
		screenRecorder = ScreenRecorder.getInstance();
		screenRecorder.attachContext(this);
		screenRecorder.attachProjection(mediaProjection);
		screenRecorder.startCapture();
	}

	private void startFloatService(int code, Intent data) {
		// Passes the capture result code and data intent on to the service.
		Intent serviceIntent = new Intent(this, FloatWindowService.class);
		serviceIntent.putExtra("code", code);
		serviceIntent.putExtra("data", data);
		startService(serviceIntent);
	}

	public void onProjectionResult(int resultCode, Intent intent) {
		// A refused capture prompt just rebinds the local view.
		if (resultCode != RESULT_OK) {
			callController.setVideoLayout(localView, null);
			return;
		}
		MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, intent);
		if (mediaProjection == null) {
			ToastUtil.showToast(this, R.string.aux_failed);
			return;
		}
		// Recorder, float service and toast follow only if the controller accepted the stream. The
		// launcher opens after 1 s.
		if (callController.switchAuxStream(mediaProjection, MeetingTypes.ToggleAction.START,
				true, true) == MeetingTypes.SyncResult.SUCCESS) {
			startScreenRecord(mediaProjection);
			startFloatService(resultCode, intent);
			ToastUtil.showToast(this, R.string.aux_start);
			if (moreMenu != null) {
				moreMenu.refreshAuxText();
			}
			//朝向系统桌面
			new Handler().postDelayed(this::goHome, 1000);
		} else {
			ToastUtil.showToast(this, R.string.aux_failed);
		}
	}

	/**
	 * Stops recording and the float service, then updates the aux text of an open more menu.
	 */
	public void releaseResources() {
		stopScreenRecord();
		stopFloatService();
		if (moreMenu != null) {
			moreMenu.refreshAuxText();
		}
	}
}
