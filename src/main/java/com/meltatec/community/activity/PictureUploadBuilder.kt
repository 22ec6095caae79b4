package com.meltatec.community.activity

import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.PictureModel
import unnamed.HttpsManager
import unnamed.SpUtils
import unnamed.c00
import unnamed.ky
import unnamed.tl

class PictureUploadBuilder(private val name: String, private val part: ky.c) :
    tl<FaceUploadParams, c00<BaseModels<PictureModel>>> {

    /**
     * Adds orgId, appCode and memberId from SpUtils into the caller's map before uploading, so the
     * passed map itself is changed.
     */
    override fun apply(paramsMap: FaceUploadParams): c00<BaseModels<PictureModel>> {
        paramsMap.put("orgId", SpUtils.getString("orgId"))
        paramsMap.put("appCode", SpUtils.getString("appCode"))
        paramsMap.put("memberId", SpUtils.getString("memberId"))

        return HttpsManager.getInstance().apiService.uploadPicture(name, HttpsManager.camera, part, paramsMap)
    }
}
