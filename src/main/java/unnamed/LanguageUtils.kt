package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * The app language. The user's choice is stored under SP "morelang": "system", "english" or
 * "chinese" (types 0, 1, 2); "system" follows the device.
 */
object LanguageUtils {

    private const val KEY = "morelang"

    private fun localeOf(configuration: Configuration): Locale = configuration.locales[0]

    /** The device language, e.g. "zh_CN" or "en_US". */
    @JvmStatic
    fun getSystemLanguage(context: Context?): String = localeOf(Resources.getSystem().configuration).toString()

    /** The language the app's resources use now. */
    @JvmStatic
    fun getLanguage(context: Context?): String =
        if (context == null) getSystemLanguage(null) else localeOf(context.resources.configuration).toString()

    private fun nameOf(type: Int): String = when (type) {
        1 -> "english"
        2 -> "chinese"
        else -> "system"
    }

    private fun localeOf(type: Int): Locale = when (type) {
        1 -> Locale.ENGLISH
        2 -> Locale.SIMPLIFIED_CHINESE
        else -> localeOf(Resources.getSystem().configuration)
    }

    /** Whether the stored choice already is [type]. */
    @JvmStatic
    fun isLanguageApplied(context: Context, type: Int): Boolean =
        SpUtils.getString(KEY).ifEmpty { "system" } == nameOf(type)

    @JvmStatic
    fun saveLanguage(context: Context, type: Int) {
        SpUtils.putString(KEY, nameOf(type))
    }

    /** Switches the resources of [context] and of the application to the language of [type]. */
    @JvmStatic
    fun applyLanguage(context: Context, type: Int) {
        val locale = localeOf(type)
        Locale.setDefault(locale)
        for (resources in setOf(context.resources, context.applicationContext.resources)) {
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    /** Rebuilds the screen so that it shows the new language. */
    @JvmStatic
    fun restart(activity: Activity) {
        activity.recreate()
    }
}
