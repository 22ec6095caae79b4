package com.meltatec.community.activity

import unnamed.PermissionHelper
import unnamed.PermissionResult
import unnamed.ToastUtils
import unnamed.ValueConsumer
import unnamed.WxShareHelper

class WxShareConsumer(private val shareListener: ShareItemClickListener) : ValueConsumer<PermissionResult> {
    override fun accept(permissionResult: PermissionResult) {
        if (permissionResult.isGranted) {
            WxShareHelper.share(shareListener.activity, "YOUR_WECHAT_APP_ID", shareListener.title, shareListener.summary, shareListener.imageUrl, shareListener.targetUrl, 0)
        } else if (permissionResult.isDenied) {
            ToastUtils.showToast("拒绝权限申请,照片无法正常写入")
        } else {
            PermissionHelper.requestPermissions(shareListener.activity)
        }
    }
}
