/*
 * Handles QQ login callbacks: on completion the response's string form is parsed into
 * QQUserInfoModel through QQUserInfoType, while error and cancel do nothing.
 */
package com.meltatec.community.activity

import com.meltatec.community.model.QQUserInfoModel
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import unnamed.JsonUtils

class QQLoginListener : IUiListener {
    override fun onComplete(response: Any?) {
        val userInfoModel = JsonUtils.fromJson(response.toString(), QQUserInfoType().type) as QQUserInfoModel
    }

    override fun onError(uiError: UiError?) {
    }

    override fun onCancel() {
    }
}
