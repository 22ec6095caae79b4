/*
 * Handles taps on a share dialog's list by sending the tapped row to a QQ or WeChat share helper,
 * then tells the web page and closes the dialog. Rows 0 and 1 call QqShareHelper with scene flag 0
 * or 1. When content is null, those rows first request storage permissions and pass this listener
 * to a consumer object. Rows 2 and 3 call WeChatShareUtils with flag 0 or 1.
 */
package com.meltatec.community.activity

import android.Manifest
import android.view.View
import android.widget.AdapterView
import com.meltatec.community.R
import com.meltatec.community.view.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import unnamed.PermissionRequester
import unnamed.QqShareHelper
import unnamed.WeChatShareUtils

class ShareItemClickListener(
    val activity: WebViewActivity,
    val title: String?,
    private val content: String?,
    val targetUrl: String?,
    val imageUrl: String?,
    private val callbackName: String?
): AdapterView.OnItemClickListener {
    /**
     * Read-only access to the private content for code outside this class.
     */
    val summary get() = content

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            // 无描述时先申请存储权限
            0 -> if (content == null) {
                PermissionRequester(activity).request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ).subscribe(QqShareConsumer(this))
            } else {
                QqShareHelper.share(
                    activity,
                    "YOUR_QQ_APP_ID",
                    title,
                    content,
                    targetUrl,
                    imageUrl,
                    0
                )
            }
            // With content, row 1 shares through QqShareHelper with flag 1.
            1 -> if (content == null) {
                PermissionRequester(activity).request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ).subscribe(WxShareConsumer(this))
            } else {
                QqShareHelper.share(
                    activity,
                    "YOUR_QQ_APP_ID",
                    title,
                    content,
                    targetUrl,
                    imageUrl,
                    1
                )
            }
            2 -> WeChatShareUtils.share(
                activity,
                "YOUR_WECHAT_APP_ID",
                imageUrl,
                title,
                content,
                targetUrl,
                0
            )
            3 -> WeChatShareUtils.share(
                activity,
                "YOUR_WECHAT_APP_ID",
                imageUrl,
                title,
                content,
                targetUrl,
                1
            )
        }
        // A null callbackName becomes "", which fails the pattern, so no script runs. Only
        // identifier paths are put into the script, so "app.onShare" runs app.onShare("true") but
        // "alert(1);x" is skipped.
        if (isCallbackName(callbackName ?: "")) {
            activity.findViewById<X5WebView>(R.id.webView)
                .evaluateJavascript("$callbackName(\"true\")", ValueCallback<String> { })
        }
        // Runs for every position, including unmatched ones, and throws if the activity has no
        // dialog set.
        activity.shareDialog!!.dismiss()
    }

    /**
     * Each dot-separated segment must start with a letter, underscore or $.
     */
    private fun isCallbackName(name: String): Boolean =
        name.matches(Regex("""^[A-Za-z_$][\w$]*(\.[A-Za-z_$][\w$]*)*$"""))

}
