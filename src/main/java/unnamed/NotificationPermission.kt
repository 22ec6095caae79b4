package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat

/** Whether the app may post notifications, and the request for it (a runtime permission from Android 13). */
object NotificationPermission {
    private const val REQUEST_CODE = 0x4e4f

    @JvmStatic
    fun isEnabled(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    @JvmStatic
    fun request(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE)
        }
    }
}
