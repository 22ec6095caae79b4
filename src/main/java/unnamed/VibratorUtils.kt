package unnamed

import android.content.Context
import android.os.Vibrator

/** A short vibration. */
object VibratorUtils {

    /** [repeat] as Vibrator.vibrate takes it: -1 plays the pattern once. */
    @JvmStatic
    fun vibrate(context: Context, repeat: Int) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        @Suppress("DEPRECATION")
        vibrator.vibrate(longArrayOf(0, 400), repeat)
    }
}
