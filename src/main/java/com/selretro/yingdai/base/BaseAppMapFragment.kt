/*
 * Base fragment built like BaseAppFragment. It caches its inflated view, detaches it in
 * onDestroyView, and calls bindEvent with the saved state and then initData from
 * onActivityCreated. Loading dialog calls go to the host only when it is a BaseAppActivity. Here
 * mContext is protected, and there is no getMContext accessor.
 */
package com.selretro.yingdai.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selretro.yingdai.R
import com.selretro.yingdai.safe.EasyActivityResult
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout

//基类Fragment
abstract class BaseAppMapFragment : Fragment(){

    /**
     * Set in onAttach; it throws if read before attachment, and the cast there throws for a
     * non-Activity context.
     */
    protected lateinit var mContext: Activity
    private var contentView: View? = null
    protected val uiHandler: Handler = Handler()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated only once; later view creations return the same instance.
        if (contentView == null) {
            contentView = inflater.inflate(initView(), container, false)
        }
        return contentView ?: inflater.inflate(initView(), container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EasyActivityResult.dispatch(mContext, requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contentView?.apply {
            // Removing the view from its old parent lets it be added to a new container.
            val parent = this.parent
            (parent as? ViewGroup)?.removeView(this)
        }
        // Drops every pending uiHandler callback once the view is gone.
        uiHandler.removeCallbacksAndMessages(null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The saved state is passed on so subclasses can restore it while binding events, before
        // initData runs.
        bindEvent(savedInstanceState)
        initData()
    }

    //初始化布局
    abstract fun initView(): Int

    //绑定事件
    abstract fun bindEvent(savedInstanceState: Bundle?)

    //初始化数据
    abstract fun initData()


    /**
     * The heights are fixed at 100, and loadMore sets both load-more and auto-load-more.
     */
    fun refreshStyle(
            refreshLayout: TwinklingRefreshLayout,
            context: Activity,
            refresh: Boolean,
            loadMore: Boolean) {
        val headerView = ProgressLayout(context)
        refreshLayout.setHeaderView(headerView)
        refreshLayout.setFloatRefresh(true)
        refreshLayout.setOverScrollRefreshShow(false)
        refreshLayout.setHeaderHeight(100f)
        refreshLayout.setMaxHeadHeight(100f)
        refreshLayout.setOverScrollHeight(100f)
        refreshLayout.setEnableLoadmore(loadMore)
        refreshLayout.setEnableRefresh(refresh)
        refreshLayout.setAutoLoadMore(loadMore)
        headerView.setColorSchemeResources(R.color.colorThemeLight)
    }

    fun showLoadingProgress(message: String) {
        // Does nothing unless the host is a BaseAppActivity.
        if (mContext is BaseAppActivity) {
            (mContext as BaseAppActivity).showLoadingProgress(message)
        }
    }

    fun showLoadingNullProgress(message: String) {
        if (mContext is BaseAppActivity) {
            (mContext as BaseAppActivity).showLoadingNullProgress(message)
        }
    }

    //跳转到一个新的activity
    @JvmOverloads
    open fun openActivity(
        targetActivityClass: Class<*>,
        bundle: Bundle? = null
    ) {
        val intent = Intent(mContext, targetActivityClass)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
        // Applies the slide animation to the activity transition just started.
        mContext.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity)
    }

    /**
     * Ignored when the host is not a BaseAppActivity.
     */
    fun cancelLoadingProgress() {
        if (mContext is BaseAppActivity) {
            (mContext as BaseAppActivity).cancelLoadingProgress()
        }
    }
    /**
     * Like cancelLoadingProgress, this forwards only to a BaseAppActivity host.
     */
    fun cancelLoadingNullProgress() {
        if (mContext is BaseAppActivity) {
            (mContext as BaseAppActivity).cancelLoadingNullProgress()
        }
    }
}
