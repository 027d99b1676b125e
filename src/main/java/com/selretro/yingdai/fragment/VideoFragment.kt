/*
 * Runs a vertically paged short-video feed in which one VideoView is created once and moved into
 * the container of whichever page is selected, while TikTokController takes that page's overlay.
 * Items are appended to mVideoList by getShortVideoDOList through MainModel; selecting the last
 * loaded item asks for the next page number, and the first page starts playing on its own after
 * layout. PreloadManager preloading is paused during scrolling and resumed when the pager goes
 * idle. Like, follow and comment actions update the list items and the view captured from the
 * adapter callback, and EventBus events adjust follow state, comment counts and playback.
 */
package com.selretro.yingdai.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.L
import com.selretro.yingdai.R
import com.selretro.yingdai.activity.GoodsDetailsActivity
import com.selretro.yingdai.activity.PushVideoActivity
import com.selretro.yingdai.base.BaseAppFragment
import com.selretro.yingdai.base.EventBean
import com.selretro.yingdai.bean.VideoListBean
import com.selretro.yingdai.client.BaseResponse
import com.selretro.yingdai.dialog.VideoCommentActivityDialog
import com.selretro.yingdai.imp.BaseCallback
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

class VideoFragment : BaseAppFragment() {
    /**
     * The single player reused for every page; it is lateinit and assigned in initVideoView, so
     * onResume, onHiddenChanged, onPause and onDestroy all expect initData to have run first.
     */
    private lateinit var mVideoView: VideoView<AbstractPlayer>
    private var mController: TikTokController? = null
    /**
     * Handed to Tiktok2Adapter when it is built; getShortVideoDOList appends to it and then calls
     * notifyDataSetChanged, and positions from the adapter index into it directly.
     */
    internal var mVideoList = ArrayList<VideoListBean>()
    internal var mTiktok2Adapter: Tiktok2Adapter? = null
    /**
     * Position now playing; it starts at 0, so onPageSelected(0) returns early, and page 0 is
     * started by the posted startPlay in getShortVideoDOList.
     */
    private var mCurPos: Int = 0
    private var mPreloadManager: PreloadManager? = null
    private val KEY_INDEX = "index"
    /**
     * Page number for the next request; onPageSelected raises it before fetching, and an empty
     * later page lowers it again.
     */
    var page = 1
    /**
     * Comment-count view from the most recent comment tap, refreshed when a comment-count event
     * arrives.
     */
    private var tvComment: TextView? = null
    private var ivAttention: ImageView? = null
    /**
     * drawable1 marks an item as not collected and drawable2 as collected, chosen by
     * getColonelApplaudDO after the request succeeds.
     */
    private var drawable1: Drawable? = null
    private var drawable2: Drawable? = null
    /**
     * onComment sets this to false so the onPause caused by opening the comment activity leaves
     * the video playing; that onPause sets it back to true.
     */
    private var isNODialog = true
    private var isResume = true
    val mMainModel = MainModel()
    override fun initView(): Int {
        return R.layout.fragment_video
    }

    /**
     * Registration here is paired with the unregister in onDestroy.
     */
    override fun bindEvent() {
        EventBus.getDefault().register(this)
        requireView().findViewById<LinearLayout>(R.id.llPush).setOnClickListener {
            openActivity(PushVideoActivity::class.java)
        }
    }

    /**
     * The pager is set up before the player. PreloadManager must exist before any scroll state
     * change, because onPageScrollStateChanged dereferences it with !!.
     */
    override fun initData() {
        drawable1 = ContextCompat.getDrawable(mContext, R.mipmap.icon_xinwxz)
        drawable2 = ContextCompat.getDrawable(mContext, R.mipmap.icon_xinxz)
        initViewPager()
        initVideoView()
        mPreloadManager = PreloadManager.getInstance(mContext)
        if (NetworkUtils.isConnected())
            getShortVideoDOList(page)
        else
            EasyToast.DEFAULT.show("请检查网络是否连接！")
    }

    private fun initVideoView() {
        mVideoView = VideoView(mContext)
        // Looping repeats the current clip for as long as its page stays selected.
        mVideoView.setLooping(true)
        mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create())

        mController = TikTokController(mContext)
        mVideoView.setVideoController(mController)
    }

    private fun initViewPager() {
        // Keeps up to four pages attached on each side of the current one, so startPlay can find
        // the selected page among the pager's children.
        requireView().findViewById<VerticalViewPager>(R.id.mViewPager).offscreenPageLimit = 4
        mTiktok2Adapter = Tiktok2Adapter(mVideoList)
        mTiktok2Adapter?.setOnclickItem(object : Tiktok2Adapter.AdapterEvent {

            override fun onShop(v: View?, position: Int, shopId: String?) {

                openActivity(GoodsDetailsActivity::class.java, Bundle().apply {
                    putString("id", shopId)
                })
            }

            // isLike is passed through unchanged, and getColonelApplaudDO chooses between
            // collecting and uncollecting from it.
            override fun onIsLike(v: TextView?, position: Int, isLike: String, id: String?) {
                //收藏
                if (isLike == "0")
                    getColonelApplaudDO(id!!, position, v!!, isLike)
                else
                    getColonelApplaudDO(id!!, position, v!!, isLike)


            }

            override fun onComment(v: TextView?, position: Int, id: String) {
                //评论
                tvComment = v
                isNODialog = false
                startActivity(
                    Intent(
                        mContext,
                        VideoCommentActivityDialog::class.java
                    ).putExtra("id", id).putExtra("position", position)
                )
            }

            override fun onAttention(v: ImageView?, position: Int, userId: String?) {
                ivAttention = v
                //关注
                getFollow(userId!!)

            }

        })
        requireView().findViewById<VerticalViewPager>(R.id.mViewPager).adapter = mTiktok2Adapter
        requireView().findViewById<VerticalViewPager>(R.id.mViewPager).overScrollMode =
            View.OVER_SCROLL_NEVER
        requireView().findViewById<VerticalViewPager>(R.id.mViewPager)
            .setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                private var mCurItem: Int = 0
                private var mIsReverseScroll: Boolean = false
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    if (position == mCurItem) return
                    mIsReverseScroll = position < mCurItem
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // For example, with 10 items loaded, selecting index 9 raises page from 1 to 2
                    // and requests it while the current video keeps playing.
                    if (position + 1 == mVideoList.size) {
                        if (NetworkUtils.isConnected()) {
                            page++
                            getShortVideoDOList(page)

                        } else
                            EasyToast.DEFAULT.show("请检查网络是否连接！")

                    }

                    // Selecting the page that is already playing does nothing, so its video is not
                    // restarted.
                    if (position == mCurPos) return
                    startPlay(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    //开始拖动时记录当前页
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        mCurItem = requireView().findViewById<VerticalViewPager>(R.id.mViewPager).currentItem
                    }
                    //空闲时恢复预加载，否则暂停预加载
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // Passes mCurPos together with the last scroll direction so PreloadManager
                        // knows which neighbours to load.
                        mPreloadManager!!.resumePreload(mCurPos, mIsReverseScroll)
                    } else {
                        mPreloadManager!!.pausePreload(mCurPos, mIsReverseScroll)
                    }
                }
            })
    }

    /**
     * Finds the attached pager child whose tagged ViewHolder has this position, moves the shared
     * player into it and starts it. If no attached child matches, nothing plays and mCurPos keeps
     * its old value.
     */
    internal fun startPlay(position: Int) {
        //获取当前位置的ViewHolder
        val child = requireView().findViewById<VerticalViewPager>(R.id.mViewPager)
        val count = child.childCount
        for (i in 0 until count) {
            val itemView = requireView().findViewById<VerticalViewPager>(R.id.mViewPager).getChildAt(i)
            val holder = itemView.tag as Tiktok2Adapter.ViewHolder
            if (holder!!.mPosition == position) {
                // The previous clip is released and the player is detached from its old container
                // before it gets a new URL and parent.
                mVideoView.release()
                Utils.removeViewFormParent(mVideoView)
                val videoBean = mVideoList[position]
                // The URL is taken from PreloadManager for the item's file rather than the file
                // value directly.
                val videoUrl = mPreloadManager!!.getPlayUrl(videoBean.getFile())
                L.i("startPlay: " + "position: " + position + "  url: " + videoUrl)
                mVideoView.setUrl(videoUrl) //设置视频地址
                mController!!.addControlComponent(holder.mTikTokView, true)
                val videoViewContainer = holder.mPlayerContainer
                // Index 0 draws the video beneath the other children already in the page's
                // container.
                videoViewContainer.addView(mVideoView, 0)
                mVideoView.start()
                mCurPos = position
                break
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment stays paused here; onHiddenChanged resumes it once it is shown again.
        if (!isHidden)
            mVideoView.resume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            mVideoView.pause()
        } else {
            mVideoView.resume()
        }

    }

    override fun onPause() {

        super.onPause()

        // A pause caused by opening the comment activity is skipped once, and the flag is reset
        // for the next onPause.
        if (isNODialog)
            mVideoView.pause()
        else
            isNODialog = true

    }

    @Subscribe
    fun onEvent(bean: EventBean) {
        // In the follow and comment-count events, bean.position carries a user id or a video id
        // rather than a list index.
        when (bean.eventType) {
            90017 -> {
                // Type "1" hides the follow button and marks every item by that user as followed;
                // "0" shows the button and clears the flag on each of them.
                when (bean.type) {
                    "1" -> {
                        ivAttention?.visibility = View.GONE
                        for ((index, item) in mVideoList.withIndex()) {
                            if (item.getUser_id() == bean.position) {
                                mVideoList[index].setFollow("1")
                            }
                        }
                    }
                    "0" -> {
                        ivAttention?.visibility = View.VISIBLE
                        for ((index, item) in mVideoList.withIndex()) {
                            if (item.getUser_id() == bean.position) {
                                mVideoList[index].setFollow("0")
                            }
                        }
                    }
                }
            }
            90016 -> {
                if (bean.position != null) {
                    // Position "1" resumes the player and "0" pauses it; any other value is
                    // ignored.
                    when (bean.position) {
                        "1" -> {
                            mVideoView.resume()
                            isResume = true
                        }
                        "0" -> {
                            mVideoView.pause()
                            isResume = false
                        }

                    }
                }
            }
            90015 -> {
                isResume = false
            }
            90014 -> {
                isResume = true
            }
            90012 -> {
                // Type "1" adds one to the comment count of each item with that id and any other
                // type subtracts one; for example, a count of 5 becomes 6 and is written to
                // tvComment.
                if (bean.type == "1") {
                    for ((index, item) in mVideoList.withIndex()) {
                        if (item.getId() == bean.position) {
                            mVideoList[index].setComment_count(mVideoList[index].getComment_count() + 1)
                            tvComment?.text = mVideoList[index].getComment_count().toString()
                        }
                    }
                } else {
                    for ((index, item) in mVideoList.withIndex()) {
                        if (item.getId() == bean.position) {
                            mVideoList[index].setComment_count(mVideoList[index].getComment_count() - 1)
                            tvComment?.text = mVideoList[index].getComment_count().toString()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Releasing the player and clearing every preload task follows the unregister, so no event
        // can reach a released player.
        mVideoView.release()
        if (mPreloadManager != null) {
            mPreloadManager?.removeAllPreloadTask()
        }
    }

    /**
     * 获取视频集合
     */
    fun getShortVideoDOList(offset: Int) {
        // The page number is sent as the offset, so 1 is the first page.
        mMainModel.getVideoList(offset, object : BaseCallback<BaseResponse<List<VideoListBean>>> {
            override fun onSuccess(result: BaseResponse<List<VideoListBean>>) {
                val items = result.data
                // An empty later page undoes the increment from onPageSelected so the same page is
                // asked for again next time. An empty first page falls to the else branch, where
                // a null data list adds nothing.
                if (items.isNullOrEmpty() && offset > 1) {
                    page--
                    EasyToast.DEFAULT.show("已经到底了")
                } else {
                    items?.forEach {
                        mVideoList.add(it)
                    }
                    mTiktok2Adapter!!.notifyDataSetChanged()
                    // On the first page the pager jumps to item 0, and startPlay is posted so it
                    // runs after the pager has created and tagged its child views.
                    if (offset == 1) {
                        requireView().findViewById<VerticalViewPager>(R.id.mViewPager).currentItem = 0

                        requireView().findViewById<VerticalViewPager>(R.id.mViewPager).post {
                            startPlay(0)
                        }
                    }
                }

            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    /**
     * 关注
     */
    fun getFollow(coveruserId: String) {
        // The loading indicator opens here and is closed in both the success and error callbacks.
        showLoadingProgress("")
        mMainModel.getFollow(coveruserId, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                // Every item by the followed user is updated, not only the tapped one, so other
                // pages by the same author also hide the button.
                for ((index, item) in mVideoList.withIndex()) {
                    if (item.getUser_id() == coveruserId) {
                        mVideoList[index].setFollow("1")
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

    /**
     * 收藏点赞
     */
    fun getColonelApplaudDO(videoId: String, position: Int, view: TextView, isLike: String) {
        // The request has the same form in both directions. On success, isLike "0" marks the item
        // collected, raises its count (12 becomes 13) and shows drawable2; any other value
        // reverses this with drawable1.
        showLoadingProgress("")
        mMainModel.getCollection("1", "5", videoId, object : BaseCallback<BaseResponse<String>> {
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                if (isLike == "0") {
                    mVideoList[position].setCollection("1")
                    mVideoList[position].setCollection_count(mVideoList[position].getCollection_count() + 1)
                    view.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null)
                    view.compoundDrawablePadding = 4
                    view.text = mVideoList[position].getCollection_count().toString()
                } else {
                    mVideoList[position].setCollection("0")
                    mVideoList[position].setCollection_count(mVideoList[position].getCollection_count() - 1)
                    view.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null)
                    view.compoundDrawablePadding = 4
                    view.text = mVideoList[position].getCollection_count().toString()
                }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

}
