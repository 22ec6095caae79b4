package com.meltatec.community.activity

import com.tencent.smtt.sdk.ValueCallback

class TaskScriptDiscardB<T> : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        //接收到时候可以进行逻辑的处理操作
    }

    companion object {
        val instance = TaskScriptDiscardB<Any>()
    }
}
