package com.meltatec.community.jswebview

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.community.FaceCertification.FaceCertificateActivity
import unnamed.ApiConfig
import unnamed.PermissionHelper
import unnamed.PermissionResult
import unnamed.ResultConsumer
import unnamed.ToastUtils

class CameraPermissionResultListener(private val handler: CameraPermissionHandler) :
    ResultConsumer<PermissionResult> {
    override fun accept(e: PermissionResult) {
        if (e.granted) {
            ApiConfig.faceCallback = handler.webModel.callback
            val intent = Intent(handler.apis.context, FaceCertificateActivity::class.java)
            (handler.apis.context as AppCompatActivity).startActivityForResult(
                intent,
                777
            )

        } else if (e.denied) {
            ToastUtils.show("拒绝权限申请")
        } else {
            PermissionHelper.openAppSettings(handler.apis.context)
        }
    }
}
