package unnamed

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** Removes all of this app's notifications from the status bar. */
class NotificationCleaner(private val context: Context) {
    fun clear() {
        NotificationManagerCompat.from(context).cancelAll()
    }
}
