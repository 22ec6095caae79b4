package com.meltatec.community.activity

import com.tencent.smtt.sdk.ValueCallback

object EmptyStringCallbackJ : ValueCallback<String> {
    override fun onReceiveValue(s: String?) {

    }
}
