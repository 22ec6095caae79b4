package com.meltatec.community.activity

import com.google.gson.reflect.TypeToken
import com.meltatec.community.model.QQUserInfoModel

import unnamed.JsonUtils
import unnamed.eq
import unnamed.uo0

class QqUserInfoListener() : eq {
    override fun b(response: Any?) {
        val t = object : TypeToken<QQUserInfoModel>() {
        }.type
        JsonUtils.fromJson(response.toString(), t) as QQUserInfoModel
    }

    override fun a(error: uo0) {

    }

    override fun onCancel() {
    }
}
