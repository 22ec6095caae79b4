package com.meltatec.community.activity

import com.tencent.smtt.sdk.ValueCallback

object EmptyStringCallbackK : ValueCallback<String> {
    override fun onReceiveValue(s: String?) {

    }
}
