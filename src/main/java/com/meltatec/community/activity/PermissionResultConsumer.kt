/*
 * Reacts to the storage-permission result that ShareOptionClickListener requests for its second
 * option. It reads the title, description, link and image URL from that listener and shares the
 * image through WxShareHelper when the permission is granted. Otherwise it either shows a refusal
 * toast or sends the user to the app settings.
 */
package com.meltatec.community.activity

import unnamed.AppSettingsOpener
import unnamed.ToastUtils
import unnamed.WxShareHelper
import unnamed.PermissionResult
import io.reactivex.functions.Consumer

class PermissionResultConsumer(private val shareListener: ShareOptionClickListener) : Consumer<PermissionResult> {
    /**
     * Checked in order: granted shares the image, otherwise shouldShowRationale shows a refusal toast, otherwise app
     * settings open.
     */
    override fun accept(permission: PermissionResult) {
        when {
            permission.granted -> WxShareHelper.shareImage(
                shareListener.activity,
                "YOUR_WECHAT_APP_ID",
                shareListener.title,
                shareListener.description,
                shareListener.link,
                shareListener.imageUrl,
                1
            )

            permission.shouldShowRationale -> ToastUtils.showLongToast("拒绝权限申请,照片无法正常写入")
            else -> AppSettingsOpener.openAppSettings(shareListener.activity)
        }
    }
}
