/*
 * Turns an empty token request into a token call: apply fills the request's parameters from values
 * saved in SpUtils, picking the fields by isLogin, then sends them with the language code through
 * the app's api service and returns that Observable.
 */
package com.meltatec.community.utlis

import com.meltatec.community.model.LoginModel
import unnamed.AppConfig
import unnamed.AppConfigKeys
import io.reactivex.Observable
import io.reactivex.functions.Function
import unnamed.SpUtils

/**
 * @description：刷新token
 */
class RefreshTokenMapper(private val isLogin: Boolean, private val lang: String) :
    Function<RefreshTokenRequest, Observable<LoginModel>> {

    override fun apply(params: RefreshTokenRequest): Observable<LoginModel> {
        //判断是否是本地登录
        if (isLogin) {
            // When isLogin is true but the saved login type is not "local", no parameters are
            // added and the request goes out empty.
            if (SpUtils[AppConfigKeys.LOGIN_TYPE] == "local") {
                params.put("grant_type", "password")
                params.put("password", SpUtils[AppConfigKeys.PASSWORD])
                params.put("username", "local:${SpUtils[AppConfigKeys.USERNAME]}")
            }
        } else {
            // 重复登录刷新token
            params.put("grant_type", "refresh_token")
            params.put("refresh_token", SpUtils[AppConfigKeys.REFRESH_TOKEN])
        }
        return AppConfig.getInstance().apiService.requestToken(lang, params)
    }
}
