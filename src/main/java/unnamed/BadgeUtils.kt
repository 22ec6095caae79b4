package unnamed

import android.content.Context
import com.igexin.sdk.PushManager

/** The number on the app's launcher icon, set through the push service that draws it. */
object BadgeUtils {
    @JvmStatic
    fun setCount(count: Int, context: Context) {
        PushManager.getInstance().setBadgeNum(context, count)
    }
}
