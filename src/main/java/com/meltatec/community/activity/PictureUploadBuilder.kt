/*
 * RxJava mapping step that turns a FaceUploadParams map into the picture-upload request. It writes
 * orgId, appCode and memberId from SpUtils into the incoming map itself, then calls uploadPicture
 * with the name and multipart part given at construction.
 */
package com.meltatec.community.activity

import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.PictureModel
import unnamed.AppConfig
import unnamed.SpUtils
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.MultipartBody

class PictureUploadBuilder(private val name: String, private val part: MultipartBody.Part) :
    Function<FaceUploadParams, Observable<BaseModels<PictureModel>>> {

    override fun apply(paramsMap: FaceUploadParams): Observable<BaseModels<PictureModel>> {
        paramsMap.put("orgId", SpUtils.getString("orgId"))
        paramsMap.put("appCode", SpUtils.getString("appCode"))
        paramsMap.put("memberId", SpUtils.getString("memberId"))

        return AppConfig.getInstance().apiService.uploadPicture(name, AppConfig.uploadImgUrl, part, paramsMap)
    }
}
