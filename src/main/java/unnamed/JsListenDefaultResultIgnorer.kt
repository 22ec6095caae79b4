/*
 * Discards the result of the fallback listenInternet network-state call.
 */
package unnamed

import com.tencent.smtt.sdk.ValueCallback

object JsListenDefaultResultIgnorer : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
