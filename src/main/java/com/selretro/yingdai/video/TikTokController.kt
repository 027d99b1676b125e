package com.selretro.yingdai.video

import android.content.Context
import com.dueeeke.videoplayer.controller.BaseVideoController

/**
 * Controller of the short-video pager: no layout of its own; each page's TikTokView is added to it
 * as the control component of the video playing on that page.
 */
class TikTokController(context: Context) : BaseVideoController(context)
