package com.meltatec.community.activity

import unnamed.AppConfig
import unnamed.c00
import unnamed.tl

import com.meltatec.community.model.LoginModel

class LoginRequestMapper(private val password: String,private val username: String,private val domainAlias: String,private val lang: String) :
    tl<LoginParams, c00<LoginModel>> {

    override fun apply(it: LoginParams): c00<LoginModel> {
        it.put("grant_type", "password")
        it.put("password", password)
        it.put("username", username)
        it.put("admin", domainAlias)
        return AppConfig.getClient().api.getToken(lang, it)
    }
}
