/*
 * Starts screens, copying a bundle's extras into the intent when one is given; startActivity takes
 * any context, while startForResult needs an activity and adds the extras to the caller's own
 * intent.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Starts screens, with an optional bundle of extras.
 */
object ActivityJumper {

    @JvmStatic
    @JvmOverloads
    fun startActivity(context: Context, cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(context, cls)
        if (bundle != null) intent.putExtras(bundle)
        // Android needs a new task when the start comes from a context that is not an activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun startForResult(activity: Activity, intent: Intent, requestCode: Int, bundle: Bundle?) {
        if (bundle != null) intent.putExtras(bundle)
        activity.startActivityForResult(intent, requestCode)
    }
}
