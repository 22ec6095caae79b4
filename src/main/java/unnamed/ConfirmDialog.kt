package unnamed

import android.app.Activity
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * A dialog with a title, a message and confirm / cancel buttons that cannot be dismissed otherwise.
 */
class ConfirmDialog {

    interface ConfirmListener {
        fun onConfirm()
        fun onCancel()
    }

    fun showDialog(
        activity: Activity, title: CharSequence?, message: CharSequence?,
        confirmText: CharSequence?, cancelText: CharSequence?, listener: ConfirmListener?
    ): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(confirmText) { _, _ -> listener?.onConfirm() }
        .setNegativeButton(cancelText) { _, _ -> listener?.onCancel() }
        .show()

    /** As [showDialog]; the links (clickable spans) in [message] can be tapped. */
    fun showSpannableDialog(
        activity: Activity, title: CharSequence?, message: CharSequence?,
        confirmText: CharSequence?, cancelText: CharSequence?, listener: ConfirmListener?
    ): AlertDialog {
        val dialog = showDialog(activity, title, message, confirmText, cancelText, listener)
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        return dialog
    }
}
