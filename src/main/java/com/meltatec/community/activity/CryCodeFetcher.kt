package com.meltatec.community.activity

import com.meltatec.community.networks.HashMapNull
import io.reactivex.Observable
import io.reactivex.functions.Function
import unnamed.ApiConfig

object CryCodeFetcher : Function<HashMapNull, Observable<String>> {
    override fun apply(hmn: HashMapNull): Observable<String> = ApiConfig.getInstance().apiService.fetchString(ApiConfig.CRY_CODE_URL)
}
