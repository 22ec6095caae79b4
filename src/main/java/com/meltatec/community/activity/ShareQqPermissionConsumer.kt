/*
 * Receives the storage permission result requested for share menu position 0 and, if granted,
 * shares through QqShareHelper with the listener's fields and last argument 0. A denial that still
 * allows a rationale only shows a toast, while a permanent denial opens the app settings through
 * AppSettingsOpener.
 */
package com.meltatec.community.activity

import unnamed.AppSettingsOpener
import unnamed.QqShareHelper
import unnamed.ToastUtils
import unnamed.PermissionResult
import io.reactivex.functions.Consumer

internal class ShareQqPermissionConsumer(
    private val menu: ShareMenuItemClickListener
) : Consumer<PermissionResult> {
    override fun accept(result: PermissionResult) {
        if (result.granted) {
            // localPath is null here, because the listener asks for permission only in that case.
            QqShareHelper.share(
                menu.activity,
                "YOUR_QQ_APP_ID",
                menu.localPath,
                menu.title,
                menu.content,
                menu.imageUrl,
                0
            )
        } else if (result.shouldShowRationale) {

            //拒绝了,下次还碰见提示用户需要权限
            ToastUtils.show("拒绝权限申请,照片无法正常写入")
        } else {
            //用户拒绝了一次，然后选择了不再提示
            AppSettingsOpener.open(menu.activity)

        }
    }
}
