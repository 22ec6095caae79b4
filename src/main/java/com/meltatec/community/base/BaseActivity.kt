/*
 * Base screen that runs a fixed startup sequence in onCreate: it applies the optional fullscreen
 * flag, registers with ActivityStack, inflates getLayoutId(), calls initView() and then
 * initData(), styles the status bar and asks for notification permission. onStop and onResume
 * share a saved key: onStop clears notifications and badges and records this screen's simple name,
 * and onResume compares against that name in shouldRefreshStatus to decide whether to call
 * MessagePopManager once per instance. Subscriptions added to disposables are disposed in
 * onDestroy, after the screen leaves ActivityStack.
 */
package com.meltatec.community.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.igexin.sdk.PushManager
import com.meltatec.community.R
import unnamed.ActivityStack
import unnamed.AppStatusManager
import unnamed.BadgeUtils
import unnamed.MessagePopManager
import unnamed.NotificationCleaner
import unnamed.NotificationPermission
import unnamed.SpUtils
import unnamed.StatusBarUtils
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Starts at 0, so the first time check always gives a gap of decades and passes the 15-second
     * test.
     */
    private var lastCheckTime = 0L
    /**
     * Once set, onResume skips the check for the rest of this instance's life, even if
     * fetchMessages is never reached.
     */
    private var appStatusChecked = false // 禁用弹框
    /**
     * Stored by onStop and compared by shouldRefreshStatus; two screen classes with the same
     * simple name would match each other.
     */
    private val tag: String = javaClass.simpleName // 页面标记
    private var lastClassKey = "lastClassName" // 上一次页面标签key
    /**
     * onDestroy disposes it; a disposed CompositeDisposable immediately disposes anything added
     * afterwards.
     */
    @JvmField var disposables = CompositeDisposable()
    /**
     * Read only in onCreate, so setFullScreen must be called before this class's onCreate runs.
     */
    private var fullScreen = false // 全屏

    // 字体缩放不为1时恢复默认配置
    override fun getResources(): Resources {
        val resources = super.getResources()
        // Any scale other than 1 replaces the whole configuration with defaults, not just
        // fontScale; this runs again on every getResources call.
        if (resources.configuration.fontScale != 1f) {
            val configuration = Configuration()
            configuration.setToDefaults()
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (fullScreen)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

        ActivityStack.getInstance().addActivity(this)

        // The layout must be set before initView so subclasses can look up their views.
        setContentView(getLayoutId())

        initView()

        initData()

        StatusBarUtils.setStatusBarColor(this, R.color.status_text)

        StatusBarUtils.setStatusBarLightMode(this, true, false)

        requestNotificationPermission()

        Log.e(tag, tag)
    }

    abstract fun initView()
    abstract fun initData()
    abstract fun getLayoutId(): Int

    override fun onDestroy() {
        super.onDestroy()
        // 从栈中清除
        ActivityStack.getInstance().removeActivity(this)
        disposables.dispose()
    }

    override fun onResume() {
        super.onResume()
        // The flag test comes first, so shouldRefreshStatus (which updates lastCheckTime) runs at
        // most until the first success.
        if (!appStatusChecked && shouldRefreshStatus()) {
            appStatusChecked = true
            val appStatus = AppStatusManager.getInstance().status
            // Messages are fetched only when the status equals 1; for any other value the instance
            // still stays marked as checked.
            if (appStatus == 1) {
                MessagePopManager().fetchMessages(this)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        clearNotifications()
        SpUtils.putString(lastClassKey, tag) // 记录上一次页面，回到本页时 shouldRefreshStatus 比对
    }

    // 清除通知
    fun clearNotifications() {
        PushManager.getInstance().setBadgeNum(this, 0)
        NotificationCleaner(this).clear()
        BadgeUtils.setCount(0, this)
    }

    // 通知开关
    fun requestNotificationPermission() {
        if (!NotificationPermission.isEnabled(this)) {
            NotificationPermission.request(this)
        }
    }

    // 距上次检查超过15秒且当前页面为记录的上一个页面时返回 true
    fun shouldRefreshStatus(): Boolean {
        val now = System.currentTimeMillis()
        val lastClassName = SpUtils.getString(lastClassKey)
        // Integer division truncates to whole seconds, so a gap of 15999 ms gives 15 and fails; at
        // least 16 s is needed.
        val diff = (now - lastCheckTime) / 1000
        // The saved name matches this screen when this screen was the last to stop, e.g. returning
        // from background or from a screen opened above it, since that screen stops only after
        // this one resumes.
        if (diff > 15 && lastClassName == tag) {
            lastCheckTime = now
            return true
        }
        return false
    }

    /**
     * The context only builds the Intent; the launch always goes through this activity.
     */
    fun openActivity(context: Context, cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    fun getDisposables() = disposables

    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }
}
