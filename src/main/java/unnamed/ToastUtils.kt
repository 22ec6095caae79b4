/*
 * Shows toasts through the application context from any thread. Every other entry point turns its
 * argument (a resource id, format arguments, the long duration) into text and ends in the
 * CharSequence show, which runs the toast at once on the main thread and otherwise posts it to the
 * main looper. Without an application context nothing is shown and nothing fails.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.meltatec.community.MyApplication

/**
 * Toasts on the application context; one implementation ([show]), the other called names delegate.
 */
object ToastUtils {

    @JvmStatic
    @JvmOverloads
    fun show(text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        val context = MyApplication.appContext ?: return
        val toast = Runnable { Toast.makeText(context, text ?: "", duration).show() }
        // A Toast needs a Looper on the thread that makes it, so from a worker thread it runs
        // later on the main thread rather than at once.
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run() else Handler(Looper.getMainLooper()).post(toast)
    }

    @JvmStatic
    fun show(@StringRes resId: Int) {
        MyApplication.appContext?.let { show(it.getText(resId)) }
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) = show(text, duration)

    @JvmStatic
    fun showToast(@StringRes resId: Int) = show(resId)

    /** Formats [text] with [args] when any are given. */
    @JvmStatic
    fun showShort(text: CharSequence?, vararg args: Any?) =
        show(if (text == null || args.isEmpty()) text else String.format(text.toString(), *args))

    @JvmStatic
    fun showShort(@StringRes resId: Int, vararg args: Any?) {
        MyApplication.appContext?.let { showShort(it.getString(resId), *args) }
    }

    @JvmStatic
    fun showLong(text: CharSequence?) = show(text, Toast.LENGTH_LONG)
}
