/*
 * Plays a live meeting stream on a surface and adds a chat list, a text box and a paged emoji
 * panel, all driven by the shared MeetingController singleton. onCreate gets the controller and
 * registers this activity as its event listener, then initFromIntent reads the launch extras,
 * opens the stream and builds the chat views. updateLayout places the video, chat list and menu
 * bar according to orientation, soft keyboard and emoji panel. The keyboard and emoji code share
 * inputHeight and isInputShown, and re-measure the keyboard in handlers posted 100 ms later. When
 * the controller is in muted state the chat fields stay null, and most chat paths check
 * isMutedState first.
 */
package com.branevia.activity;

import app.conference.MeetingController;
import app.conference.adapter.ChatRecordAdapter;
import app.conference.adapter.ExpressionAdapter;
import app.conference.adapter.ViewPagerAdapter;
import app.callback.MessageService;
import app.constants.SystemUtils;
import app.model.Bounds;
import app.model.ContactInfo;
import app.model.DeviceConfig;
import app.model.ImageItem;
import app.model.LoginInfo;
import app.model.MeetingTypes;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.OperationResult;
import app.model.StreamStatus;
import app.prefs.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branevia.components.IndicatorView;
import com.branevia.conference.phone.R;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, touch and layout-change listener for its views, and its own
 * MessageService callback; onClick and onTouch dispatch by view id.
 */
public class LiveActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener, View.OnLayoutChangeListener,
        MessageService {
    private RelativeLayout liveParent;
    private RelativeLayout chatContentView;
    private RelativeLayout footView;
    private RelativeLayout moreEmojiView;
    private ListView lvContentList;
    private EditText etChatContent;
    private ChatRecordAdapter recordAdapter;
    private String meetingId;
    private String joinKey;
    private MeetingController mMeetingController;
    private String mAddress;
    private SurfaceView liveSurface;
    // 软件盘高度
    private int inputHeight = 0;
    /**
     * Becomes true 100 ms after onTouch opens the keyboard, and is set false when the emoji panel
     * opens; onLayoutChange resets the chat bar margin only when this is true and the keyboard has
     * gone.
     */
    private boolean isInputShown=false;
    /**
     * Taken from StreamStatus.isConnected() in onStreamStatus; in portrait, updateLayout shows the
     * chat input bar only while this is true.
     */
    private boolean haveChatPermission=false;
    /**
     * Result extras written by finishWithParamError; the result code is RESULT_OK, so the caller
     * must read code 2 from these extras to see the failure.
     */
    private static final String RESULT_MSG_KEY="result_msg";
    private static final String RESULT_CODE_KEY = "result_code";
    private static final int PARAM_ERROR_CODE = 2;

    /**
     * Cells per emoji page; with the 7-column grid this is 6 rows, and the last cell of each full
     * page holds the delete item.
     */
    private static final int PAGE_SIZE = 42;

    /**
     * The delete item is the one with isSelected true, set in initChatViews; sending a DEL key
     * event makes it behave like backspace at the cursor.
     */
    private void emojiItemOnClick(ImageItem imageItem) {
        if (imageItem.isSelected()) { //是否为删除按钮
            etChatContent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));// 删除文字
        } else {  //否则显示表情
            // The span covers the whole title text, so the edit text holds the emoji's title
            // string while it shows the bitmap, and that string is what gets sent.
            ImageSpan imageSpan = new ImageSpan(this,imageItem.getPngBitmap());
            String emojiStr = imageItem.getTitle();
            SpannableString spannableString = new SpannableString(emojiStr); //emojiStr是表情符号
            spannableString.setSpan(imageSpan, 0, emojiStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //将选择的表情图片和相应位置的表情符号替换

            int index = etChatContent.getSelectionStart();
            String content = etChatContent.getText().toString();
            // Inserts at the cursor only inside the text; a cursor at the end (for "ab", index 2)
            // or no selection (-1) appends instead.
            if (index >= 0 && index < content.length()) {
                Editable editable = etChatContent.getEditableText(); //获取编辑框内容
                editable.insert(index, spannableString); // 光标所在位置插入表情
            } else {
                etChatContent.append(spannableString);
            }
        }
    }

    private static void cancelAction(DialogInterface dialog, int which) {
    }

    /**
     * Positive button of the back-key dialog; it asks the controller to leave and does not call
     * finish here.
     */
    private void doAction(DialogInterface dialog, int which) {
        leaveMeeting();
    }

    private void initLiveView() {
        // The surface, the address from the intent and the meeting id (empty string if none was
        // given) are handed to the controller, which owns the stream.
        mMeetingController.openLiveStream(liveSurface,mAddress,meetingId);
    }

    /**
     * Returns the keyboard height for laying out the chat and emoji areas. A measured value of 0
     * (keyboard not up) falls back to the saved height; a different nonzero value is saved so
     * later calls can reuse it.
     */
    private int keyboardHeight() {
        int shownInputHeight = SystemUtils.getKeyboardHeight(this);
        int savedInputHeight = mMeetingController.getConfigFile().getSoftwareKeyboardHeight();
        if (shownInputHeight==0) {
            shownInputHeight=savedInputHeight;
        }
        else if (shownInputHeight!=savedInputHeight){
            DeviceConfig config=new DeviceConfig();
            config.setSoftwareKeyboardHeight(shownInputHeight);
            mMeetingController.applyConfig(config);
        }

        return shownInputHeight;
    }

    // 先收起表情面板或软键盘，否则切换菜单栏的显示
    private void onContentAreaClicked() {
        // Each tap closes only one thing, in this order: the emoji panel (chat bar margin back to
        // 0), then the keyboard, and only if neither is open does it toggle the menu bar.
        if (moreEmojiView != null && moreEmojiView.getVisibility() == View.VISIBLE) {
            moreEmojiView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams chatContentViewParams = (RelativeLayout.LayoutParams) chatContentView
                    .getLayoutParams();
            chatContentViewParams.setMargins(0, 0, 0, 0);
            chatContentView.setLayoutParams(chatContentViewParams);
            chatContentView.refreshDrawableState();
            chatContentView.invalidate();
            updateLayout();
            return;
        }
        if (SystemUtils.isKeyboardShown(this)) {
            SystemUtils.hideKeyboard(this, etChatContent);
            return;
        }
        if (footView.getVisibility() == View.VISIBLE) {
            footView.setVisibility(View.GONE);
        } else {
            footView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lifts the chat bar by a bottom margin equal to inputHeight so it sits above the keyboard;
     * the returned value is not used by the callers here.
     */
    private int resizeLiveUI(){
        RelativeLayout.LayoutParams chatContentViewParams = (RelativeLayout.LayoutParams) chatContentView
                .getLayoutParams();
        chatContentViewParams.setMargins(0, 0, 0, inputHeight);
        chatContentView.setLayoutParams(chatContentViewParams);
        chatContentView.refreshDrawableState();
        chatContentView.invalidate();
        return  inputHeight;
    }

    /**
     * Pins the emoji panel to the bottom of the display with the keyboard's height, so it takes
     * the keyboard's place. Example: display height 2000 and height 700 give a top margin of 1300;
     * a height of 0 gives a margin of 2000 and an empty panel.
     */
    private void updateEmojiView(int mEmojiViewHeight) {
        RelativeLayout.LayoutParams emojiParams = (RelativeLayout.LayoutParams) moreEmojiView
                .getLayoutParams();

        emojiParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        emojiParams.height = mEmojiViewHeight;
        int top = SystemUtils.getDisplayInfo(this).getHeight();
        emojiParams.setMargins(0, top - mEmojiViewHeight, 0, 0);
        moreEmojiView.setLayoutParams(emojiParams);
        moreEmojiView.refreshDrawableState();
        moreEmojiView.invalidate();
    }
    /**
     * Toggles the emoji panel. Closing matches onContentAreaClicked; opening hides the keyboard
     * and sizes the panel and chat margin from the keyboard height.
     */
    private void onEmoji_btnClicked(){
        if (moreEmojiView.getVisibility() == View.VISIBLE) {
            moreEmojiView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams chatContentViewParams = (RelativeLayout.LayoutParams) chatContentView
                    .getLayoutParams();
            chatContentViewParams.setMargins(0, 0, 0, 0);
            chatContentView.setLayoutParams(chatContentViewParams);
            chatContentView.refreshDrawableState();
            chatContentView.invalidate();
            updateLayout();
        } else {
            moreEmojiView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams chatContentViewParams = (RelativeLayout.LayoutParams) chatContentView
                    .getLayoutParams();
            // Cleared before hiding the keyboard so the layout change that follows does not hit
            // onLayoutChange's reset branch and drop the chat margin set below.
            isInputShown=false;
            SystemUtils.hideKeyboard(this, etChatContent);
            inputHeight = keyboardHeight();
            // No height measured or saved yet: the keyboard is shown briefly so it can be
            // measured, saved and hidden again in the posted task.
            if (inputHeight==0){
                SystemUtils.showKeyboard(etChatContent);
                Handler handler=new Handler();
                // Runs after the method returns, so updateEmojiView below has already used the 0
                // height; the measured height is laid out here.
                handler.postDelayed(() -> {
                    inputHeight = keyboardHeight();
                    DeviceConfig config = new DeviceConfig();
                    config.setSoftwareKeyboardHeight(inputHeight);
                    mMeetingController.applyConfig(config);
                    SystemUtils.hideKeyboard(this, etChatContent);
                    updateEmojiView(inputHeight);
                    resizeLiveUI();
                    updateLayout();
                }, 100);
            }
            updateEmojiView(inputHeight);
            // The chat bar is raised by the same height as the panel so it sits directly above it.
            chatContentViewParams.setMargins(0, 0, 0, inputHeight);
            chatContentView.setLayoutParams(chatContentViewParams);
            chatContentView.refreshDrawableState();
            chatContentView.invalidate();
            updateLayout();
        }
    }
    private void initChatViews() {
        // In muted state only the record list is hidden; the chat fields stay null and the emoji
        // pages are never built.
        if (mMeetingController.isMutedState()){
            findViewById(R.id.live_lv_record).setVisibility(View.GONE);
            return;
        }
        lvContentList = findViewById(R.id.live_lv_record);
        recordAdapter=new ChatRecordAdapter(this,new ArrayList<>());
        lvContentList.setAdapter(recordAdapter);
        lvContentList.setOnTouchListener(this);
        etChatContent = findViewById(R.id.live_et_content);
        etChatContent.setOnTouchListener(this);
        // Turns off the automatic keyboard on focus so it opens only through showKeyboard in
        // onTouch; if the call fails, the exception is ignored and the default behaviour stays.
        try {
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(etChatContent, false);
        } catch (Exception e) {
        }
        ImageView emojiButton = findViewById(R.id.live_iv_emoji);
        emojiButton.setOnClickListener(this);
        chatContentView = findViewById(R.id.live_rl_chat);
        chatContentView.setOnClickListener(this);
        moreEmojiView = findViewById(R.id.live_rl_emoji);
        ImageView sc = findViewById(R.id.live_iv_send);
        sc.setOnClickListener(this);

        List<ImageItem> emojiArray = mMeetingController.listSubscribers();

        ViewPager emojiViewPager = findViewById(R.id.live_vp_emoji);
        IndicatorView emojiIndicator = findViewById(R.id.live_ind_emoji);
        emojiIndicator.bringToFront();
        ImageItem deleteItem = new ImageItem();
        deleteItem.setSelected(true);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_remove);
        deleteItem.setThumbnail(bitmap);
        // Counts pages before any delete items are added. Example: 90 items give 3; delete items
        // go in at 41, then 83, then at the end (index 92), making 93 items. That gives pages
        // [0,42) and [42,84), each ending with delete, and [84,93) ending with delete. An empty
        // list gives no delete items and no pages.
        int insertCount = (int) Math.ceil(emojiArray.size() * 1.0 / PAGE_SIZE);

        for (int i = 1; i < insertCount + 1; i++) {
            // The same deleteItem object is inserted at each position; indexes i*42-1 account for
            // the items already inserted at earlier positions.
            emojiArray.add(i == insertCount ? emojiArray.size() : i * PAGE_SIZE - 1, deleteItem);
        }
        int pageCount = (int) Math.ceil(emojiArray.size() * 1.0 / PAGE_SIZE);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = new GridView(this);
            gridView.setNumColumns(7);
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            List<ImageItem> mPageList;
            if (i == pageCount - 1) {
                // subList returns views backed by emojiArray, so each page adapter reads the
                // shared list; the last page runs to the end and may be short.
                mPageList = emojiArray.subList(i * PAGE_SIZE, emojiArray.size());
            } else {
                mPageList = emojiArray.subList(i * PAGE_SIZE, PAGE_SIZE * (i + 1));
            }

            ExpressionAdapter mEmojiAdapter = new ExpressionAdapter(this, mPageList);
            // Every page routes taps to emojiItemOnClick, which tells delete apart from an emoji
            // by isSelected.
            mEmojiAdapter.setClickListener((item)->{
                emojiItemOnClick(item);
            });
            gridView.setAdapter(mEmojiAdapter);
            views.add(gridView);
        }
        emojiViewPager.setAdapter(new ViewPagerAdapter(views));
        // One indicator dot per grid page, kept in step by the page-change listener below.
        emojiIndicator.setIndicatorCount(emojiViewPager.getAdapter().getCount());
        emojiIndicator.setCurrentIndicator(emojiViewPager.getCurrentItem());

        emojiViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                emojiIndicator.setCurrentIndicator(position);
            }
        });
    }
    private void initFromIntent(){
        Bundle bundle = getIntent().getExtras();
        mAddress = bundle.getString("address");
        SystemUtils.logDebug("mAddress==>"+mAddress);
        // A missing address ends the activity with the parameter error before any view or stream
        // is set up.
        if(SystemUtils.isEmpty(mAddress)){
            finishWithParamError();
            return;
        }
        // For an external launch the controller is initialised with this activity and marked as
        // joined before it is used.
        if(bundle.getBoolean("isThirdLaunch")){
            mMeetingController.init(this);
            mMeetingController.setJoinedFlag(true);
        }
        liveParent = findViewById(R.id.live_rl);
        liveParent.setOnClickListener(this);
        liveParent.addOnLayoutChangeListener(this);
        LinearLayout liveBack = findViewById(R.id.live_ll_back);
        liveBack.setOnClickListener(this);
        meetingId = bundle.getString("meetingId");
        if(SystemUtils.isEmpty(meetingId)) {
            meetingId="";
        }
        String meetingNum = bundle.getString("number");
        // Type 0 maps to PRIVATE and any other value to PUBLIC; only private meetings outside
        // muted state show the apply button, which calls requestJoinFromLive.
        MeetingTypes.AccessType accessType = bundle.getInt("type") == 0 ? MeetingTypes.AccessType.PRIVATE
                : MeetingTypes.AccessType.PUBLIC;
        ((TextView)findViewById(R.id.live_tv_number)).setText(MessageFormat.format(getResources().getString(R.string.meeting_share_number),meetingNum));
        if (accessType == MeetingTypes.AccessType.PRIVATE && !mMeetingController.isMutedState()) {
            ImageView apply = findViewById(R.id.live_iv_apply);
            apply.setVisibility(View.VISIBLE);
            apply.setOnClickListener(this);
        }
        footView = findViewById(R.id.live_rl_menu);
        liveSurface = findViewById(R.id.live_sv_video);
        liveSurface.setOnClickListener(this);
        initLiveView();
        // footView is already assigned above, so this deferred updateLayout does not take its
        // early return; it runs half a second after setup rather than at once.
        new Handler().postDelayed(() -> {
            updateLayout();
        }, 500);
        // Volume keys then adjust the voice-call stream rather than media.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        initChatViews();
        // Live info is requested only when chat views exist.
        if (!mMeetingController.isMutedState())
            mMeetingController.getLiveInfo(true,meetingId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayout();

        super.onConfigurationChanged(newConfig);
    }

    /**
     * requestWindowFeature must come before setContentView, and the content view must be set
     * before initFromIntent looks up views; the listener is registered before the stream is
     * opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ToastUtil.applyFullScreen(this);
        setContentView(R.layout.activity_live);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMeetingController=MeetingController.getInstance();
        mMeetingController.setLiveCallListener(this);
        mMeetingController.attachActivity(this);
        initFromIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by a confirm dialog whose positive button leaves the
        // meeting; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.tips);
            dialog.setMessage(R.string.live_exit_confirm);
            dialog.setPositiveButton(R.string.determine, (dialogInterface, which) -> doAction(dialogInterface, which)).setNegativeButton(R.string.cancel,
                    (dialogInterface, which) -> cancelAction(dialogInterface, which));
            dialog.create().show();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void finishWithParamError() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_CODE_KEY, PARAM_ERROR_CODE);
        intent.putExtra(RESULT_MSG_KEY,"参数错误");
        setResult(RESULT_OK, intent);
        finish();
    }

    private void leaveMeeting() {
        mMeetingController.leaveMeeting();
    }

    private void updateLayout() {
        // Returns early when called before initFromIntent has found the menu bar, such as after an
        // address error.
        if(footView==null)
            return;
        // The screen bounds give the video rectangle; x and y are its offset.
        Bounds bounds = SystemUtils.getScreenSize(this);
        int width = (int) bounds.getWidth();
        int height = (int) bounds.getHeight();
        int x = (int) bounds.getX();
        int y = (int) bounds.getY();
        RelativeLayout.LayoutParams frontParams = new RelativeLayout.LayoutParams(footView.getLayoutParams());
        if (SystemUtils.getOrientation(this) == MeetingTypes.Orientation.PORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int top = SystemUtils.getStatusBarHeight(this);
            frontParams.setMargins(0, top, 0, 0);
            int kheight=SystemUtils.getKeyboardHeight(this);
            // An open keyboard or emoji panel moves the video to the top (y = 0) to make room for
            // the chat below it.
            if (kheight>0){
                y = 0;
            } else if (moreEmojiView!=null&&moreEmojiView.getVisibility()==View.VISIBLE){
                y = 0;
            }
            // If the video is already at that y, the method returns before the final placement of
            // the surface and menu bar.
            if (liveSurface.getY() ==y){
                return;
            }
            if (!mMeetingController.isMutedState()) {
                lvContentList.setX(0);
                // The chat list starts right below the video. Its height is the display height
                // minus the video bottom, chat bar, keyboard and 5 px, e.g. 2000 - 0 - 600 - 120 -
                // 700 - 5 = 575.
                lvContentList.setY(y + height);
                int mHeight = SystemUtils.getDisplayInfo(this).getHeight() - y - height-chatContentView.getHeight()-kheight-5;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, mHeight);
                lvContentList.setLayoutParams(params);
                lvContentList.refreshDrawableState();
                lvContentList.invalidate();
                if (haveChatPermission)
                    chatContentView.setVisibility(View.VISIBLE);
                lvContentList.setVisibility(View.VISIBLE);
            }
        } else {
            // Landscape goes full screen and hides the keyboard, chat bar and list, leaving only
            // the video and menu bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            frontParams.setMargins(0, 0, 0, 0);
            if (!mMeetingController.isMutedState()) {
                SystemUtils.hideKeyboard(this,etChatContent);
                chatContentView.setVisibility(View.GONE);
                lvContentList.setVisibility(View.GONE);
            }
        }
        ToastUtil.applyFullScreen(this);
        SystemUtils.logDebug("offsetLeft==>"+x+";;"+y+";;"+width+";"+height);
        liveSurface.setX(x);
        liveSurface.setY(y);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(width, height);
        liveSurface.setLayoutParams(frameParams);
        liveSurface.refreshDrawableState();
        liveSurface.invalidate();

        footView.setLayoutParams(frontParams);
        footView.invalidate();

        liveParent.invalidate();

    }

    @Override
    public OperationResult onMeetingJoined() {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onApplyResult(int result) {
        // Result 0 shows the "request sent" toast; any other code is mapped to an error string.
        ToastUtil.showToast(this,result == 0 ? R.string.live_apply_meeting_sent : ToastUtil.getErrorMessage(result));
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onMemberInfo(int result, ContactInfo contactInfo) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onStreamStatus(int result, StreamStatus status) {
        if(result!=0){
            ToastUtil.showToast(this,getString(ToastUtil.getErrorMessage(result)));
        }else{
            // The stream status controls whether the chat input bar can be shown at all.
            haveChatPermission = status.isConnected();
            chatContentView.setVisibility(haveChatPermission?View.VISIBLE:View.GONE);
        }
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onJoinKeyResult(int resultCode, String conferenceNumber, String guestName, String key) {
        if (resultCode == 0) {
            // The key is kept for onMeetingEnded, which dials it after leaving; the meeting is
            // left here to start that switch.
            joinKey = key;
            leaveMeeting();
        } else
            ToastUtil.showToast(this, ToastUtil.getErrorMessage(resultCode));
        return OperationResult.SUCCESS;
    }
    @Override
    public OperationResult onMessageReceived(LoginInfo msg) {
        recordAdapter.addRecord(msg);
        // Scrolls to the newest record after each message.
        lvContentList.setSelection(lvContentList.getCount() - 1);
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onCallRedirect(ConnectionProtocol protocol, ConnectionProtocol realProtocol, int result) {
        Intent intent=null;
        // Picks the activity for the protocol the call is redirected to; CLEAR_TOP drops
        // activities above it in the task.
        switch (protocol) {
            case H323:
                intent = new Intent(this, H323Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case VCS:
                intent = new Intent(this, VcsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            default:
                break;
        }
        startActivity(intent);
        // Removing the listener stops further events reaching this activity before the conference
        // is joined and the live meeting is left.
        mMeetingController.setLiveCallListener(null);
        mMeetingController.joinConference();
        leaveMeeting();
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onSpeechText(String str) {
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onChairmanRefused() {
        ToastUtil.showToast(this, R.string.live_apply_chairman_refuse);
        return OperationResult.SUCCESS;
    }

    @Override
    public OperationResult onMeetingEnded() {
        // Clears the listener, dials any join key stored by onJoinKeyResult, then finishes.
        mMeetingController.setLiveCallListener(null);
        if (!SystemUtils.isEmpty(joinKey)) {
            mMeetingController.dial(joinKey, "");
        }
        finish();
        return OperationResult.SUCCESS;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id==R.id.live_iv_emoji){
            onEmoji_btnClicked();
        } else if (id==R.id.live_rl_chat||id==R.id.live_rl||id==R.id.live_sv_video){
            onContentAreaClicked();
        } else if (id==R.id.live_iv_apply){
            mMeetingController.requestJoinFromLive();
        } else if (id==R.id.live_ll_back){
            leaveMeeting();
        } else if (id==R.id.live_iv_send){
            String content = etChatContent.getText().toString();
            // Empty text is not sent; the box is cleared only when sendChatMessage reports
            // success, so a failed message stays for another try.
            if (SystemUtils.isEmpty(content))
                return;
            boolean status=mMeetingController.sendChatMessage(content);
            if (status){
                etChatContent.setText("");
            }else{
                ToastUtil.showToast(this, R.string.live_send_faild);
            }
        }
    }
    // 软键盘弹出事件
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int remleft, int remtop, int remright, int rembottom) {
        // The local variable shadows the field: it is the current keyboard state, and the field is
        // the last one recorded.
        boolean isInputShown=SystemUtils.isKeyboardShown(this);
        // The keyboard has just been hidden: the chat bar drops back to the bottom and the layout
        // is redone.
        if (!isInputShown&&this.isInputShown){
            RelativeLayout.LayoutParams chatContentViewParams = (RelativeLayout.LayoutParams) chatContentView
                    .getLayoutParams();
            chatContentViewParams.setMargins(0, 0, 0, 0);
            chatContentView.setLayoutParams(chatContentViewParams);
            chatContentView.refreshDrawableState();
            chatContentView.invalidate();
            this.isInputShown=false;
            updateLayout();
        }
        else if(isInputShown&&moreEmojiView.getVisibility() == View.GONE){
            updateLayout();
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_DOWN and returns false, so the touched view still handles the event
        // itself (scrolling, cursor placement).
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int id = v.getId();
            if (id == R.id.live_lv_record) {
                onContentAreaClicked();
            } else if (id == R.id.live_et_content) {
                // Touching the text box swaps the emoji panel for the keyboard.
                moreEmojiView.setVisibility(View.GONE);
                if (!SystemUtils.isKeyboardShown(this)){
                    SystemUtils.showKeyboard(etChatContent);
                    inputHeight = keyboardHeight();
                    // Height unknown: measure it 100 ms after showing the keyboard, then raise the
                    // chat bar; otherwise raise it at once.
                    if (inputHeight==0) {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            isInputShown = true;
                            inputHeight = keyboardHeight();
                            resizeLiveUI();
                        }, 100);
                    }else{
                        resizeLiveUI();
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            // The flag is set only after 100 ms, so layout changes while the
                            // keyboard opens cannot trigger onLayoutChange's reset branch.
                            isInputShown = true;
                        }, 100);
                    }

                }
            }
        }
        return false;
    }
}
