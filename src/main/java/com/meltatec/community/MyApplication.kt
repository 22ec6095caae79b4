/*
 * Sets up the application process at start: it keeps the application context in a companion field
 * for global access, gives WebView a per-process data directory suffix on Android P and later,
 * then runs the app initializer, turns debug mode off and installs an empty push debug logger.
 */
package com.meltatec.community

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import com.igexin.sdk.PushManager
import unnamed.AppInitializer
import unnamed.DebugConfig

class MyApplication : Application() {

    @SuppressLint("DiscouragedPrivateApi")
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    /**
     * Finds this process's name by matching the current pid against the running app processes;
     * returns null for a null context or when no entry matches.
     */
    fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    //适配 Android P ，处理webview多进程问题
    fun initWebViewDataDir(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(context)
            val packageName = context.packageName
            // The main process, whose name equals the package name, keeps the default WebView
            // directory; any other named process uses its own name as the suffix, so processes do
            // not share one WebView data directory.
            if (packageName != processName && processName != null) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initWebViewDataDir(this)
        }


        AppInitializer.init(this)
        DebugConfig.setDebug(false)

        PushManager.getInstance().setDebugLogger(this) { }

    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null
            private set
        val globalContext: Context?
            get() = appContext

    }


}
