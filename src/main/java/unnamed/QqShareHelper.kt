/*
 * Builds one share request per call and sends it to QQ or QZone through a Tencent instance for the
 * given app id; every outcome goes to the one shared listener, which only logs it.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/** Shares a web page to QQ ([mode] 0) or to QZone ([mode] 1) through the QQ open SDK. */
object QqShareHelper {
    private const val TAG = "QqShareHelper"

    @JvmStatic
    fun share(activity: Activity, appId: String, title: String?, summary: String?, targetUrl: String?, imageUrl: String?, mode: Int) {
        val tencent = Tencent.createInstance(appId, activity)
        val params = Bundle()
        params.putString("title", title)
        params.putString("summary", summary)
        params.putString("targetUrl", targetUrl)
        // Mode 1 goes to QZone, which takes its image as a list, so a null image URL becomes one
        // empty entry; any other mode value shares to QQ with a single image URL.
        if (mode == 1) {
            params.putStringArrayList("imageUrl", arrayListOf(imageUrl ?: ""))
            tencent.shareToQzone(activity, params, listener)
        } else {
            params.putString("imageUrl", imageUrl)
            tencent.shareToQQ(activity, params, listener)
        }
    }

    /**
     * Shared by every call, so no result ever reaches the caller.
     */
    private val listener = object : IUiListener {
        override fun onComplete(response: Any?) {
            Log.i(TAG, "shared: $response")
        }

        override fun onError(error: UiError) {
            Log.e(TAG, "share failed: $error")
        }

        override fun onCancel() {
            Log.i(TAG, "share cancelled")
        }
    }
}
