/*
 * Builds the login token request. It writes the password grant fields into the LoginParams map it
 * receives, then returns the API's token Observable for the given language.
 */
package com.meltatec.community.activity

import unnamed.AppConfig
import io.reactivex.Observable
import io.reactivex.functions.Function

import com.meltatec.community.model.LoginModel

class LoginRequestMapper(private val password: String,private val username: String,private val domainAlias: String,private val lang: String) :
    Function<LoginParams, Observable<LoginModel>> {

    override fun apply(it: LoginParams): Observable<LoginModel> {
        it.put("grant_type", "password")
        it.put("password", password)
        it.put("username", username)
        it.put("admin", domainAlias)
        return AppConfig.getInstance().apiService.getToken(lang, it)
    }
}
