/*
 * Base for the app's screens. onCreate runs a fixed sequence: it sets the layout from initView(),
 * which also styles the status bar, registers the screen with ActivityStackManager, and then calls
 * bindEvent and initData, so subclasses fill only those three hooks. It also holds two lazily
 * built loading dialogs, a permission helper and a Handler that is cleared on destroy. The
 * openActivity variants add a slide animation. Activity results are forwarded to
 * EasyActivityResult.
 */
package com.selretro.yingdai.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.jaeger.library.StatusBarUtil
import com.selretro.yingdai.R
import com.selretro.yingdai.dialog.LoadingDialog
import com.selretro.yingdai.dialog.LoadingNullDialog
import com.selretro.yingdai.manager.ActivityStackManager
import com.selretro.yingdai.safe.EasyActivityResult
import com.selretro.yingdai.safeDismiss
import com.selretro.yingdai.safeShow
import com.tbruyelle.rxpermissions2.RxPermissions

//基类Activity
abstract class BaseAppActivity : AppCompatActivity() {

    // A field plus getMContext(), so subclasses may write either form.
    @JvmField
    protected var mContext: Activity = this
    /**
     * Handler() with no looper binds to the thread that constructs the activity, which is the main
     * thread; onDestroy drops its pending callbacks so none run after the screen is gone.
     */
    protected var uiHandler: Handler = Handler()

    /**
     * JvmName renames the generated getter so it does not clash with the explicit
     * getRxPermissions() below.
     */
    @get:JvmName("rxPermissionsInstance")
    protected val rxPermissions: RxPermissions by lazy { RxPermissions(this) }

    /**
     * Built on first use, so a screen that never shows the dialog never creates one.
     */
    private val progressDialog by lazy {
        LoadingDialog(this).apply {
            setTitle("加载中...")
        }
    }

    private val progressNullDialog by lazy { LoadingNullDialog(this) }

    protected fun getMContext(): Activity = mContext

    protected fun getRxPermissions(): RxPermissions = rxPermissions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views exist only after this call, which is why bindEvent and initData run after it.
        setContentView(initView())
        // Registration happens before bindEvent, so the stack already holds this screen when a
        // handler calls ActivityStackManager.instances.finish().
        ActivityStackManager.instances.add(this)
        bindEvent(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.instances.remove(this)
        uiHandler.removeCallbacksAndMessages(null)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initStatusBar()
        // Runs on every setContentView, so a subclass that overrides initStatusBar still gets dark
        // status bar icons.
        statusText(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EasyActivityResult.dispatch(this, requestCode, resultCode, data)
    }

    //初始化状态栏: a white bar, with dark icons from statusText(true)
    open fun initStatusBar() {
        statusBarColor(android.R.color.white)
    }

    //状态栏颜色
    private fun statusBarColor(@ColorRes color: Int) {
        StatusBarUtil.setColorForSwipeBack(mContext, ContextCompat.getColor(mContext, color), 0)
    }

    //设置状态栏时间字体颜色
    private fun statusText(dark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark icons need SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which exists from API 23;
            // LAYOUT_FULLSCREEN is added in both cases, so content is laid out under the status
            // bar.
            val flags = if (dark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.decorView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    fun showLoadingProgress(text: String) {
        // Dismissing first means a repeated call retitles and shows the same dialog again rather
        // than calling show on a dialog that is already open.
        cancelLoadingProgress()
        progressDialog.setTitle(text)
        progressDialog.safeShow()
    }

    fun cancelLoadingProgress() {
        // The isShowing check skips dismissing a dialog that was never shown or is already closed.
        if (progressDialog.isShowing) {
            progressDialog.safeDismiss()
        }
    }

    fun showLoadingNullProgress(text: String) {
        cancelLoadingNullProgress()
        progressNullDialog.setTitle(text)
        progressNullDialog.safeShow()
    }

    fun cancelLoadingNullProgress() {
        if (progressNullDialog.isShowing) {
            progressNullDialog.safeDismiss()
        }
    }

    //初始化布局
    abstract fun initView(): Int

    //绑定事件
    abstract fun bindEvent(savedInstanceState: Bundle?)

    //初始化数据
    abstract fun initData()

    //跳转到一个新的activity
    @JvmOverloads
    open fun openActivity(targetActivityClass: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(mContext, targetActivityClass)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
        // overridePendingTransition applies to the transition just started, so it has to follow
        // startActivity.
        mContext.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity)
    }

    open fun openActivity(targetActivityClass: Class<*>, requestCode: Int) {
        // Delegates with no extras.
        openActivity(targetActivityClass, null, requestCode)
    }

    open fun openActivity(targetActivityClass: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent(mContext, targetActivityClass)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
        mContext.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity)
    }
}
