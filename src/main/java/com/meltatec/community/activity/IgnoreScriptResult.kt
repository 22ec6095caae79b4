/*
 * Shared script-result callback that discards whatever value the evaluated JavaScript returns.
 */
package com.meltatec.community.activity

import com.tencent.smtt.sdk.ValueCallback

object IgnoreScriptResult : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {

    }
}
