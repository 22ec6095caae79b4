/*
 * Singleton ValueCallback for strings whose onReceiveValue does nothing.
 */
package com.meltatec.community.jswebview

import com.tencent.smtt.sdk.ValueCallback

object EmptyCallbackWorkWebModel2AA : ValueCallback<String> {
    override fun onReceiveValue(value: String) {}
}
