/*
 * Shows a full-screen popup for a call or waiting state: a message, a row of five dots where one
 * bright dot steps along every half second, and accept or refuse icons depending on the type.
 * start launches a background thread that posts ticks to a Handler, which advances the dot on its
 * own thread and, after 30 ticks, posts a timeout that stops the popup and reports the type to the
 * listener. stop clears the running flag, nulls the Handler so the thread ends, and dismisses. The
 * dot array and current index are static, so every instance shares them and the latest initView
 * replaces them. Only the four-argument constructor builds the views that start and the clicks
 * use.
 */
package com.branevia.components.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branevia.conference.phone.R;

/**
 * 自定义PopupWindow，用于显示操作时的等待状态
 */
public class WaitingDialog extends PopupWindow implements View.OnClickListener {

    /**呼叫*/
    public static final int TYPE_CALLING = 0;
    /**接收邀请*/
    public static final int TYPE_ANSWER = 1;
    /**等待*/
    public static final int TYPE_WAITING = 2;
    /**呼叫等待时的图标*/
    private static ImageView[] mIvs;
    /**当前图标位置*/
    private static int mCurIv;
    /**图标总数*/
    private static int mTotalSize = 5;
    /**呼叫状态提示文本*/
    private TextView mTvMessage;
    /**呼叫状态图标区域*/
    private LinearLayout mLlLoad;
    /**接听图标*/
    private ImageView mIvAccept;
    /**呼叫拒绝提示图标*/
    private ImageView mIvRefuse;

    /**刷新当前图标*/
    private static final int HANDLER_REFRESH_PROGRESS = 0;
    /**呼叫超时*/
    private static final int HANDLER_REFRESH_TIMEOUT = 1;
    /**接听或入会图标*/
    public static final int IMAGE_ACCEPTY = 0;
    /**拒绝或取消呼叫图标*/
    public static final int IMAGE_REFUSE = 1;

    /**呼叫回调*/
    private OnCallLoadingClickListener onCallLoadingClickListener;

    /**等待状态是否需要刷新*/
    private volatile boolean mIsRunning=true;

    /**刷新计数，30次（约15秒）后超时*/
    private int mTimes=0;


    /**
     * Built with the Looper of the thread that constructs the dialog, so dot updates and the
     * timeout run there rather than on the ticking thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_PROGRESS:
                    refreshCurImage();
                    break;
                case HANDLER_REFRESH_TIMEOUT:
                    timeOut();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private int mType;
    private View mView;
    private Context mContext;
    /**携带的数据*/
    private Object mObject;

    public WaitingDialog(Context context) {
        super(context);
    }

    /**
     * The view must contain the message, load row and both icons looked up in initView; type
     * decides which icons start shows, and object is passed back unchanged on click.
     */
    public WaitingDialog(View view, Context context, int type, Object object) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mView=view;
        mContext=context;
        mType=type;
        mObject=object;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTvMessage = mView.findViewById(R.id.on_call_message);
        mLlLoad = mView.findViewById(R.id.on_call_load);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,10,30,10);
        // Dot 0 starts bright and the rest dim, matching the index 0 that start and stop reset
        // mCurIv to.
        mIvs = new ImageView[mTotalSize];
        for (int i = 0; i < mTotalSize; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setBackgroundResource(R.drawable.circle_white);
            iv.setLayoutParams(params);
            iv.setAlpha(i==0?1.0f:0.2f);
            mIvs[i]=iv;
            mLlLoad.addView(iv);
        }
        mIvAccept = mView.findViewById(R.id.on_call_iv_accept);
        mIvAccept.setOnClickListener(this);
        mIvRefuse = mView.findViewById(R.id.on_call_iv_refuse);
        mIvRefuse.setOnClickListener(this);
        // 设置顶层View
        setContentView(mView);
    }

    /**
     * 刷新当前加载图标，闪烁效果
     */
    private static void refreshCurImage() {
        mIvs[mCurIv].setAlpha(0.2f);
        // Wraps the index: with five dots, index 4 steps back to 0, so the bright dot cycles 0, 1,
        // 2, 3, 4, 0.
        mCurIv=(mCurIv==mTotalSize-1)?0:mCurIv+1;
        mIvs[mCurIv].setAlpha(1.0f);
    }

    /**呼叫超时*/
    private void timeOut() {
        // stop runs before the callback, so the popup is already dismissed and the ticking loop
        // told to end when the listener reacts.
        stop();
        if (onCallLoadingClickListener != null) {
            onCallLoadingClickListener.onCallLoadingTimeout(mType);
        }
    }

    /**
     * 获取提示信息
     */
    public String getMessage(){
        // Returns an empty string when the views were never built, as with the one-argument
        // constructor.
        if(mTvMessage==null){
            return "";
        }
        return mTvMessage.getText().toString();
    }

    public int getType(){
        return mType;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the accept icon is reported as refuse.
        int code = (v.getId() == R.id.on_call_iv_accept) ? IMAGE_ACCEPTY : IMAGE_REFUSE;
        if (onCallLoadingClickListener != null) {
            onCallLoadingClickListener.onCallLoadingClick(code,mType,mObject);
        }
        stop();
    }

    public void setOnCallLoadingClickListener(OnCallLoadingClickListener onCallLoadingClickListener) {
        this.onCallLoadingClickListener = onCallLoadingClickListener;
    }

    /**
     * 开始刷新
     * @param message 呼叫时提示语句
     */
    public void start(String message) {
        mTvMessage.setText(message);
        // TYPE_WAITING matches no case, so only the message and dots change; the icons keep
        // whatever visibility the layout gives them.
        switch (mType) {
            case TYPE_ANSWER:
                mIvAccept.setVisibility(View.VISIBLE);
                mIvRefuse.setVisibility(View.VISIBLE);
                break;
            case TYPE_CALLING:
                mIvRefuse.setVisibility(View.VISIBLE);
                break;
        }
        mCurIv = 0;
        mIsRunning=true;
        // Each loop pass is one 500 ms tick: ticks 1 to 29 advance the dot, tick 30 posts the
        // timeout and resets the count, so the timeout comes roughly 15 seconds after start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIsRunning) {
                    Handler h = handler;
                    if (h == null) {
                        break;
                    }
                    mTimes++;
                    if(mTimes>=30){
                        Message m1 = Message.obtain();
                        m1.what = HANDLER_REFRESH_TIMEOUT;
                        // handler is set to null by stop(), so it is read once per tick and the
                        // loop ends when it is gone.
                        h.sendMessage(m1);
                        mTimes=0;
                    }else{
                        Message m2 = Message.obtain();
                        m2.what = HANDLER_REFRESH_PROGRESS;
                        h.sendMessage(m2);
                    }
                    SystemClock.sleep(500);
                }
            }
        }).start();
    }

    /**
     * 结束刷新
     */
    public void stop() {
        mCurIv = 0;
        mIsRunning=false;
        // Nulling the handler is what ends the ticking thread, which checks it on every pass and
        // breaks when it is gone.
        handler=null;
        dismiss();
    }

    /**
     * 回调函数
     */
    public interface OnCallLoadingClickListener {
        /**
         * 呼叫图标点击回调
         * @param position 点击的是哪一个按钮，参考本类中定义的IMAGE常量
         * @param type 呼叫类型，参考本类中定义的常量
         * @param object 呼叫携带的数据
         */
        void onCallLoadingClick(int position,int type,Object object);

        /**
         * 呼叫超时回调
         * @param type 呼叫类型，参考本类中定义的常量
         */
        void onCallLoadingTimeout(int type);
    }

}
