package com.meltatec.community.activity

import unnamed.AppSettingsOpener
import unnamed.ToastUtils
import unnamed.WxShareHelper
import unnamed.u50
import unnamed.ub

class PermissionResultConsumer(private val shareListener: ShareOptionClickListener) : ub<u50> {
    /**
     * Checked in order: b shares the image, otherwise c shows a refusal toast, otherwise app
     * settings open.
     */
    override fun accept(permission: u50) {
        when {
            permission.b -> WxShareHelper.shareImage(
                shareListener.activity,
                "YOUR_WECHAT_APP_ID",
                shareListener.title,
                shareListener.description,
                shareListener.link,
                shareListener.imageUrl,
                1
            )

            permission.c -> ToastUtils.showLongToast("拒绝权限申请,照片无法正常写入")
            else -> AppSettingsOpener.openAppSettings(shareListener.activity)
        }
    }
}
