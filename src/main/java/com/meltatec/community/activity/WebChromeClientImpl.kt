/*
 * Drives the WebViewActivity's browser chrome. It moves the loading bar with page progress and
 * keeps the title bar in step with received titles. It swaps the web view for a full-screen
 * landscape view and back, and sends file requests to the image gallery. When a title equals the
 * task's countTitle, it shows the reward banner and starts a RedirectCountdown stored on the
 * activity. customView and customViewCallback carry the full-screen state from onShowCustomView to
 * onHideCustomView.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.meltatec.community.R
import com.meltatec.community.view.X5WebView
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

import unnamed.StatusBarUtils

class WebChromeClientImpl(val activity: WebViewActivity) : WebChromeClient() {
    /**
     * Full-screen view currently added to the container, or null when none is shown; both
     * custom-view callbacks test it before acting.
     */
    private var customView: View? = null
    /**
     * Callback of the shown full-screen view, told in onHideCustomView that the view is gone.
     */
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onHideCustomView() {
        // The web view is made visible again even when no custom view is held.
        activity.findViewById<X5WebView>(R.id.webView).visibility = View.VISIBLE
        if (customView == null) {
            return
        }
        customView!!.visibility = View.GONE
        val ll = activity.webviewContainer
        ll?.removeView(customView!!)
        customViewCallback?.onCustomViewHidden()
        customView = null
        // Portrait and the status bar are restored, undoing the landscape mode and hidden bar set
        // in onShowCustomView.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarUtils.restoreStatusBar(activity, true, false)
        super.onHideCustomView()
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // At 100 the bar is hidden; otherwise it is shown if hidden and set to the value, so 40
        // fills it to 40.
        if (newProgress == 100) {
            activity.progressView2!!.visibility = View.GONE
        } else {
            if (!activity.progressView2!!.isShown) {
                activity.progressView2!!.visibility = View.VISIBLE
            }
            activity.progressView2!!.setProgress(newProgress)
        }
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Titles starting with http are treated as URLs and skip everything below. A null title
        // still enters this block.
        if (title?.startsWith("http") != true) {
            if (view!!.url != title) {
                // A title that differs from the URL but appears inside it is shown, for example
                // news on a URL ending in /news.
                if (title != null && view.url!!.contains(title)) {
                    val tvTitle = activity.findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = title
                }
            }
            if (!TextUtils.isEmpty(title)) {
                // A title not found in the URL is shown, except the literal text null, which
                // blanks the title bar.
                if (!view.url!!.contains(title!!)) {
                    if ("null" == title) {
                        val tvTitle = activity.findViewById<TextView>(R.id.tv_title)
                        tvTitle.text = ""
                    } else {
                        val tvTitle = activity.findViewById<TextView>(R.id.tv_title)
                        tvTitle.text = title
                    }
                } else if (activity.isLocalData) {
                    activity.isLocalData = false
                    val tvTitle = activity.findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = title
                }
            } else {
                // An empty or null title is applied only on the first title after local data.
                if (activity.isLocalData) {
                    activity.isLocalData = false
                    val tvTitle = activity.findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = title
                }
            }
            val tvTitle = activity.findViewById<TextView>(R.id.tv_title)
            Log.e("webView标题Received", tvTitle.text.toString())
            // Below API 23, a title containing 404 gives the state view the 404 image as its top
            // drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title!!.contains("404") && activity.findViewById<TextView>(R.id.tv_state) != null) {
                    activity.findViewById<TextView>(R.id.tv_state)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
                }
            }
            //标题与任务标题一致时显示奖励倒计时
            val countTitle = if (activity.webModel != null && activity.webModel!!.params != null) activity.webModel!!.params.countTitle else null
            // The countdown starts only when the title matches countTitle and the page is not yet
            // ready; isPageReady(true) then blocks later titles from starting another.
            if (countTitle != null && title == countTitle && !activity.isPageReady) {
                // A countTime of 0 means no timed reward, and an existing timer is not replaced.
                if (activity.webModel!!.params.countTime != 0 && activity.countDownTimer == null) {
                    activity.findViewById<ConstraintLayout>(R.id.count_view).visibility = View.VISIBLE
                    val tvTitle2 = activity.findViewById<TextView>(R.id.count_point)
                    tvTitle2.text = "奖励+" + activity.webModel!!.params.completeValue + "分"
                    activity.isPageReady(true)
                    if (activity.countDownTimer == null) {
                        // Seconds to milliseconds plus a 500 ms margin: a countTime of 30 gives
                        // 30500.
                        val countdownMillis = activity.webModel!!.params.countTime.toLong() * 1000 + 500
                        // Integer division in both steps: 30 gives 100 / 30 = 3, then 3 / 2 = 1.
                        // Any countTime above 50 gives 0.
                        val progressStep = 100 / activity.webModel!!.params.countTime / 2
                        // The timer is started first, then stored on the activity, so the null
                        // checks above see it on later titles.
                        activity.setCountDownTimer(
                                RedirectCountdown(
                                        countdownMillis,
                                        progressStep,
                                        10L,
                                        countdownMillis,
                                        10L,
                                        this,
                                        title
                                ).start()
                        )
                    }
                }
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        //如果customView已经不为空的话就不走其它事情
        if (customView != null) {
            // A second full-screen request while one is shown is declined by reporting it hidden
            // at once.
            callback!!.onCustomViewHidden()
            return
        }
        //把当前view设置给customView
        customView = view
        val ll = activity.webviewContainer
        // With a null container, the view is only stored and not displayed, although the web view
        // is still hidden.
        ll?.addView(customView)
        // 缓存当前回调
        customViewCallback = callback
        //隐藏当前的View
        activity.findViewById<X5WebView>(R.id.webView).visibility = View.GONE
        StatusBarUtils.hideStatusBar(activity)
        //屏幕为横屏
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Any chooser request opens the image gallery, ignoring the accept types in params. The pick
     * returns to the activity under request code 99.
     */
    override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?): Boolean {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.startActivityForResult(intent, 99)
        // The activity holds the callback so the result of request 99 can answer it.
        activity.setFilePathCallback(callback)
        // Returning true tells the WebView that the callback will be answered.
        return true
    }

    /**
     * The older single-file chooser is left to the base class unchanged.
     */
    override fun openFileChooser(callback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        super.openFileChooser(callback, acceptType, capture)
    }
}
