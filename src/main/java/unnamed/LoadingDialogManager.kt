package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * The loading dialog shown over a screen while a page or a request loads; one at a time. One left
 * over another screen (covered, finishing or gone) is put away when the next screen asks.
 */
class LoadingDialogManager private constructor() {

    private var dialog: Dialog? = null

    fun showLoading(context: Context?) {
        if (context !is Activity || context.isFinishing) return
        dialog?.ownerActivity?.takeIf { it !== context }?.let { if (!it.isDestroyed) dialog?.dismiss(); dialog = null }
        if (dialog?.isShowing == true) return
        dialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
            setOwnerActivity(context)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    fun dismissLoading() {
        val current = dialog ?: return
        dialog = null
        if (current.isShowing) current.dismiss()
    }

    companion object {
        private val INSTANCE = LoadingDialogManager()

        @JvmStatic
        fun getInstance(): LoadingDialogManager = INSTANCE
    }
}
