/*
 * Handles a tap in the share dialog's option list. Position 0 shares the page as a web link
 * through WxShareHelper. Position 1 requests both storage permissions and hands the result to
 * PermissionResultConsumer, which reads this listener's fields. For any position, the listener
 * then calls the page's JavaScript callback with "true" and dismisses the activity's share dialog.
 */
package com.meltatec.community.activity

import android.Manifest
import android.view.View
import android.widget.AdapterView
import com.meltatec.community.view.X5WebView
import unnamed.WxShareHelper
import unnamed.PermissionRequester

class ShareOptionClickListener(
    val activity: WebViewActivity,
    val title: String,
    val description: String,
    val link: String,
    val imageUrl: String,
    val thumb: String,
    val shareText: String,
    val webView: X5WebView,
    val callbackName: String
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            0 -> WxShareHelper.shareWebPage(
                activity, "YOUR_WECHAT_APP_ID",
                title, description, link, imageUrl, thumb, shareText
            )

            1 -> PermissionRequester(activity)
                .request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe(PermissionResultConsumer(this))
        }
        webView.evaluateJavascript("$callbackName(\"true\")", IgnoreScriptResult)
        activity.shareDialog!!.dismiss()
    }
}
