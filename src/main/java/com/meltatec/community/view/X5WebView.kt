/*
 * Sets up an X5 web view for the app's pages: construction adds a 1dp progress bar child, may show
 * a loading dialog, then sets scripting, zoom, storage, cache and geolocation options, exposes a
 * NativeApis bridge and installs chrome and page clients. Load progress drives the bar; a finished
 * page dismisses the dialog and copies its title into the TextView from setTvTitle; SSL errors
 * cancel the load. Hosting code can also toggle a no-network panel found in the root layout.
 */
package com.meltatec.community.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.meltatec.community.MyApplication
import com.meltatec.community.R
import com.meltatec.community.jswebview.NativeApis
import com.meltatec.community.utlis.NetworkUtils
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import unnamed.LoadingDialogManager
import unnamed.ResourceUtils
import unnamed.DensityUtils
import unnamed.ViewIds

/**
 * @description：X5
 */
class X5WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defaultStyle: Int = 0)
    : WebView(context, attrs, defaultStyle) {

    /**
     * Optional; set through setTvTitle, and onPageFinished writes the page title into it only when
     * it is non-null.
     */
    private var tvTitle: TextView? = null
    /**
     * Created in initProgressView during init; the chrome client dereferences it with !!, so it
     * has to stay non-null while pages load.
     */
    var progressView: ProgressView? = null
    private var callBack: WebViewCallback? = null

    fun setTvTitle(textView: TextView?) { tvTitle = textView }

    fun setCallBack(callback: WebViewCallback?) { callBack = callback }

    /**
     * initProgressView runs first, so the bar exists before the chrome client that updates it is
     * installed.
     */
    init {
        initProgressView()
        initWebSettings()
    }


    @SuppressLint("SetJavaScriptEnabled")
    fun initWebSettings() {
        val webSettings = settings
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.blockNetworkImage = false
        webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.blockNetworkImage = false
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setGeolocationEnabled(true)
        webSettings.loadsImagesAutomatically = true

        // Appends the marker straight onto the stock agent string with no space, so the agent ends
        // in ...mpm24_android.
        val agent = settings.userAgentString
        settings.userAgentString = agent + "mpm24_android"
        // Geolocation data goes to the app-private "database" directory; the !! throws if
        // MyApplication.appContext is not yet set.
        val context = MyApplication.appContext!!
        val dir = context.getDir("database", Context.MODE_PRIVATE)
        val path = dir.path
        webSettings.setGeolocationDatabasePath(path)
        // Page scripts reach NativeApis under the global name Bridge; the instance is given this
        // web view.
        addJavascriptInterface(NativeApis(this), "Bridge")
        WebView.setWebContentsDebuggingEnabled(true)

        //webview实现相关回调js-------------------------------------------------------------------------
        webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(
                    origin: String?,
                    callback: GeolocationPermissionsCallback?
            ) {
                // Every origin is granted location access at once; the final false means the grant
                // is not remembered, so the prompt callback runs again next time.
                callback!!.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar is hidden without drawing the final value; any lower value shows
                // it again and redraws, e.g. 40 fills 40 percent of the width.
                if (newProgress == 100) {//自定义加载进度条显示样式
                    progressView!!.visibility = View.GONE
                } else {
                    if (!progressView!!.isShown) {
                        progressView!!.visibility = View.VISIBLE
                    }
                    progressView!!.setProgress(newProgress)
                }
                super.onProgressChanged(view, newProgress)
            }

            /**
             * alert事件监听回调js(可实现js中alert弹出框，和自定义弹出框)
             */
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // Returning true tells the web view the alert is handled here, so no built-in
                // dialog appears.
                return true
            }

            /**
             * confirm事件监听回调js( 可实现js中confirm弹出框，和自定义弹出框)
             */
            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // As with alerts, true marks the confirm as handled and no built-in dialog is
                // shown.
                return true

            }

            /**
             * 对web的标题进行回调
             */
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        }

        //系统webview支持相关事件--------------------------------------------------------------------------

        webViewClient = object : WebViewClient() {
            // Runs when a page finishes: copies the page title into tvTitle when set, then
            // dismisses the loading dialog that initProgressView may have shown.
            @SuppressLint("SetTextI18n")
            override fun onPageFinished(view: WebView?, url: String?) {
                if (tvTitle != null) {
                    tvTitle?.text = "${view!!.title}"
                }
                super.onPageFinished(view, url)
                LoadingDialogManager.getInstance().dismissLoading()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            /**
             * SSL认证错误时取消加载，不信任无效证书
             */
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The handler is cancelled after the default handling, so a page with a
                // certificate error stops loading.
                super.onReceivedSslError(view, handler, error)
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    //加载网络异常后显示刷新简介
    fun setNoNetworkVisible(type: Boolean) {
        // The panel is looked up from the root of the hierarchy this view sits in, so that layout
        // must contain ll_not_network.
        if (type) {
            rootView.findViewById<LinearLayout>(ViewIds.ll_not_network).visibility = View.VISIBLE
        } else {
            rootView.findViewById<LinearLayout>(ViewIds.ll_not_network).visibility = View.GONE
        }
    }

    /**
     * 添加顶部加载进度条
     */
    fun initProgressView() {
        // The loading dialog is shown only when a network connection exists; onPageFinished is
        // what dismisses it.
        if(NetworkUtils.isConnected()) {
            LoadingDialogManager.getInstance().showLoading(context)
        }

        progressView = ProgressView(context)
        // Full width and 1dp tall, tinted with colorPrimary and starting empty, then added as a
        // child of this web view.
        progressView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(1f))
        progressView!!.setColor(ResourceUtils.getColor(context, R.color.colorPrimary))
        progressView!!.setProgress(0)
        this.addView(progressView)
    }
    interface WebViewCallback{

    }

    companion object
}
