/*
 * Acts on a permission result before sharing to WeChat. If granted, it shares the listener's
 * image, title, summary and link. If the user can still be asked, it shows a refusal toast.
 * Otherwise it opens the app's settings screen, since the permission can then only be granted
 * there.
 */
package com.meltatec.community.activity

import unnamed.AppSettingsOpener
import unnamed.PermissionResult
import unnamed.ToastUtils
import io.reactivex.functions.Consumer
import unnamed.WeChatShareUtils

class WxShareConsumer(private val shareListener: ShareItemClickListener) : Consumer<PermissionResult> {
    override fun accept(permissionResult: PermissionResult) {
        if (permissionResult.granted) {
            WeChatShareUtils.share(shareListener.activity, "YOUR_WECHAT_APP_ID", shareListener.imageUrl, shareListener.title, shareListener.summary, shareListener.targetUrl, 0)
        } else if (permissionResult.shouldShowRationale) {
            ToastUtils.showToast("拒绝权限申请,照片无法正常写入")
        } else {
            AppSettingsOpener.open(shareListener.activity)
        }
    }
}
