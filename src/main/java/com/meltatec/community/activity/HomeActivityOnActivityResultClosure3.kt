package com.meltatec.community.activity

import com.tencent.smtt.sdk.ValueCallback

object HomeActivityOnActivityResultClosure3 : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // 只创建一个空的 lambda，并不调用
        {}
    }
}
