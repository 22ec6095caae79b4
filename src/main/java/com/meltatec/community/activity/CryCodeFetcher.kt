package com.meltatec.community.activity

import com.meltatec.community.networks.HashMapNull
import io.reactivex.Observable
import io.reactivex.functions.Function
import unnamed.AppConfig

object CryCodeFetcher : Function<HashMapNull, Observable<String>> {
    override fun apply(hmn: HashMapNull): Observable<String> = AppConfig.getInstance().apiService.fetchString(AppConfig.CRY_CODE_URL)
}
