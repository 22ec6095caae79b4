package com.meltatec.community.activity

import com.tencent.smtt.sdk.ValueCallback

object EmptyStringCallbackC : ValueCallback<String> {
    override fun onReceiveValue(s: String?) {

    }
}
