package unnamed

import android.util.Log

/**
 * Debug log lines, written only while [DebugConfig] is in debug mode.
 */
object LogUtils {

    private const val TAG = "community"

    @JvmStatic
    fun log(message: String?) {
        if (DebugConfig.isDebug) Log.d(TAG, message ?: "null")
    }
}
