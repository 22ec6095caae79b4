/*
 * Shows a web page in an X5WebView, loading the URL from the intent extra "webUrl" after
 * StringUtils.sanitize, with a title bar filled from the page. The WebViewClient set here updates
 * the title after each finished page, shows an offline panel when a load starts without a
 * connection, and swaps the state image on a 404. The hardware back key always leads to
 * LoginActivity. The iv_back control leads there only once the web history is exhausted. stb_retry
 * reloads the current page.
 */
package com.meltatec.community.activity

import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.utlis.NetworkUtils
import com.meltatec.community.view.CrowView
import com.meltatec.community.view.StateButton
import com.meltatec.community.view.X5WebView
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import unnamed.ActivityJumper
import unnamed.StringUtils

class SelectOrganizationActivity : BaseActivity(), X5WebView.WebViewCallback {

    /**
     * Holds the sanitized start URL; it is set once in initData and not read again in this class.
     */
    private var url: String = ""

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so the default back handling that would finish
        // this activity does not run. LoginActivity is started instead, even when the web view has
        // history, unlike the on-screen back control.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityJumper.startActivity(this,LoginActivity::class.java)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initData() {
        findViewById<X5WebView>(R.id.webView).setCallBack(this)
        findViewById<X5WebView>(R.id.webView).setTvTitle(findViewById(R.id.tv_title))
        findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        // The extras bundle must be present: without it this line throws before any page loads.
        url = StringUtils.sanitize(intent.extras!!.getString("webUrl"))
        findViewById<X5WebView>(R.id.webView).loadUrl(url)
        findViewById<CrowView>(R.id.iv_back).setOnItemSelectListener(object :
            CrowView.OnItemSelectListener {
            override fun onItemSelect() {
                if (findViewById<X5WebView>(R.id.webView).canGoBack()) {
                    findViewById<X5WebView>(R.id.webView).goBack()
                } else {
                    ActivityJumper.startActivity(this@SelectOrganizationActivity,LoginActivity::class.java)
                }
            }
        })
        findViewById<X5WebView>(R.id.webView).webViewClient = (object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The title is taken from the page only when it does not contain the page URL and
                // does not start with "http". Any title starting with "http" or containing
                // "meltatec." is then cleared, so a blank title is shown instead of an address.
                if (!view!!.title.contains(view.url)) {
                    if (!(view.title.toLowerCase().startsWith("http"))) {
                        findViewById<TextView>(R.id.tv_title).text = view.title
                    }
                }
                if (findViewById<TextView>(R.id.tv_title).text.startsWith("http") ||
                    findViewById<TextView>(R.id.tv_title).text.contains("meltatec.")
                ) {
                    findViewById<TextView>(R.id.tv_title).text = ""
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The panel is hidden again on the next page start once connected, so a successful
                // retry clears it.
                if (NetworkUtils.isConnected()) {
                    findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.image_nonet,
                        0,
                        0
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
                // Non-HTTP load errors only print their code; the offline panel and state image
                // are left as they were.
                println("errorCode = $errorCode")
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only status 404 changes the image, and it does not make ll_not_network visible;
                // other status codes change nothing here.
                if (errorResponse!!.statusCode == 404) {
                    findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.image_404,
                        0,
                        0
                    )
                }
            }
        })
        findViewById<StateButton>(R.id.stb_retry).setOnClickListener {
            // Reloading restarts the current page, so onPageStarted checks the connection again.
            findViewById<X5WebView>(R.id.webView).reload()
        }
    }

    override fun initView() {

    }

    override fun getLayoutId(): Int = R.layout.activity_select_organization


}
