/*
 * Stateless ValueCallback for strings that ignores each delivered value.
 */
package com.meltatec.community.jswebview

import com.tencent.smtt.sdk.ValueCallback

object EmptyCallbackL : ValueCallback<String> {
    override fun onReceiveValue(value: String) {}
}
