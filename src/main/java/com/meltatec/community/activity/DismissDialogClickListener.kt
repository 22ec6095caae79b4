/*
 * Click listener that dismisses its given dialog, whatever view was clicked.
 */
package com.meltatec.community.activity

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
