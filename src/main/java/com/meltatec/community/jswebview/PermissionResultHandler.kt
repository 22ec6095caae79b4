package com.meltatec.community.jswebview

import androidx.fragment.app.FragmentActivity
import unnamed.AppSettingsOpener
import unnamed.PermissionTipsDialog
import unnamed.ToastUtils
import unnamed.u50
import unnamed.ub

class PermissionResultHandler<T>(
    private val dialog: PermissionTipsDialog,
    private val callback: (Boolean) -> Unit,
    private val activity: FragmentActivity
) : ub<u50> {

    /**
     * Every branch dismisses the dialog and invokes the callback once. Only t.b reports true. When
     * neither t.b nor t.c holds, app settings open and false is reported.
     */
    override fun accept(t: u50) {
        // 申请结果
        if (t.b) {
            // 已授权
            dialog.dismiss()
            callback.invoke(true)
        } else if (t.c) {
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
