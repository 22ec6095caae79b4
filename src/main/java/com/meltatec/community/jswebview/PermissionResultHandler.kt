package com.meltatec.community.jswebview

import androidx.fragment.app.FragmentActivity
import unnamed.AppSettingsOpener
import unnamed.PermissionTipsDialog
import unnamed.ToastUtils
import unnamed.PermissionResult
import io.reactivex.functions.Consumer

class PermissionResultHandler(
    private val dialog: PermissionTipsDialog,
    private val callback: (Boolean) -> Unit,
    private val activity: FragmentActivity
) : Consumer<PermissionResult> {

    /**
     * Every branch dismisses the dialog and invokes the callback once. Only result.granted reports true. When
     * neither result.granted nor result.shouldShowRationale holds, app settings open and false is reported.
     */
    override fun accept(result: PermissionResult) {
        // 申请结果
        if (result.granted) {
            // 已授权
            dialog.dismiss()
            callback.invoke(true)
        } else if (result.shouldShowRationale) {
            // 已拒绝
            ToastUtils.show("拒绝权限申请")
            dialog.dismiss()
            callback.invoke(false)
        } else {
            // 打开设置页面
            AppSettingsOpener.open(activity)
            dialog.dismiss()
            callback.invoke(false)
        }
    }
}
