/*
 * Web chrome client for WebViewActivity's X5 web view. It swaps a fullscreen custom view into and
 * out of the activity's container, mirrors load progress into progressView2, and sets the title
 * bar from page titles. It also starts the reward countdown when a title matches countTitle. File
 * choosing opens an image picker with request code 99 and stores the callback on the activity.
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

class WebViewChromeClientImpl(val activity: WebViewActivity) : WebChromeClient() {
    /**
     * Non-null only while a custom view is shown. It blocks a second show and lets hide do its
     * work.
     */
    private var fullscreenView: View? = null
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onHideCustomView() {
        // The web view becomes visible even when no custom view is being shown.
        activity.findViewById<X5WebView>(R.id.webView).visibility = View.VISIBLE
        if (fullscreenView == null) return
        fullscreenView!!.visibility = View.GONE

        activity.webViewContainer?.removeView(fullscreenView)
        // The web content is told the custom view is gone before the reference is cleared.
        customViewCallback?.onCustomViewHidden()
        fullscreenView = null

        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarUtils.restoreStatusBar(activity, true, false)

        super.onHideCustomView()
    }

    override fun onProgressChanged(webView: WebView?, newProgress: Int) {

        // At 100 the bar hides; any lower value shows it again if hidden and sets its progress.
        if (newProgress == 100) {
            activity.progressView2!!.visibility = View.GONE
        } else {
            if (!activity.progressView2!!.isShown) {
                activity.progressView2!!.visibility = View.VISIBLE
            }
            activity.progressView2!!.progress = newProgress
        }
        super.onProgressChanged(webView, newProgress)
    }

    override fun onReceivedTitle(webView: WebView?, title: String?) {
        super.onReceivedTitle(webView, title)
        // A title that looks like a URL leaves the title bar alone and also skips the countdown
        // check below.
        if (title != null && title.startsWith("http")) return
        if (!webView!!.url.equals(title)) {
            if (title != null && webView.url!!.contains(title)) {
                activity.findViewById<TextView>(R.id.tv_title).text=title
            }
        }
        // A non-empty title that is not part of the URL is shown, except that the literal text
        // null clears the title. Otherwise, while isLoadingHtmlData is set, the title is used once
        // and the flag is cleared.
        if (!TextUtils.isEmpty(title) && !webView.url!!.contains(title!!)) {
            if (title == "null") {
                activity.findViewById<TextView>(R.id.tv_title).text = ""
            } else {
                activity.findViewById<TextView>(R.id.tv_title).text = title
            }
        } else if (activity.isLoadingHtmlData) {
            activity.isLoadingHtmlData = false
            activity.findViewById<TextView>(R.id.tv_title).text = title
        }
        Log.e("webView标题Received", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        val versionSdkInt = Build.VERSION.SDK_INT
        // Below API 23, a title containing 404 puts the 404 image on tv_state.
        if (versionSdkInt < Build.VERSION_CODES.M) {
            if (title!!.contains("404")) {
                activity.findViewById<TextView>(R.id.tv_state)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
            }
        }
        val countTitle = activity.webModel?.params?.countTitle
        if (countTitle != null) {
            // The countdown starts only when the title matches, isBusy is false, countTime is
            // non-zero and no timer exists yet.
            if (title == countTitle && !activity.isBusy) {
                if (activity.webModel!!.params!!.countTime != 0 && activity.countDownTimer == null) {
                    activity.findViewById<ConstraintLayout>(R.id.count_view).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.count_point).text = "奖励+${activity.webModel!!.params!!.completeValue}分"
                    activity.isBusy = true
                    if (activity.countDownTimer == null) {
                        // Total is countTime * 1000 + 500 ms, base is 100 / countTime / 2, and ticks
                        // come every 10 ms.
                        val total = activity.webModel!!.params!!.countTime.toLong() * 1000 + 500
                        // Integer division applies, so countTime 3 gives a base of 33 / 2 = 16,
                        // and any countTime above 50 gives 0.
                        activity.countDownTimer = RewardCountDownTimer(
                            total,
                            100 / activity.webModel!!.params!!.countTime / 2,
                            10,
                            total,
                            10,
                            this,
                            title
                        ).start()
                    }
                }
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        // A second show request while one is active is refused by telling its callback that the
        // view is hidden.
        if (fullscreenView != null) {
            callback!!.onCustomViewHidden()
            return
        }
        fullscreenView = view
        activity.webViewContainer?.addView(fullscreenView)
        customViewCallback = callback
        activity.findViewById<X5WebView>(R.id.webView).visibility = View.GONE
        StatusBarUtils.hideStatusBar(activity)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onShowFileChooser(
        webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // fileChooserParams is ignored and only external images are offered. Returning true means
        // this client answers the callback later.
        val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.startActivityForResult(i, 99)
        activity.filePathCallback = filePathCallback
        return true
    }

    override fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        super.openFileChooser(valueCallback, acceptType, capture)
    }
}
