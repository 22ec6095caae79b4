package com.meltatec.community.activity

import unnamed.AppSettingsOpener
import unnamed.QqShareHelper
import unnamed.ToastUtils
import unnamed.u50
import unnamed.ub

internal class ShareQqPermissionConsumer(
    private val menu: ShareMenuItemClickListener
) : ub<u50> {
    override fun accept(result: u50) {
        if (result.b) {
            QqShareHelper.share(
                menu.activity,
                "YOUR_QQ_APP_ID",
                menu.localPath,
                menu.title,
                menu.content,
                menu.imageUrl,
                0
            )
        } else if (result.c) {

            //拒绝了,下次还碰见提示用户需要权限
            ToastUtils.show("拒绝权限申请,照片无法正常写入")
        } else {
            //用户拒绝了一次，然后选择了不再提示
            AppSettingsOpener.open(menu.activity)

        }
    }
}
