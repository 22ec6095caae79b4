/*
 * Hosts a WebView that loads a message page URL read from stored preferences, shows a no-network
 * panel with a state image when loading goes wrong, and lets users long-press images to save them.
 * `urlLoadPending` is set in onActivityCreated and consumed by setUserVisibleHint, so the URL
 * loads once and only after the view exists and the fragment is visible. The host activity drives
 * the page through public methods that run JavaScript. These cover refresh, network state and a
 * last-view hand-off.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.meltatec.community.R
import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.utlis.NetworkUtils
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment: Fragment() {


    // The JavaScript result is discarded; the fragment's view must exist, since `webView` is
    // looked up from it.
    fun runScript(script: String) {
        webView.evaluateJavascript(script, { })
    }

    // Stays true from onActivityCreated until the first visible setUserVisibleHint call loads the
    // URL.
    @JvmField
    var urlLoadPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setUserVisibleHint loads the URL once both hold; the page shown first was told it is
        // visible before this, so the end of this method loads it.
        urlLoadPending = true


        // The no-network panel is shown when a page starts loading offline and hidden when a page
        // finishes loading while online.
        webView.setWebViewClient(object : WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (NetworkUtils.isConnected()) {
                    if (ll_not_network != null) {
                        ll_not_network.visibility = View.GONE
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (!NetworkUtils.isConnected()) {
                    ll_not_network.visibility = View.VISIBLE
                    tv_state.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0)
                }
            }

            override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Each load failure, whether a network, HTTP or SSL error, tags Bugly crash
                // reports with the same user scene.
                CrashReport.setUserSceneTag(activity, 160484)
            }

            override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                CrashReport.setUserSceneTag(activity, 160484)
                // Only a 404 swaps the state image; other HTTP errors only set the crash-report
                // tag.
                if (errorResponse!!.statusCode == 404) {
                    tv_state.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
                }
            }
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                // Cancelling refuses to continue the load on any SSL error.
                handler!!.cancel()
                CrashReport.setUserSceneTag(activity, 160484)
            }

        })
        stb_retry.setOnClickListener (object : View.OnClickListener {
            override fun onClick(view: View?) {

                    // The reload runs onPageStarted again, which re-checks connectivity and shows
                    // the panel if still offline.
                    webView.reload()

            }
        })


        webView.setOnLongClickListener(object : View.OnLongClickListener {
            @SuppressLint("CheckResult")
            override fun onLongClick(view: View): Boolean {
                // For image hit types, `extra` holds the image URL that is later passed to the
                // saver.
                val result = webView.hitTestResult
                // 5 为图片，8 为带链接的图片
                if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                {
                    val requester = activity?.let { PermissionRequester(it) }
                    // Saving needs write-storage permission, and the dialog appears only after it
                    // is granted.
                    requester!!.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { t ->
                        if (t.granted) {
                            val dialogBuilder = AlertDialog.Builder(activity)
                            dialogBuilder.setTitle("提示")//文字
                            dialogBuilder.setMessage("保存图片到本地")//提示消息
                            dialogBuilder.setPositiveButton("确认") { _, _ ->
                                val picUrl = result.extra
                                // `run` is Kotlin's scope function here, so `start` runs the save
                                // on a new background thread, not the UI thread.
                                Thread {
                                    ImageSaveHelper.saveImage(picUrl)
                                }.run { this.start() }
                            }
                            dialogBuilder.setNegativeButton("取消") { _, _ ->

                            }
                            dialogBuilder.create().show()
                        } else if (t.shouldShowRationale) {
                            ToastUtils.show("拒绝权限申请")
                        } else {
                            AppSettingsOpener.open(activity)
                        }
                    }
                    // Returning true consumes the long press for images, while false leaves other
                    // elements to the default handling.
                    return true
                }
                return false
            }
        })
        if (userVisibleHint) setUserVisibleHint(true)
    }





    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    fun refreshHomePage() {
        if (webView != null) {
            // The context is cast to HomeActivity. A pending URL "x" produces
            // homePageNeedRefresh('x') and is then cleared, so it is passed only once.
            if ((context as HomeActivity).currentUrl != "") {
                webView.evaluateJavascript("javascript:homePageNeedRefresh('" + (context as HomeActivity).currentUrl + "')", { })
                (context as HomeActivity).currentUrl = ""
            } else {
                webView.evaluateJavascript("javascript:homePageNeedRefresh()", { })
            }

        }
    }

    override fun onResume() {
        super.onResume()

        // The flag is a one-shot signal, and it is reset so passPramToLastView runs once per
        // setting.
        if (AppConfig.lastViewFlag == 1) {
            webView.evaluateJavascript("passPramToLastView()", { })
            AppConfig.lastViewFlag = 0
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // The flag is cleared even when no URL is stored, so later visibility changes never retry
        // the load.
        if (urlLoadPending == true && userVisibleHint == true) {
            if (SpUtils.getString(AppConfigKeys.MESSAGE_URL) != null) {
                webView.loadUrl(SpUtils.getString(AppConfigKeys.MESSAGE_URL))
            }
            urlLoadPending = false
        }
    }

    //通知网页当前网络状态
    fun notifyNetworkState(state: Int) {
        if (webView != null) {
            // A stored callback name overrides the default listenInternet. For state 1 the page
            // runs callback("1"), with the state passed as a string.
            val callbackFunc = SpUtils.getString(AppConfigKeys.NETWORK_CALLBACK)
            if (!StringUtils.isEmpty(callbackFunc)) {
                webView!!.evaluateJavascript("$callbackFunc(\"" + state + "\")", { })
            } else {
                webView!!.evaluateJavascript("listenInternet(\"" + state + "\")", { })
            }

        }
    }

    fun loadMessageUrl(messageURL: String) {
        if (webView != null) {
            webView.loadUrl(messageURL)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    // Ignores `context` and returns a fresh fragment; being an instance method, it needs an
    // existing instance to call.
    fun newInstance(context: AppCompatActivity): MessageFragment {
        return MessageFragment()
    }

}
