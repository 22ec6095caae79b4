/*
 * Rx mapping step that adds the stored orgId, appCode and memberId to the upload parameters and
 * turns them into the picture-upload request Observable, which sends the path and multipart part
 * given to the constructor.
 */
package com.meltatec.community.activity

import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.PictureModel
import unnamed.AppConfig
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.MultipartBody
import unnamed.SpUtils

/**
 * 上传人脸信息 Function实现
 */
class FaceUploadFunction(private val path: String, private val part: MultipartBody.Part) : Function<FaceUploadParams, Observable<BaseModels<PictureModel>>> {
    /**
     * Writes into the incoming map in place, replacing any entries it already has under these
     * three keys. The same path and part are sent on every apply call.
     */
    override fun apply(map: FaceUploadParams): Observable<BaseModels<PictureModel>> {
        map["orgId"] = SpUtils.getString("orgId")
        map["appCode"] = SpUtils.getString("appCode")
        map["memberId"] = SpUtils.getString("memberId")
        return AppConfig.getInstance().apiService.uploadPicture(path, AppConfig.uploadImgUrl, part, map)
    }
}
