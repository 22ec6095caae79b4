/*
 * Button listener with an empty body, so a click only closes the dialog.
 */
package unnamed

import android.content.DialogInterface

object EmptyDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
