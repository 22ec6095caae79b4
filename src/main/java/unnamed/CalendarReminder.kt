package unnamed

import android.content.Context
import android.content.Intent
import android.provider.AlarmClock

/**
 * Sets an alarm in the device's clock app.
 */
object CalendarReminder {

    /** [skipUi] 1: the clock app sets the alarm without showing itself. */
    @JvmStatic
    fun setReminder(context: Context, message: String?, hour: Long, minutes: Int, skipUi: Int) {
        val intent = Intent(AlarmClock.ACTION_SET_ALARM)
            .putExtra(AlarmClock.EXTRA_MESSAGE, message)
            .putExtra(AlarmClock.EXTRA_HOUR, hour.toInt())
            .putExtra(AlarmClock.EXTRA_MINUTES, minutes)
            .putExtra(AlarmClock.EXTRA_SKIP_UI, skipUi == 1)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}
