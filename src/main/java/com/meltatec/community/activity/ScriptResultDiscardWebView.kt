package com.meltatec.community.activity

import com.tencent.smtt.sdk.ValueCallback

class ScriptResultDiscardWebView<T> : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }

    companion object {
        val instance = ScriptResultDiscardWebView<Any>()
    }
}
