/*
 * Hosts one X5WebView that shows a page chosen from stored settings, and lets the host activity
 * push JavaScript into that page. The public methods refreshHomePage, notifyInternetState,
 * loadHomeUrl and runJavascript look up the web view by id on every call. All of them except
 * runJavascript first check the fragment's view, so they do nothing while no view exists.
 * onActivityCreated chooses the start URL and installs a WebViewClient that shows the no-network
 * panel and swaps the state icon. It also wires the retry button and adds a long-press handler
 * that offers to save images on a background thread.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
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
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import io.reactivex.functions.Consumer

class HomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    /**
     * Returns a new fragment with no arguments set; the context parameter is not read.
     */
    fun newInstance(context: AppCompatActivity): HomeFragment {
        return HomeFragment()
    }

    /**
     * Calls the page's homePageNeedRefresh function with HomeActivity.currentUrl when that is
     * non-empty, then clears currentUrl so that URL is passed only once; otherwise calls it with
     * no argument. The fragment's context must be a HomeActivity, or the cast throws. Example:
     * currentUrl "a/b" runs javascript:homePageNeedRefresh('a/b').
     */
    fun refreshHomePage() {
        if (view?.findViewById<X5WebView>(R.id.webView) != null) {
            if ((context as HomeActivity).currentUrl != "") {
                requireView().findViewById<X5WebView>(R.id.webView)
                    .evaluateJavascript(
                        "javascript:homePageNeedRefresh('${(context as HomeActivity).currentUrl}')",
                        JsRefreshResultIgnorer
                    )
                (context as HomeActivity).currentUrl = ""
            } else {
                requireView().findViewById<X5WebView>(R.id.webView)
                    .evaluateJavascript("javascript:homePageNeedRefresh()", JsRefreshDefaultResultIgnorer)
            }
        }
    }

    /**
     * 通知页面网络变化
     */
    fun notifyInternetState(state: Int) {
        // The function name comes from the NETWORK_LISTENER setting, falling back to
        // listenInternet when that setting is empty; state is passed as a quoted string. Example:
        // state 1 with listener onNet runs onNet("1").
        if (view?.findViewById<X5WebView>(R.id.webView) != null) {
            val listener = SpUtils.getString(AppConfigKeys.NETWORK_LISTENER)
            if (!StringUtils.isEmpty(listener)) {
                requireView().findViewById<X5WebView>(R.id.webView)
                    .evaluateJavascript("$listener(\"$state\")", JsListenResultIgnorer)
            } else {
                requireView().findViewById<X5WebView>(R.id.webView)
                    .evaluateJavascript("listenInternet(\"$state\")", JsListenDefaultResultIgnorer)
            }
        }
    }

    fun loadHomeUrl(homeURL: String) {
        if (view?.findViewById<X5WebView>(R.id.webView) != null) {
            // Loads homeURL in place of the page shown.
            requireView().findViewById<X5WebView>(R.id.webView).loadUrl(homeURL)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Start URL is BASE_URL followed by PAGE_PATH when PAGE_PATH is non-empty, else WAP_HOME.
        // Example: base "X/" and path "m" give "X/m".
        val pagePath = SpUtils.getString(AppConfigKeys.PAGE_PATH)
        if (!TextUtils.isEmpty(pagePath)) {
            requireView().findViewById<X5WebView>(R.id.webView)
                .loadUrl(
                    "${SpUtils.getString(AppConfigKeys.BASE_URL)}$pagePath"
                )
        } else {
            requireView().findViewById<X5WebView>(R.id.webView)
                .loadUrl(
                    SpUtils.getString(AppConfigKeys.WAP_HOME)
                )
        }
        requireView().findViewById<X5WebView>(R.id.webView)
            .setWebViewClient(object : WebViewClient() {

                // Hides the no-network panel when a page finishes and the network is available.
                // this@HomeFragment is needed because the parameter named view shadows the
                // fragment's view, and the safe calls make this do nothing when no view exists.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    if (NetworkUtils.isConnected()) {
                        this@HomeFragment.view?.findViewById<LinearLayout>(R.id.ll_not_network)?.visibility =
                            View.GONE
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // With no network at load start, shows the no-network panel and puts the
                    // no-network image above the state text. Within this fragment, only
                    // onPageFinished hides the panel again.
                    if (!NetworkUtils.isConnected()) {
                        requireView().findViewById<LinearLayout>(R.id.ll_not_network)
                            .visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_state)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0, R.drawable.image_nonet, 0, 0
                            )
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    //设置自定义的场景id
                    CrashReport.setUserSceneTag(activity, 160484)
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    response: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, response)
                    CrashReport.setUserSceneTag(activity, 160484)

                    // A 404 only swaps the state icon to the 404 image and does not show the
                    // no-network panel; response is asserted non-null here.
                    if (response!!.statusCode == 404) {
                        requireView().findViewById<TextView>(R.id.tv_state)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0, R.drawable.image_404, 0, 0
                            )
                    }
                }

                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    super.onReceivedSslError(view, handler, error)
                    // Cancels the request on any certificate error, so that page does not load,
                    // and tags the crash report with a different scene id.
                    handler?.cancel()
                    CrashReport.setUserSceneTag(activity, 1234)
                }
            })

        requireView().findViewById<StateButton>(R.id.stb_retry)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reloads the current page; the panel stays up until a later load finishes
                    // while the network is available.
                    requireView().findViewById<X5WebView>(R.id.webView)
                        .reload()
                }
            })


        requireView().findViewById<X5WebView>(R.id.webView)
            .setOnLongClickListener(object : View.OnLongClickListener {
                @SuppressLint("CheckResult")
                override fun onLongClick(v: View): Boolean {
                    // hitTestResult describes what lay under the press. Only images and image
                    // links are handled; other types return false, so default long-press handling
                    // continues.
                    val result = requireView().findViewById<X5WebView>(R.id.webView).hitTestResult

                    var type = result.type
                    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        PermissionRequester(activity!!)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(object : Consumer<PermissionResult> {
                                override fun accept(t: PermissionResult) {
                                    // Three outcomes: t.granted shows a confirm dialog, otherwise
                                    // t.shouldShowRationale shows a toast, otherwise the settings screen is
                                    // opened.
                                    if (t.granted) {
                                        val builder = AlertDialog.Builder(activity)
                                        builder.setTitle("提示")
                                        builder.setMessage("保存图片到本地")
                                        builder.setPositiveButton("确认",
                                            object : DialogInterface.OnClickListener {
                                                override fun onClick(di: DialogInterface?, pos: Int) {
                                                    // For these hit types, extra holds the image URL;
                                                    // saving runs on a new thread, off the UI thread.
                                                    Thread(ImageSaveRunnable(result.extra)).start()
                                                }
                                            })
                                        // Cancel uses a listener that does nothing, so the dialog
                                        // just closes.
                                        builder.setNegativeButton("取消", EmptyDialogClickListener)
                                        builder.create().show()
                                    } else if (t.shouldShowRationale) {
                                        ToastUtils.show("拒绝权限申请")
                                    } else {
                                        AppSettingsOpener.open(activity)
                                    }
                                }
                            })
                        // Returns true for image presses whether or not the dialog later appears,
                        // which consumes the long press.
                        return true
                    }
                    return false
                }
            })
    }


    override fun onResume() {
        super.onResume()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    fun runJavascript(js: String) {
        // Runs js exactly as given and discards its result; requireView throws if the fragment has
        // no view.
        requireView().findViewById<X5WebView>(R.id.webView).evaluateJavascript(js, JsScriptResultIgnorer)
    }

    // The names HomeActivity (tab 1) and MessagePopManager call this fragment's jobs by.
    fun refresh() = refreshHomePage()
    fun loadUrl(url: String) = loadHomeUrl(url)
    fun setUnreadCount(state: Int) = notifyInternetState(state)
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)
    fun callJs(js: String) = runJavascript(js)
}
