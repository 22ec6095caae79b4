/*
 * Dialog click listener that does nothing, so the dialog simply dismisses.
 */
package com.meltatec.community.activity

import android.content.DialogInterface

object NoOpDialogClick : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
