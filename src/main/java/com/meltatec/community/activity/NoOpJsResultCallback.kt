package com.meltatec.community.activity

import com.tencent.smtt.sdk.ValueCallback

/**
 * Passed to evaluateJavascript by ShareOptionClickListener; the script result is ignored.
 */
object NoOpJsResultCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) { }
}
