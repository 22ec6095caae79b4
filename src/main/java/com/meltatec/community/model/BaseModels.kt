/*
 * Generic response envelope: the JSON key "object" fills datas, and code stays 0 unless the
 * response sets it.
 */
package com.meltatec.community.model

import com.google.gson.annotations.SerializedName

class BaseModels<T> {
    var data: List<T>? = null
    var resultData: ResultData? = null
    @SerializedName("object")
    var datas: T? = null //自适应对象泛型
    var message: String? = null
    var code = 0
    var registration_ids: List<T>? = null
}
