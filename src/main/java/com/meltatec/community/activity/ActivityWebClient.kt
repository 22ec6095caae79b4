/*
 * Acts as the WebViewClient for a WebViewActivity, keeping its title bar, offline banner, back
 * button and state label in step with page loads. onPageStarted and onPageFinished share the
 * activity's firstLoad flag: the start callback sets it, and the finish callback reads it before
 * hiding the offline banner. Load errors switch the state view to its error state only when the
 * activity's network check passes. SSL errors are tagged in the crash reporter and then cancelled.
 * Links are screened as they load: tel: opens the dialer, and the alipays:, alipay and weixin
 * schemes open a confirm dialog whose open button is handled by OpenExternalClick.
 */
package com.meltatec.community.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import com.meltatec.community.R
import com.meltatec.community.utlis.NetworkUtils
import com.meltatec.community.view.X5WebView
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebBackForwardList
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.util.concurrent.atomic.AtomicReference
import androidx.appcompat.app.AlertDialog
import unnamed.AppUtils
import unnamed.LoadingDialogManager
import unnamed.WebStateUtils

/**
 * Every callback looks up the activity's views by id, so its layout must contain webView,
 * tv_state, tv_title, ll_not_network and btn_back.
 */
class ActivityWebClient(val activity: WebViewActivity) : WebViewClient() {

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        return super.shouldInterceptRequest(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Set on every page start; onPageFinished reads it before hiding the offline banner, and
        // nothing in this class sets it back to false.
        activity.firstLoad = true
        // Only a non-empty preset title replaces the title bar text; otherwise the text already
        // shown stays.
        if (activity.pageTitle != "") {
            activity.findViewById<TextView>(R.id.tv_title).text = activity.pageTitle
        }
        // The offline banner is only ever shown here; onPageFinished hides it again because
        // firstLoad was just set to true.
        if (!NetworkUtils.isConnected()) {
            activity.findViewById<View>(R.id.ll_not_network).visibility = View.VISIBLE
        }
        WebStateUtils.showPageState(activity.findViewById(R.id.webView), activity.findViewById(R.id.tv_state))
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.e("webView标题onPageFinished", url.toString())
        if (activity.firstLoad) {
            activity.findViewById<View>(R.id.ll_not_network).visibility = View.GONE
        }
        WebStateUtils.showPageState(
            activity.findViewById(R.id.webView),
            activity.findViewById(R.id.tv_state)
        )
        // An index of 0 means the current page is the first history entry, so there is nothing to
        // go back to and the button is hidden.
        val mWebBackForwardList: WebBackForwardList = activity.findViewById<X5WebView>(R.id.webView).copyBackForwardList()
        if (mWebBackForwardList.currentIndex == 0) {
            activity.findViewById<View>(R.id.btn_back).visibility = View.GONE
        } else {
            // The back button is shown only when needExitBtn is exactly 1; any other value hides
            // it, even when there is history.
            if (activity.needExitBtn == 1) {
                activity.findViewById<View>(R.id.btn_back).visibility = View.VISIBLE
            } else {
                activity.findViewById<View>(R.id.btn_back).visibility = View.GONE
            }
        }
        // The if body is empty, so only the else acts: a title containing "http" or starting with
        // the domain prefix is cleared. For example, a raw address shown as the title becomes
        // blank, while a normal title is left as it is.
        if (!activity.findViewById<TextView>(R.id.tv_title).text.contains("http") &&
            !activity.findViewById<TextView>(R.id.tv_title).text.startsWith("acmecorp.")
        ) {
        } else {
            activity.findViewById<TextView>(R.id.tv_title).text = ""
        }
        // Runs on every page finish, so any loading dialog still open from the start of the load
        // is closed.
        LoadingDialogManager.getInstance().dismissLoading()
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // When checkNetwork() returns false, the state view is left as showPageState last set it.
        if (activity.checkNetwork()) {
            WebStateUtils.showErrorState(
                activity.findViewById(R.id.webView),
                activity.findViewById(R.id.tv_state)
            )
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (activity.checkNetwork()) {
            WebStateUtils.showErrorState(
                activity.findViewById(R.id.webView),
                activity.findViewById(R.id.tv_state)
            )
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        // The scene tag is recorded before cancelling, so any later crash report carries it.
        CrashReport.setUserSceneTag(activity, 160484)
        // cancel() aborts the load of the page that has the certificate error. The !! throws if no
        // handler is passed.
        handler!!.cancel()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Wrapped in an AtomicReference so the same holder can be handed to OpenExternalClick,
        // which reads it only when the user presses open. request!! throws on a null request.
        val uri = AtomicReference<Uri?>(request!!.url)
        // ACTION_DIAL only fills in the number in the dialer and does not place a call. Returning
        // true stops the WebView from loading the tel: URL itself.
        return if (uri.get().toString().startsWith("tel:")) {
            activity.startActivity(Intent(Intent.ACTION_DIAL).setData(uri.get()))
            true
        } else if (uri.get().toString().toLowerCase().startsWith("alipays:") ||
            uri.get().toString().toLowerCase().startsWith("alipay") ||
            uri.get().toString().toLowerCase().startsWith("weixin")
        ) {
            val title = "\"" + AppUtils.getAppName() + "\""
            val name = AtomicReference<String?>(null)
            val fallback = AtomicReference<Uri?>(null)
            // A URL that starts with "weixin" but lacks the colon enters this branch without
            // matching either case below, so name and fallback stay null.
            if (uri.get().toString().toLowerCase().startsWith("alipays:") || uri.get().toString().toLowerCase()
                    .startsWith("alipay")
            ) {
                name.set("\"" + activity.resources.getString(R.string.string_alipay) + "\"")
                fallback.set(Uri.parse("https://d.alipay.com"))
            } else if (uri.get().toString().toLowerCase().startsWith("weixin:")) {
                name.set("\"" + activity.resources.getString(R.string.string_wechat) + "\"")
                // The store page that OpenLinkClick opens if the app cannot be launched.
                fallback.set(Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.tencent.mm&info=E04FD3DEDFCE4F1893377017DF5E0921"))
            }
            // Builds the prompt from the quoted app name, the "want to open" text and the quoted
            // target name.
            val msg =
                title + activity.resources.getString(R.string.string_want_to_open) + name.get()
            val builder =
                AlertDialog.Builder(activity)
            builder.setMessage(msg)
            // The dialog cannot be dismissed by back or an outside touch, so the user must press
            // one of its two buttons.
            builder.setCancelable(false)
            builder.setPositiveButton(
                activity.resources.getString(R.string.string_open),
                OpenExternalClick(this, uri, name, fallback)
            )
            // A null listener makes the cancel button simply dismiss the dialog.
            builder.setNegativeButton(R.string.face_cancel, null)
            val dialog = builder.create()
            dialog.show()
            // Returns true whether or not the user opens the app, so the WebView never tries to
            // load the scheme URL.
            true
        } else {
            // Any other URL is left to the default handling, which lets the WebView load it.
            super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * The String overload handles only tel:. App-scheme URLs that arrive here go straight to
     * super, without the prompt. url!! throws on null.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return if (url!!.startsWith("tel:")) {
            activity.startActivity(Intent(Intent.ACTION_DIAL).setData(Uri.parse(url)))
            true
        } else {
            super.shouldOverrideUrlLoading(view, url)
        }
    }
}
