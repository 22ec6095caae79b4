/*
 * Click listener that closes the dialog passed to its constructor.
 */
package com.meltatec.community.activity

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        this.dialog.dismiss()
    }
}
