/*
 * Plays a vertically paged, looping short video list that starts with the single item passed in
 * the launching intent, and handles collection, follow, comment and shop taps from each page.
 * initData builds the pager and one shared VideoView, then fills mVideoList, and startPlay moves
 * that one VideoView into whichever attached page holder matches the selected position. Page
 * changes replay through startPlay, while scroll state pauses or resumes preloading around
 * mCurPos. EventBus events update follow state and comment counts and switch isResume, and
 * isNODialog and isResume decide what onPause and onResume do to playback.
 */
package com.selretro.yingdai.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.L
import com.selretro.yingdai.R
import com.selretro.yingdai.base.BaseAppActivity
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.bean.VideoListBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.VideoCommentActivityDialog
import com.selretro.yingdai.imp.BaseCallback
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.model.MainModel
import com.selretro.yingdai.tools.EasyToast
import com.selretro.yingdai.utils.NetworkUtils
import com.selretro.yingdai.video.PreloadManager
import com.selretro.yingdai.video.TikTokController
import com.selretro.yingdai.video.TikTokRenderViewFactory
import com.selretro.yingdai.video.Tiktok2Adapter
import com.selretro.yingdai.video.Utils
import com.selretro.yingdai.video.VerticalViewPager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VideoActivity : BaseAppActivity() {

    /**
     * Position of the page that currently holds mVideoView. It starts at 0, so selecting page 0
     * never triggers startPlay, and the first play comes from the post in getShortVideoDOList
     * instead.
     */
    private var mCurPos: Int = 0
    /**
     * Assigned in initVideoView, and onResume, onPause and onDestroy all use it, so initData must
     * have run before those callbacks.
     */
    private lateinit var mVideoView: VideoView<AbstractPlayer>
    private var mController: TikTokController? = null
    private var mPreloadManager: PreloadManager? = null
    private var mTiktok2Adapter: Tiktok2Adapter? = null
    /**
     * The attention icon and comment counter last tapped in the adapter; getFollow and onEvent
     * update only these views, so a result always lands on the most recently tapped page.
     */
    private var ivAttention: ImageView? = null
    private var tvComment: TextView? = null
    private var mVideoList: ArrayList<VideoListBean> = ArrayList()
    private val KEY_INDEX = "index"
    /**
     * Passed to getShortVideoDOList, where the value 1 selects page 0 and starts its playback.
     */
    var page = 1
    /**
     * Set to false just before the comment dialog activity opens, so the onPause that follows
     * leaves the video playing and then resets this to true.
     */
    private var isNODialog = true
    /**
     * Switched by events 90014, 90015 and 90016; onResume resumes the video only while this is
     * true.
     */
    private var isResume = true
    /**
     * drawable1 is shown after a collection is removed and drawable2 after one is added, both
     * loaded in initData.
     */
    private var drawable1: Drawable?=null
    private var drawable2:Drawable?=null

    override fun initView(): Int {
        return R.layout.activity_video
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroy, otherwise the bus would keep a reference to a
        // finished activity.
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tvTitle).text = "\u89c6\u9891\u8be6\u60c5"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
    }

    override fun initData() {
        drawable1 = ContextCompat.getDrawable(mContext, R.mipmap.icon_xinwxz)
        drawable2 = ContextCompat.getDrawable(mContext, R.mipmap.icon_xinxz)
        initViewPager()
        initVideoView()
        // Must be set before getShortVideoDOList, because its posted startPlay(0) dereferences
        // mPreloadManager with !!.
        mPreloadManager = PreloadManager.getInstance(mContext)
        if (NetworkUtils.isConnected)
            getShortVideoDOList(page)
        else {
            // Offline, mVideoList stays empty and nothing plays.
            EasyToast.DEFAULT.show("\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5\uff01")
        }
    }

    private fun initVideoView() {
        // One VideoView is shared by every page and is detached and reattached by startPlay rather
        // than created per page.
        mVideoView = VideoView(mContext)
        mVideoView.setLooping(true)
        mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create())
        mController = TikTokController(mContext)
        mVideoView.setVideoController(mController)
    }

    private fun initViewPager() {
        val viewPager = findViewById<VerticalViewPager>(R.id.mViewPager)
        // Keeps up to four pages on each side attached, so startPlay can usually find the target
        // holder among the pager's children.
        viewPager.offscreenPageLimit = 4
        // The adapter gets the same list instance, so adding to mVideoList and calling
        // notifyDataSetChanged is enough to show new items.
        mTiktok2Adapter = Tiktok2Adapter(mVideoList)
        mTiktok2Adapter!!.setOnclickItem(object : Tiktok2Adapter.AdapterEvent {

            override fun onShop(view: View?, position: Int, shopsId: String?) {
                val bundle = Bundle()
                bundle.putString("id", shopsId)
                openActivity(GoodsDetailsActivity::class.java,bundle)
            }

            // The current isLike is passed through unchanged; getColonelApplaudDO treats "0" as
            // adding a collection and any other value as removing one.
            override fun onIsLike(view: TextView?, position: Int, isLike: String, shortVideoId: String?) {
                if (isLike == "0") {
                    getColonelApplaudDO(shortVideoId!!, position, view!!, isLike)
                } else {
                    getColonelApplaudDO(shortVideoId!!, position, view!!, isLike)
                }
            }

            override fun onComment(view: TextView?, position: Int, id: String) {
                // Remembered so a later 90012 event can rewrite this counter's text.
                tvComment = view
                 isNODialog=false
                startActivity(Intent(mContext,VideoCommentActivityDialog::class.java).putExtra("id",id).putExtra("position",position))
            }

            override fun onAttention(view: ImageView?, position: Int, userId: String?) {
                ivAttention = view
                // On success getFollow hides the icon stored just above.
                getFollow(userId!!)
            }
        })
        viewPager.adapter = mTiktok2Adapter
        viewPager.overScrollMode = View.OVER_SCROLL_NEVER
        viewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // mCurItem is the pager item when a drag begins; mIsReverseScroll becomes true when
            // onPageScrolled reports a lower position, for example a drag starting at 3 that
            // reports 2.
            private var mCurItem: Int = 0
            private var mIsReverseScroll: Boolean = false
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // A forward drag reports the starting position itself, so the direction flag is
                // left as it was.
                if (position == mCurItem) {
                    return
                }
                mIsReverseScroll = position < mCurItem
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val count = mVideoList.size
                // The page already holding the player is not restarted.
                if (position == mCurPos) return
                startPlay(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Preloading is paused while dragging or settling and resumed once idle; by then
                // onPageSelected has normally moved mCurPos through startPlay.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    val viewPager = findViewById<VerticalViewPager>(R.id.mViewPager)
                    mCurItem = viewPager.currentItem
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager!!.resumePreload(mCurPos, mIsReverseScroll)
                } else {
                    mPreloadManager!!.pausePreload(mCurPos, mIsReverseScroll)
                }
            }
        })
    }

    private fun startPlay(position: Int) {
        val viewPager = findViewById<VerticalViewPager>(R.id.mViewPager)
        // Only attached children are searched; if no holder has the requested position, nothing
        // plays and mCurPos keeps its old value.
        for (index in 0 until viewPager.childCount) {
            val itemView = viewPager.getChildAt(index)
            // Every pager child's tag is expected to be a Tiktok2Adapter.ViewHolder, otherwise
            // this cast throws.
            val viewHolder = itemView.tag as Tiktok2Adapter.ViewHolder
            if (viewHolder.mPosition != position) continue
            // Stopping the old playback and detaching the view are both needed, since a View can
            // have only one parent before it is added to the new container.
            mVideoView.release()
            Utils.removeViewFormParent(mVideoView)
            val bean = mVideoList[position]
            val playUrl = mPreloadManager!!.getPlayUrl(bean.file)
            L.i("startPlay: " + "position: " + position + "  url: " + playUrl)
            mVideoView.setUrl(playUrl)
            mController!!.addControlComponent(viewHolder.mTikTokView, true)
            // Index 0 puts the video under the container's other children, so they are drawn above
            // it.
            viewHolder.mPlayerContainer.addView(mVideoView, 0)
            mVideoView.start()
            mCurPos = position
            break
        }
    }

    override fun onResume() {
        super.onResume()
        if (isResume)
            mVideoView.resume()
    }

    override fun onPause() {
        super.onPause()
        if (isNODialog)
            mVideoView.pause()
        else
            isNODialog = true
    }

    @Subscribe
    fun onEvent(bean: EventBean) {
        // bean.position carries a string id here: a user_id for 90017 and a video id for 90012,
        // compared against every item in the list.
        when (bean.eventType) {
            //关注视频状态
            90017 -> {
                when (bean.type) {
                    "1" -> {
                        ivAttention?.visibility = View.GONE
                        mVideoList.forEachIndexed { index, shortVideoDo ->
                            if (shortVideoDo.user_id == bean.position) {
                                mVideoList[index].follow = "1"
                            }
                        }
                    }
                    "0" -> {
                        ivAttention?.visibility = View.VISIBLE
                        mVideoList.forEachIndexed { index, shortVideoDo ->
                            if (shortVideoDo.user_id == bean.position) {
                                mVideoList[index].follow = "0"
                            }
                        }
                    }
                }
            }
            //视频评论
            90012 -> {
                when (bean.type) {
                    "1" -> {
                        mVideoList.forEachIndexed { index, shortVideoDo ->
                            if (shortVideoDo.id == bean.position) {
                                // Type "1" adds one comment and any other type removes one, for
                                // example 5 becomes 6 or 4, and the remembered counter shows the
                                // new value.
                                mVideoList[index].comment_count += 1
                                tvComment?.text = mVideoList[index].comment_count.toString()
                            }
                        }
                    }
                    else -> {
                        mVideoList.forEachIndexed { index, shortVideoDo ->
                            if (shortVideoDo.id == bean.position) {
                                mVideoList[index].comment_count -= 1
                                tvComment?.text = mVideoList[index].comment_count.toString()
                            }
                        }
                    }
                }
            }
            90014 -> {
                isResume = true
            }
            90015 -> {
                isResume = false
            }
            // Unlike 90014 and 90015, this one also pauses or resumes the player immediately,
            // keyed on bean.position "0" or "1".
            90016 ->
                when (bean.position) {
                    "0" -> {
                        mVideoView.pause()
                        isResume = false
                    }
                    "1" -> {
                        mVideoView.resume()
                        isResume = true
                    }
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Releases the shared player and clears every preload task queued for this screen.
        mVideoView.release()
        if (mPreloadManager != null) {
            mPreloadManager!!.removeAllPreloadTask()
        }
    }

    fun getShortVideoDOList(offset: Int) {
        // Appends the Serializable "data" extra from the launching intent; the cast throws if that
        // extra is missing or of another type.
        mVideoList.add(intent.getSerializableExtra("data") as VideoListBean)
        mTiktok2Adapter!!.notifyDataSetChanged()
        if (offset == 1) {
            val viewPager = findViewById<VerticalViewPager>(R.id.mViewPager)
            viewPager.setCurrentItem(0)
            // Posted so it runs after the pager has laid out its children, since startPlay only
            // searches attached pages and onPageSelected does not fire for page 0.
            findViewById<VerticalViewPager>(R.id.mViewPager).post { startPlay(0) }
        }
    }

    //关注
    fun getFollow(coveruserId: String) {
        // On success every item by that user is marked followed ("1") and the stored attention
        // icon is hidden; on error the message is shown as a toast.
        showLoadingProgress("")
        mMainModel.getFollow(coveruserId, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                mVideoList.forEachIndexed { index, shortVideoDo ->
                    if (shortVideoDo.user_id == coveruserId) {
                        mVideoList[index].follow = "1"
                    }
                }
                ivAttention?.visibility = View.GONE
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
    //收藏

    fun getColonelApplaudDO(videoId: String, position: Int, view: TextView, isLike: String) {
        // The literals "1" and "5" go to getCollection unchanged; position indexes mVideoList
        // directly, so it must still match the adapter's page.
        showLoadingProgress("")
        mMainModel.getCollection("1", "5", videoId, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                if (isLike == "0") {
                    mVideoList[position].collection = "1"
                    // With isLike "0" and a count of 7, the item becomes collected, the count
                    // becomes 8 and "8" is shown under drawable2; the else branch reverses this
                    // with drawable1.
                    mVideoList[position].collection_count += 1
                    view.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        drawable2,
                        null,
                        null
                    )
                    // compoundDrawablePadding is measured in pixels, not dp.
                    view.compoundDrawablePadding = 4
                    view.text = mVideoList[position].collection_count.toString()
                } else {
                    mVideoList[position].collection = "0"
                    mVideoList[position].collection_count -= 1
                    view.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        drawable1,
                        null,
                        null
                    )
                    view.compoundDrawablePadding = 4
                    view.text = mVideoList[position].collection_count.toString()
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * Property initializers run when the activity is constructed, so the model exists before any
     * lifecycle method uses it, even though it is declared last.
     */
    val mMainModel= MainModel()
}
