/*
 * Receives the QQ profile response requested by loginQq and parses its text with JsonUtils,
 * through a TypeToken, into a QQUserInfoModel; errors and cancellation do nothing.
 */
package com.meltatec.community.activity

import com.google.gson.reflect.TypeToken
import com.meltatec.community.model.QQUserInfoModel

import unnamed.JsonUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class QqUserInfoListener() : IUiListener {
    override fun onComplete(response: Any?) {
        val t = object : TypeToken<QQUserInfoModel>() {
        }.type
        JsonUtils.fromJson(response.toString(), t) as QQUserInfoModel
    }

    override fun onError(error: UiError) {

    }

    override fun onCancel() {
    }
}
