/*
 * Shows one X5WebView page in a tab whose start address, the WAP_MY setting, loads only the first
 * time the tab is visible after its view is built. View lookups go through findCachedView, which
 * remembers each view by id until onDestroyView clears the cache. onActivityCreated installs a
 * WebViewClient that shows the no-network panel and swaps the state icon, and wires the retry
 * button and a long-press handler that offers to save images. The public methods push JavaScript
 * into the page or load a new address, and do nothing while the web view can't be found.
 */
package unnamed

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.meltatec.community.R
import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.utlis.NetworkUtils
import com.meltatec.community.view.StateButton
import com.meltatec.community.view.X5WebView
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface

class MineFragment : Fragment() {
    /**
     * True from onActivityCreated until setUserVisibleHint has loaded the start page, so that load
     * happens once per created view.
     */
    var needsInitialLoad: Boolean = false

    fun newInstance(context: AppCompatActivity): MineFragment {
        return MineFragment()
    }

    /**
     * The page function is named by the NETWORK_LISTENER setting, or listenInternet when that is
     * empty, and gets state as a quoted string; e.g. state 1 with listener onNet runs onNet("1").
     */
    fun notifyNetworkState(state: Int) {
        if (findCachedView(ViewIds.webView) != null) {
            val jsFun = SpUtils.getString(AppConfigKeys.NETWORK_LISTENER)

            if (!StringUtils.isEmpty(jsFun)) {
                val view = findCachedView(ViewIds.webView) as X5WebView
                view.evaluateJavascript(jsFun + "(" + "\"" + state + "\"" + ")",
                    NetworkStateCallback
                )
            } else {
                val view = findCachedView(ViewIds.webView) as X5WebView
                view.evaluateJavascript("listenInternet" + "(" + "\"" + state + "\"" + ")",
                    ListenInternetCallback
                )
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.needsInitialLoad = true

        val webView = findCachedView(ViewIds.webView) as X5WebView


        webView.setWebViewClient(object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // With no network when a load starts, shows the no-network panel with the
                // no-network image above the state text; only onPageFinished hides it again.
                if (!NetworkUtils.isConnected()) {
                    val llNotNetwork = findCachedView(ViewIds.ll_not_network) as LinearLayout
                    llNotNetwork.visibility = View.VISIBLE
                    (findCachedView(ViewIds.tv_state) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.image_nonet,
                        0,
                        0
                    )
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The panel is hidden only once the network is back; the safe call lets this run
                // when the panel can't be found.
                if (NetworkUtils.isConnected()) {
                    (findCachedView(ViewIds.ll_not_network) as LinearLayout?)?.let { llNotNetwork ->
                        llNotNetwork.visibility = View.GONE
                    }
                }
            }

            override fun onReceivedError(
                view: WebView?, errorCode: Int, description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Only tags crash reports with a scene id; the error itself is not shown to the
                // user.
                CrashReport.setUserSceneTag(activity, 160484)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                val errorCode = errorResponse!!.statusCode
                CrashReport.setUserSceneTag(activity, 160484)
                // A 404 only swaps the state icon to the 404 image; it does not show the
                // no-network panel.
                if (errorCode == 404) {
                    (findCachedView(ViewIds.tv_state) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.image_404,
                        0,
                        0
                    )
                }


            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                // Cancels the request on any certificate error, so that page does not load.
                handler!!.cancel()
                CrashReport.setUserSceneTag(activity, 160484)
            }
        })

        (findCachedView(ViewIds.stb_retry) as StateButton).setOnClickListener(object : View.OnClickListener {
            // Reloads the current page; the panel stays until a later load finishes with the
            // network available.
            override fun onClick(v: View?) {
                (findCachedView(ViewIds.webView) as X5WebView).reload()
            }

        })

        (findCachedView(ViewIds.webView) as X5WebView).setOnLongClickListener @SuppressLint("CheckResult") { v ->
            val webView = findCachedView(ViewIds.webView) as X5WebView
            val hitTestResult = webView.hitTestResult
            // only image hits (IMAGE_TYPE, SRC_IMAGE_ANCHOR_TYPE) offer saving
            return@setOnLongClickListener if (hitTestResult.type != WebView.HitTestResult.IMAGE_TYPE
                && hitTestResult.type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // Returning false lets default long-press handling go on for other hit types.
                false
            } else {
                // Asks for storage write permission: granted shows a confirm dialog, otherwise
                // shouldShowRationale gives a toast, and else the app settings open.
                PermissionRequester(activity!!).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission ->
                    if (permission.granted) {
                        val dialog = AlertDialog.Builder(getActivity())
                        dialog.setTitle("提示")
                        dialog.setMessage("保存图片到本地")
                        dialog.setPositiveButton("确认") { _, _ ->
                            val url = hitTestResult.extra
                            // For image hit types extra holds the image address; saving runs on a
                            // new thread, off the UI thread.
                            Thread(Runnable { ImageSaveHelper.saveImage(url) }).start()
                        }
                        // This listener does nothing, so cancel just closes the dialog.
                        dialog.setNegativeButton("取消", DismissOnClickListener)
                        dialog.create().show()
                    } else if (permission.shouldShowRationale) {
                        ToastUtils.showShort("拒绝权限申请")
                    } else {
                        AppSettingsOpener.open(getActivity())
                    }
                }
                // True consumes the long press even before the permission result arrives.
                true
            }
        }
        // The page shown first was told it is visible before needsInitialLoad was set.
        if (this.userVisibleHint) setUserVisibleHint(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before onActivityCreated needsInitialLoad is false, so calls made before a view exists
        // load nothing.
        if (this.needsInitialLoad && this.userVisibleHint) {
            (findCachedView(ViewIds.webView) as X5WebView).loadUrl(SpUtils.getString(AppConfigKeys.WAP_MY))
            this.needsInitialLoad = false
        }
    }

    /**
     * Loads myURL in place of the shown page, only while the web view can be found.
     */
    fun loadUrlAndReload(myURL: String) {
        findCachedView(ViewIds.webView)?.let {
            (findCachedView(ViewIds.webView) as X5WebView).loadUrl(myURL)
        }
    }

    /**
     * Calls the page's homePageNeedRefresh with HomeActivity's getLanguage value when non-empty,
     * then clears it with setLanguage("") so it is passed once; e.g. "en" runs
     * javascript:homePageNeedRefresh('en'). The context must be a HomeActivity for the casts.
     */
    fun refreshHomePage() {
        findCachedView(ViewIds.webView)?.let { view ->
            if ((context as HomeActivity).getLanguage() != "") {
                val view = findCachedView(ViewIds.webView) as X5WebView
                val javaScript = "javascript:homePageNeedRefresh('" + (context as HomeActivity).getLanguage() + "')"
                view.evaluateJavascript(javaScript,
                    HomeRefreshCallback
                )

                (context as HomeActivity).setLanguage("")
            } else {
                (findCachedView(ViewIds.webView) as X5WebView).evaluateJavascript("javascript:homePageNeedRefresh()",
                    HomeRefreshDefaultCallback
                )
            }
        }

    }

    /**
     * Views by id for the current fragment view; created on the first lookup and emptied in
     * onDestroyView.
     */
    var viewCache: HashMap<Int, View?>? = null
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var result: View? = viewCache!!.get(id)
        // A missing entry, or a stored null for an id not in the layout, leads to a fresh lookup;
        // with no fragment view, null comes back and nothing is stored.
        if (result == null) {
            val viewObj = view ?: return null
            result = viewObj.findViewById<View>(id)
            viewCache!!.put(id, result)
        }
        return result
    }

    fun clearCachedViews() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied so views of the destroyed layout are not handed out once a new view is created.
        clearCachedViews()
    }

    /**
     * These callbacks receive the page's JavaScript results and discard them.
     */
    object HomeRefreshDefaultCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {}
    }
    object DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    object NetworkStateCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {}
    }

    object HomeRefreshCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {}
    }

    object ListenInternetCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {}
    }

    // The names HomeActivity calls tab 2 by.
    fun refresh() = refreshHomePage()
    fun loadUrl(url: String) = loadUrlAndReload(url)
    fun setUnreadCount(state: Int) = notifyNetworkState(state)
}
