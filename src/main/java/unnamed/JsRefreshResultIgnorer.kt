/*
 * Discards the result of the homePageNeedRefresh call made with a URL.
 */
package unnamed

import com.tencent.smtt.sdk.ValueCallback

object JsRefreshResultIgnorer : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
