package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's SharedPreferences (one file). Values are read back in the type asked for, whatever type
 * they were stored in, so a key written as a string and read as a number still gives its value.
 */
object SpUtils {

    private const val FILE = "app_config"

    private val prefs: SharedPreferences
        get() = AppConfig.appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    private fun value(key: String): Any? = prefs.all[key]

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, default: String = ""): String = value(key)?.toString() ?: default

    @JvmStatic
    operator fun get(key: String): String = getString(key)

    @JvmStatic
    fun get(key: String, default: String): String = getString(key, default)

    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, default: Boolean = false): Boolean =
        when (val v = value(key)) {
            is Boolean -> v
            is String -> if (v.isEmpty()) default else v.toBoolean()
            else -> default
        }

    @JvmStatic
    @JvmOverloads
    fun getInt(key: String, default: Int = 0): Int =
        when (val v = value(key)) {
            is Number -> v.toInt()
            is String -> v.toIntOrNull() ?: default
            else -> default
        }

    @JvmStatic
    @JvmOverloads
    fun getLong(key: String, default: Long = 0L): Long =
        when (val v = value(key)) {
            is Number -> v.toLong()
            is String -> v.toLongOrNull() ?: default
            else -> default
        }

    /** Stores a String, Boolean, Int, Long or Float under its own type; anything else as text. */
    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun putString(key: String, value: String?) = put(key, value)

    /** [isCommit] asks for a synchronous write; the stored value is the same, and reads see it at once either way. */
    @JvmStatic
    fun putString(key: String, value: String?, isCommit: Boolean) = put(key, value)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = put(key, value)

    @JvmStatic
    fun putInt(key: String, value: Int) = put(key, value)

    @JvmStatic
    fun putLong(key: String, value: Long) = put(key, value)

    @JvmStatic
    fun clear() {
        prefs.edit().clear().apply()
    }
}
