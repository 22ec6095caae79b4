package unnamed

import android.app.Activity

/**
 * Work for a screen coming back to the front: the language chosen under SP "morelang" (possibly
 * changed on another screen) is applied to the resources before the screen updates its texts.
 */
class ResumeHelper {

    fun onResume(activity: Activity) {
        val type = when (SpUtils.getString("morelang")) {
            "english" -> 1
            "chinese" -> 2
            else -> 0
        }
        LanguageUtils.applyLanguage(activity, type)
    }

    companion object {
        @JvmStatic
        val instance = ResumeHelper()
    }
}
