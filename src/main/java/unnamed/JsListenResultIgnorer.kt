/*
 * Discards the result of calling the network listener function read from settings.
 */
package unnamed

import com.tencent.smtt.sdk.ValueCallback

object JsListenResultIgnorer : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
