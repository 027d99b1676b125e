/*
 * Base activity that fixes the startup order for subclasses: onCreate stores the activity in
 * mContext, sets the layout id returned by initView, adds the activity to
 * ActivityStackManager.instances, then calls bindEvent and initData. The overridden setContentView
 * applies initStatusBar and then statusText(true) after every layout inflation. onDestroy removes
 * the activity from that collection and drops pending uiHandler work. It also provides a single
 * loading dialog, navigation helpers with a slide transition, status bar coloring through
 * StatusBarUtil, and a shared TwinklingRefreshLayout style.
 */
package com.selretro.yingdai.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.selretro.yingdai.R
import com.selretro.yingdai.dialog.LoadingDialog
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.safe.EasyActivityResult
import com.selretro.yingdai.safeDismiss
import com.selretro.yingdai.safeShow
import com.jaeger.library.StatusBarUtil
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout

//基类Activity
abstract class BaseAppDialogActivity : AppCompatActivity(){

    /**
     * Assigned first thing in onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mContext: Activity
    protected var uiHandler: Handler = Handler()

    /**
     * Created on first use, so the placeholder title only matters until showLoadingProgress sets
     * its own.
     */
    private val progressDialog by lazy {
        LoadingDialog(this).apply {
            setTitle("加载中...")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // Goes through the override below, so initStatusBar and statusText(true) run right after
        // the layout is set.
        setContentView(initView())
        ActivityStackManager.instances.add(this)
        // Event binding happens before initData, so listeners exist when data loading starts.
        bindEvent(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.instances.remove(this)
        // The null token removes every pending callback and message, so nothing posted through
        // uiHandler runs after destruction.
        uiHandler.removeCallbacksAndMessages(null)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initStatusBar()
        statusText(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to EasyActivityResult after the framework's own handling.
        EasyActivityResult.dispatch(this, requestCode, resultCode, data)
    }

    //状态栏颜色
    fun statusBarColor(@ColorRes color: Int) {
        // An alpha of 0 is passed on to StatusBarUtil together with the resolved color.
        statusBarColorForSwipeBack(color, 0)
    }

    //状态栏颜色
    fun statusBarColorForSwipeBack(@ColorRes color: Int, alpha: Int) {
        StatusBarUtil.setColorForSwipeBack(mContext, ContextCompat.getColor(mContext, color), alpha)
    }

    //状态栏颜色
    fun statusBarColorForImageView() {
        statusBarTranslucentForImageView(0)
    }

    //状态栏颜色
    private fun statusBarTranslucentForImageView(alpha: Int) {
        StatusBarUtil.setTranslucentForImageViewInFragment(mContext, alpha, null)
    }

    //设置状态栏时间字体颜色
    fun statusText(dark: Boolean) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; on older devices this call changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var flags: Int
            if (dark) {
                flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            // This assigns the whole systemUiVisibility value, replacing any flags set earlier,
            // for example inside initStatusBar. LAYOUT_FULLSCREEN is always added, so content
            // draws under the status bar.
            window.decorView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    fun showLoadingProgress(text: String) {
        // Dismisses a dialog that is already showing before retitling it, so repeated calls reuse
        // the one dialog.
        cancelLoadingProgress()
        progressDialog.setTitle(text)
        progressDialog.safeShow()
    }

    fun cancelLoadingProgress() {
        // The check is needed because the lazy dialog is created here even if it was never shown.
        if (progressDialog.isShowing) {
            progressDialog.safeDismiss()
        }
    }

    //初始化状态栏
    abstract fun initStatusBar()

    //初始化布局
    abstract fun initView(): Int

    //绑定事件
    abstract fun bindEvent(savedInstanceState: Bundle?)

    //初始化数据
    abstract fun initData()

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
        // Applies the slide animation to the transition that startActivity just began.
        mContext.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity)
    }

    /**
     * Variant that waits for a result; the result returns through onActivityResult and from there
     * to EasyActivityResult.
     */
    @JvmOverloads
    open fun openActivity(
            targetActivityClass: Class<*>,
            bundle: Bundle? = null,
            requestCode: Int
    ) {
        val intent = Intent(mContext, targetActivityClass)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
        mContext.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity)
    }

    @CallSuper
    override fun finish() {
        super.finish()
    }

    /**
     * Fixes the header, maximum and overscroll heights at 100, and uses loadMore to control both
     * load-more and auto-load-more. The context is used only to build the ProgressLayout header.
     */
    fun refreshStyle(refreshLayout: TwinklingRefreshLayout, context: Activity, refresh:Boolean, loadMore:Boolean) {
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
}
