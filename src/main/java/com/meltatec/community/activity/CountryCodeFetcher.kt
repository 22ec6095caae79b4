/*
 * Supplies an RxJava Function that turns any HashMapNull into the shared API service's string
 * request.
 */
package com.meltatec.community.activity

import com.meltatec.community.networks.HashMapNull

import unnamed.AppConfig
import io.reactivex.Observable
import io.reactivex.functions.Function

object CountryCodeFetcher : Function<HashMapNull, Observable<String>> {
    /**
     * The hmn argument is ignored, so every call builds the same request for
     * AppConfig.CRY_CODE_URL.
     */
    override fun apply(hmn: HashMapNull): Observable<String> =
        AppConfig.getInstance().apiService.getString(AppConfig.CRY_CODE_URL)
}
