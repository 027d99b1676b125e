/*
 * Gives a TwinklingRefreshLayout a themed progress header and fixed 100f heights.
 */
package com.selretro.yingdai.tools

import com.selretro.yingdai.R
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout

fun TwinklingRefreshLayout.refreshStyle(refreshEnable: Boolean, loadMoreEnable: Boolean) {
    val headerView = ProgressLayout(context)
    headerView.setColorSchemeResources(R.color.colorThemeLight)
    setHeaderView(headerView)
    setFloatRefresh(true)
    setOverScrollRefreshShow(false)
    setHeaderHeight(100f)
    setMaxHeadHeight(100f)
    setOverScrollHeight(100f)
    setEnableRefresh(refreshEnable)
    setEnableLoadmore(loadMoreEnable)
    // Auto load-more follows loadMoreEnable, so turning load-more on also turns it on.
    setAutoLoadMore(loadMoreEnable)
}
