/*
 * On a grant it clears AppConfig.faceCertifying and stores the upload parameters. It then requests
 * CAMERA and passes the outcome to CameraPermissionResultListener, which reads this handler's apis
 * and webModel.
 */
package com.meltatec.community.jswebview

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.community.model.WebModel
import unnamed.AppConfig
import unnamed.PermissionRequester
import unnamed.SpUtils

class CameraPermissionHandler(
    val apis: NativeApis,
    val webModel: WebModel
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            AppConfig.faceCertifying = false
            SpUtils.put("imgCount", webModel.params.imgCount)
            SpUtils.put("orgId", webModel.params.orgId)
            SpUtils.put("memberId", webModel.params.memberId)
            SpUtils.put("appCode", webModel.params.appCode)
            SpUtils.put("uploadImgUrl", webModel.params.uploadImgUrl)
            AppConfig.uploadImgUrl = webModel.params.uploadImgUrl
            // The context must be an AppCompatActivity or the cast throws; nothing is requested on
            // a denied first result.
            PermissionRequester(apis.context as AppCompatActivity).request(Manifest.permission.CAMERA)
                .subscribe(CameraPermissionResultListener(this))
        }
    }
}
