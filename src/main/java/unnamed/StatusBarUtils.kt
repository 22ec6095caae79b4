package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Status bar colour, icon colour and visibility of a screen's window.
 */
object StatusBarUtils {

    @JvmStatic
    fun setStatusBarColor(activity: Activity, @ColorRes colorRes: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }

    /**
     * [darkText]: dark status bar icons (for a light bar); [translucent]: the content is laid out
     * under a transparent status bar.
     */
    @JvmStatic
    fun setStatusBarLightMode(activity: Activity, darkText: Boolean, translucent: Boolean) {
        val window = activity.window
        val decorView = window.decorView
        var flags = decorView.systemUiVisibility
        flags = if (darkText) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        val layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = if (translucent) flags or layoutFlags else flags and layoutFlags.inv()
        decorView.systemUiVisibility = flags
        if (translucent) window.statusBarColor = Color.TRANSPARENT
    }

    /** Full screen: the status bar is hidden (e.g. while a video plays full screen). */
    @JvmStatic
    fun hideStatusBar(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Undoes [hideStatusBar] and sets the icon mode again. */
    @JvmStatic
    fun restoreStatusBar(activity: Activity, darkText: Boolean, translucent: Boolean) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setStatusBarLightMode(activity, darkText, translucent)
    }
}
