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

    override fun apply(s: RefreshTokenRequest): Observable<LoginModel> {
        //判断是否是本地登录
        if (isLogin) {
            if (SpUtils[AppConfigKeys.LOGIN_TYPE] == "local") {
                s.put("grant_type", "password")
                s.put("password", SpUtils[AppConfigKeys.PASSWORD])
                s.put("username", "local:${SpUtils[AppConfigKeys.USERNAME]}")
            }
        } else {
            // 重复登录刷新token
            s.put("grant_type", "refresh_token")
            s.put("refresh_token", SpUtils[AppConfigKeys.REFRESH_TOKEN])
        }
        return AppConfig.getInstance().apiService.requestToken(lang, s)
    }
}
