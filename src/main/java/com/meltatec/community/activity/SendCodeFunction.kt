/*
 * Writes the area code, phone and type "0" into each SendCodeParams map it receives, then posts
 * that map using the two URL parts and emits the server's reply.
 */
package com.meltatec.community.activity

import com.meltatec.community.model.BaseModels

import java.util.concurrent.atomic.AtomicReference

import unnamed.AppConfig
import io.reactivex.Observable
import io.reactivex.functions.Function

class SendCodeFunction(
        private val areaCode: AtomicReference<String?>,
        private val phone: AtomicReference<String?>,
        private val urlPart1: AtomicReference<String?>,
        private val urlPart2: AtomicReference<String?>) : Function<SendCodeParams, Observable<BaseModels<Any>>> {
    override fun apply(it: SendCodeParams): Observable<BaseModels<Any>> {
        // All four references are read when apply runs, so each must be set beforehand or `!!`
        // throws a NullPointerException.
        it["areaCode"] = areaCode.get()!!
        it["phone"] = phone.get()!!
        it["type"] = "0"
        return AppConfig.getInstance().apiService.postParams(urlPart1.get()!!, urlPart2.get()!!, it)
    }
}
