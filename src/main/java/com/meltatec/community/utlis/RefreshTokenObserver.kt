/*
 * Handles a refresh-token answer. On success both new tokens are written to SP before the callback
 * hears of it, and the callback must be non-null whenever it is called.
 */
package com.meltatec.community.utlis

import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.LoginModel
import unnamed.AppConfigKeys
import io.reactivex.disposables.CompositeDisposable
import unnamed.JsonUtils
import unnamed.SpUtils

/**
 * @description：刷新token请求的结果处理
 */
class RefreshTokenObserver(
    private val callback: RequestWorksUtils.ResultCallback<LoginModel>?,
    compositeDisposable: CompositeDisposable
) : BaseObserver<LoginModel>(compositeDisposable
) {
    override fun onSuccess(data: LoginModel) {
        SpUtils.put(AppConfigKeys.REFRESH_TOKEN, data.refresh_token)
        SpUtils.put(AppConfigKeys.ACCESS_TOKEN, data.access_token)
        callback!!.onSuccess(data)
    }

    override fun onErrorMessage(error: String?) {
        // Only a JSON error body whose "error" is "invalid_grant" reaches the callback; any other
        // body, or one that fails to parse, ends here with no call.
        val jsonObject = runCatching { JsonUtils.toJsonObject(error) }.getOrNull()
        val code = jsonObject?.optString("error")
        if (code == "invalid_grant") {
            callback!!.onError(error)
        }
    }
}
