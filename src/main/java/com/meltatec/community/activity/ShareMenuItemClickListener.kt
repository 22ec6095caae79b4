/*
 * Handles a tap in the share dialog's list according to its position: positions 0 and 1 go to
 * QqShareHelper, positions 2 and 3 go to WeChatShareHelper, and positions 3 or 4 can instead save
 * the image on a background thread. When localPath is null, positions 0 and 1 first request
 * storage permission. They then hand off to ShareQqPermissionConsumer or
 * ShareWeChatPermissionConsumer, which read this listener's public fields back. Whatever the
 * position, the page's JavaScript callback is then called with "true" if its name passes a check,
 * and the activity's shareDialog is dismissed. Both steps run at once, without waiting for any
 * permission result, share or save.
 */
package com.meltatec.community.activity

import android.Manifest
import android.view.View
import android.widget.AdapterView

import com.meltatec.community.view.X5WebView

import unnamed.QqShareHelper
import unnamed.WeChatShareHelper
import unnamed.PermissionRequester

/**
 * 点击监听
 *分享的处理方法
 */
class ShareMenuItemClickListener(
    val activity: WebViewActivity,
    val localPath: String?,
    val title: String,
    val content: String,
    val imageUrl: String,
    val webView: X5WebView,
    val callback: String
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        when (position) {
            0 -> {
                // With no local file, permission is asked first, and the consumer does the share
                // later with localPath still null.
                if (localPath == null) {
                    PermissionRequester(activity)
                        .request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        .subscribe(ShareQqPermissionConsumer(this))
                } else {
                    // Positions 0 and 1 make the same QqShareHelper call except for the last
                    // argument, 0 here and 1 there.
                    QqShareHelper.share(
                        activity,
                        "YOUR_QQ_APP_ID",
                        localPath,
                        title,
                        content,
                        imageUrl,
                        0
                    )
                }
            }
            1 -> {
                if (localPath == null) {
                    PermissionRequester(activity)
                        .request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        .subscribe(ShareWeChatPermissionConsumer(this))
                } else {
                    QqShareHelper.share(
                        activity,
                        "YOUR_QQ_APP_ID",
                        localPath,
                        title,
                        content,
                        imageUrl,
                        1
                    )
                }
            }
            2 -> {
                if (localPath == null) {
                    // Both branches make the same WeChatShareHelper call with last argument 0, so
                    // localPath does not change the result for this position.
                    WeChatShareHelper.share(
                        activity,
                        "YOUR_WECHAT_APP_ID",
                        localPath,
                        title,
                        content,
                        imageUrl,
                        0
                    )
                } else {
                    WeChatShareHelper.share(
                        activity,
                        "YOUR_WECHAT_APP_ID",
                        localPath,
                        title,
                        content,
                        imageUrl,
                        0
                    )
                }
            }
            3 -> {
                if (localPath == null) {
                    // Without a local file, position 3 saves imageUrl on a new thread instead of
                    // sharing.
                    Thread(SaveImageRunnable(this)).start()
                } else {
                    WeChatShareHelper.share(
                        activity,
                        "YOUR_WECHAT_APP_ID",
                        localPath,
                        title,
                        content,
                        imageUrl,
                        1
                    )
                }
            }
            4 -> {
                // Position 4 always saves imageUrl on a new thread, whatever localPath holds.
                Thread(SaveImageRetryRunnable(this)).start()
            }
        }
        // 回调名会拼进脚本，只接受点分隔的标识符
        if (callback.matches(Regex("""^[A-Za-z_$][\w$]*(\.[A-Za-z_$][\w$]*)*$"""))) {
            webView.evaluateJavascript("$callback(\"true\")", IgnoreScriptResult)
        }
        //关闭对话框
        val shareDialog = activity.shareDialog!!
        // shareDialog is read with !!, so a null dialog throws NullPointerException here after the
        // share or save has already begun.
        shareDialog.dismiss()
    }
}
