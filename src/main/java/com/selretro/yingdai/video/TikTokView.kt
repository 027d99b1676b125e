package com.selretro.yingdai.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.selretro.yingdai.R

/**
 * The overlay of one video page (its children come from item_tik_tok: cover iv_thumb, title,
 * buttons). Every page's view is added to the one controller, so each acts only while the shared
 * VideoView sits on its own page: it hides the cover once the video plays and shows it again when
 * the player is released. A tap on the page pauses or resumes the video.
 */
class TikTokView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IControlComponent {

    private var controlWrapper: ControlWrapper? = null

    init {
        setOnClickListener { controlWrapper?.togglePlay() }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onPlayStateChanged(playState: Int) {
        val thumb = findViewById<View>(R.id.iv_thumb) ?: return
        if (!pageHoldsVideo()) return
        when (playState) {
            VideoView.STATE_IDLE -> thumb.visibility = View.VISIBLE
            VideoView.STATE_PLAYING -> thumb.visibility = View.GONE
        }
    }

    private fun pageHoldsVideo(): Boolean {
        var page: View = this
        while (page.parent is View && page.parent !is ViewPager) page = page.parent as View
        return holdsVideo(page)
    }

    private fun holdsVideo(view: View): Boolean =
        view is VideoView<*> || (view is ViewGroup && (0 until view.childCount).any { holdsVideo(view.getChildAt(it)) })
}
