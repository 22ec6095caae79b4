/*
 * Receives a JavaScript evaluation result and only writes one fixed error-level log line, ignoring
 * the value.
 */
package com.meltatec.community.activity

import android.util.Log

import com.tencent.smtt.sdk.ValueCallback

object LogStringCallback : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        Log.e("222", "callbackString")
    }

}
