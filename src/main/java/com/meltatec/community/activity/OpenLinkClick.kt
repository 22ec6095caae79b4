/*
 * Install-button handler that opens the fallback URI from the shared reference with an ACTION_VIEW
 * intent, using the web activity to start it.
 */
package com.meltatec.community.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import java.util.concurrent.atomic.AtomicReference

class OpenLinkClick(private val activity: WebViewActivity, private val fallback: AtomicReference<Uri?>) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        val intent = Intent(Intent.ACTION_VIEW, fallback.get())
        activity.startActivity(intent)
    }
}
