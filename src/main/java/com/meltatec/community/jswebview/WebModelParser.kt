/*
 * Rx mapping step that parses a JSON string into a WebModel and logs it. It also overwrites the
 * shared WebModel.paramsString with the raw input, so that field holds only the last string
 * parsed.
 */
package com.meltatec.community.jswebview

import android.util.Log
import com.meltatec.community.model.WebModel
import unnamed.JsonUtils
import io.reactivex.functions.Function

object WebModelParser : Function<String, WebModel> {
    override fun apply(s: String): WebModel {
        val webModel = JsonUtils.fromJson<WebModel>(s, WebModel::class.java)
        WebModel.paramsString = s
        Log.e("https", s)
        return webModel
    }
}
