package com.selretro.yingdai.video

import android.content.Context
import com.dueeeke.videoplayer.render.IRenderView
import com.dueeeke.videoplayer.render.RenderViewFactory
import com.dueeeke.videoplayer.render.TextureRenderView

/**
 * Render views for the short-video pager: a TextureView, which can be moved between pages along
 * with the VideoView.
 */
class TikTokRenderViewFactory private constructor() : RenderViewFactory() {

    override fun createRenderView(context: Context): IRenderView = TextureRenderView(context)

    companion object {
        @JvmStatic
        fun create(): TikTokRenderViewFactory = TikTokRenderViewFactory()
    }
}
