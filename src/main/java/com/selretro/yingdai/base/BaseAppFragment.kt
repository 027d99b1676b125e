/*
 * Base fragment that inflates its layout once and keeps it across view recreation. onAttach stores
 * the host as mContext, and onActivityCreated runs bindEvent and then initData. Loading dialog
 * calls are forwarded to the host only when it is a BaseAppActivity; otherwise they do nothing.
 * onDestroyView detaches the cached view and clears uiHandler.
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
abstract class BaseAppFragment : Fragment(){

    // Readable as mContext or getMContext(), as the fragments use both.
    @get:JvmName("mContextActivity")
    lateinit var mContext: Activity
        /**
         * Written only in onAttach, so it is unset until the fragment is attached.
         */
        protected set
    private var contentView: View? = null
    protected val uiHandler = Handler()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The `as` cast throws ClassCastException if the fragment is attached to a non-Activity
        // context.
        mContext = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reusing the cached view keeps its state when the fragment's view is recreated, for
        // example on return from the back stack.
        if (contentView == null) {
            contentView = inflater.inflate(initView(), container, false)
        }
        return contentView ?: inflater.inflate(initView(), container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatches with the host activity, not the fragment.
        EasyActivityResult.dispatch(mContext, requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A view that still has a parent cannot be added to another container, so it is detached
        // here to allow reuse in the next onCreateView.
        contentView?.apply {
            var parent = this.parent
            // The fragment manager may already have taken the view out of its container.
            (parent as? ViewGroup)?.removeView(this)
        }
        uiHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs after the host activity's onCreate, with bindEvent always before initData.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindEvent()
        initData()
    }

    /**
     * The property getter is renamed to mContextActivity on the JVM, so it does not clash with
     * this function's getMContext signature.
     */
    fun getMContext(): Activity = mContext

    //初始化布局
    abstract fun initView(): Int

    //绑定事件
    abstract fun bindEvent()

    //初始化数据
    abstract fun initData()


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
        // If the host is not a BaseAppActivity, the call is silently ignored; the same holds for
        // the other loading helpers below.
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
        // The intent is built from the host activity, but it is started through the fragment.
        val intent = Intent(mContext, targetActivityClass)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
        mContext.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity)
    }

    fun cancelLoadingProgress() {
        if (mContext is BaseAppActivity) {
            (mContext as BaseAppActivity).cancelLoadingProgress()
        }
    }

    fun cancelLoadingNullProgress() {
        if (mContext is BaseAppActivity) {
            (mContext as BaseAppActivity).cancelLoadingNullProgress()
        }
    }
}
