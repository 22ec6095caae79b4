/*
 * Handles the CAMERA permission outcome in three ways. A grant starts FaceCertificateActivity for
 * a result. A denial that still warrants a rationale only shows a toast, and any other denial
 * opens the app settings screen.
 */
package com.meltatec.community.jswebview

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.community.FaceCertification.FaceCertificateActivity
import unnamed.AppConfig
import unnamed.AppSettingsOpener
import unnamed.PermissionResult
import io.reactivex.functions.Consumer
import unnamed.ToastUtils

class CameraPermissionResultListener(private val handler: CameraPermissionHandler) :
    Consumer<PermissionResult> {
    override fun accept(e: PermissionResult) {
        if (e.granted) {
            // The web callback is stored in AppConfig before the activity starts, so it is already
            // set when any result returns.
            AppConfig.faceCallback = handler.webModel.callback
            val intent = Intent(handler.apis.context, FaceCertificateActivity::class.java)
            (handler.apis.context as AppCompatActivity).startActivityForResult(
                intent,
                777
            )

        } else if (e.shouldShowRationale) {
            ToastUtils.show("拒绝权限申请")
        } else {
            AppSettingsOpener.openAppSettings(handler.apis.context)
        }
    }
}
