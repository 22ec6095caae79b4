/*
 * Works as a permission-result callback. On a grant it copies the upload parameters from the web
 * model into SpUtils and AppConfig, then opens an EasyPhotos camera capture whose result goes to
 * ImageCropCallback. A denial does nothing.
 */
package com.meltatec.community.jswebview

import com.meltatec.community.activity.WebViewActivity
import com.meltatec.community.model.WebModel
import com.huantansheng.easyphotos.EasyPhotos
import unnamed.AppConfig
import unnamed.SpUtils

class AlbumLaunchHandler(val apis: NativeApis, val webModel: WebModel) :
    (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            SpUtils.put("imgCount", webModel.params.imgCount)
            SpUtils.put("orgId", webModel.params.orgId)
            SpUtils.put("memberId", webModel.params.memberId)
            SpUtils.put("appCode", webModel.params.appCode)
            SpUtils.put("uploadImgUrl", webModel.params.uploadImgUrl)
            AppConfig.uploadImgUrl = webModel.params.uploadImgUrl
            // apis.context must be a WebViewActivity, or this cast throws ClassCastException
            // before the camera opens.
            val builder = EasyPhotos.createCamera(apis.context as WebViewActivity, false)
            builder.setFileProviderAuthority("com.meltatec.android.file.provider")
            builder.start(ImageCropCallback(this))
        }
    }
}
