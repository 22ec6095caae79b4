/*
 * Discards the result of scripts run through runJavascript.
 */
package unnamed

import com.tencent.smtt.sdk.ValueCallback

object JsScriptResultIgnorer : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
