package com.meltatec.community.activity

import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.PictureModel
import unnamed.HttpsManager
import unnamed.MultipartForm
import unnamed.Observable
import unnamed.RxFunction
import unnamed.SpUtils

/**
 * 上传人脸信息 Function实现
 */
class FaceUploadFunction(private val path: String, private val part: MultipartForm.Part) : RxFunction<WebViewActivityStaticCompanionFaceuploadClosure, Observable<BaseModels<PictureModel>>> {
    override fun apply(map: WebViewActivityStaticCompanionFaceuploadClosure): Observable<BaseModels<PictureModel>> {
        map["orgId"] = SpUtils.getString("orgId")
        map["appCode"] = SpUtils.getString("appCode")
        map["memberId"] = SpUtils.getString("memberId")
        return HttpsManager.getInstance().apiService.uploadPicture(path, HttpsManager.camera, part, map)
    }
}
