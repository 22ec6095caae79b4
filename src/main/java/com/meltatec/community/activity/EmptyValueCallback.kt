package com.meltatec.community.activity

import com.tencent.smtt.sdk.ValueCallback

object EmptyValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {}
}
