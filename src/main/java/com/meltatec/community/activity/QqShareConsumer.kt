/*
 * Acts on a permission result before sharing to QQ. If granted, it shares the listener's title,
 * summary, link and image. If the user can still be asked, it shows a refusal toast. Otherwise it
 * opens the app's settings screen, the only place the permission can then be granted.
 */
package com.meltatec.community.activity

import unnamed.AppSettingsOpener
import unnamed.PermissionResult
import unnamed.QqShareHelper
import unnamed.ToastUtils
import io.reactivex.functions.Consumer

class QqShareConsumer(private val shareListener: ShareItemClickListener) : Consumer<PermissionResult> {
    override fun accept(permissionResult: PermissionResult) {
        if (permissionResult.granted) {
            QqShareHelper.share(shareListener.activity, "YOUR_QQ_APP_ID", shareListener.title, shareListener.summary, shareListener.targetUrl, shareListener.imageUrl, 0)
        } else if (permissionResult.shouldShowRationale) {
            ToastUtils.showToast("拒绝权限申请,照片无法正常写入")
        } else {
            AppSettingsOpener.open(shareListener.activity)
        }
    }
}
