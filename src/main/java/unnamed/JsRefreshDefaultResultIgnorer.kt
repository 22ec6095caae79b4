/*
 * Discards the result of the homePageNeedRefresh call made without an argument.
 */
package unnamed

import com.tencent.smtt.sdk.ValueCallback

object JsRefreshDefaultResultIgnorer : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
