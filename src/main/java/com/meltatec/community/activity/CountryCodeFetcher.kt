package com.meltatec.community.activity

import com.meltatec.community.networks.HashMapNull

import unnamed.ApiConfig
import unnamed.Function
import unnamed.Observable

object CountryCodeFetcher : Function<HashMapNull, Observable<String>> {
    override fun apply(hmn: HashMapNull): Observable<String> =
        ApiConfig.getInstance().apiService.getString(ApiConfig.COUNTRY_CODE)
}
