/*
 * Puts one floating button over other apps through the WindowManager and takes it away again. show
 * adds the view and keeps both the view and the manager; dismiss removes the view with that same
 * manager and clears both, so a later show can add a new button.
 */
package unnamed

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

/**
 * A small floating button over other apps (needs the "display over other apps" permission). A tap
 * on it is reported to the [OnWindowListener].
 */
class FloatWindowManager private constructor() {

    interface OnWindowListener {
        fun onWindowEvent()
    }

    private var view: ImageView? = null
    private var windowManager: WindowManager? = null

    fun show(context: Context, listener: OnWindowListener) {
        if (view != null) return
        // Without the overlay permission on Android 6.0 and later, nothing is shown and the caller
        // is not told.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) return
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Windows over other apps use TYPE_APPLICATION_OVERLAY on Android 8.0 and later,
        // TYPE_PHONE before.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        }
        // 56 dp in pixels, e.g. density 2.0 gives a 112 by 112 pixel button.
        val size = (56 * context.resources.displayMetrics.density).toInt()
        val params = WindowManager.LayoutParams(size, size, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        val button = ImageView(context)
        button.setImageResource(context.applicationInfo.icon)
        button.setOnClickListener { listener.onWindowEvent() }
        manager.addView(button, params)
        view = button
        windowManager = manager
    }

    fun dismiss() {
        // Does nothing when no button is shown, so it may be called at any time.
        view?.let { windowManager?.removeView(it) }
        view = null
        windowManager = null
    }

    companion object {
        private val instance = FloatWindowManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
