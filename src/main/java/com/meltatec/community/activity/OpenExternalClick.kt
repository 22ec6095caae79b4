/*
 * Handles the open button of the app-launch prompt built by ActivityWebClient. It tries to launch
 * the app URL, and if that throws it shows a second dialog that cannot be dismissed without a
 * button press. That dialog names the missing app, and its install button passes the fallback URI
 * to OpenLinkClick.
 */
package com.meltatec.community.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.meltatec.community.R
import java.util.concurrent.atomic.AtomicReference
import androidx.appcompat.app.AlertDialog

class OpenExternalClick(private val client: ActivityWebClient, private val uri: AtomicReference<Uri?>, private val name: AtomicReference<String?>, private val fallback: AtomicReference<Uri?>) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        try {
            // Reparses the URI from its string form. startActivity throws
            // ActivityNotFoundException when no installed app handles the scheme, and this catch
            // handles that along with any other exception.
            client.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri.get().toString())))
        } catch (e: Exception) {
            // Combines the "not detected" text, the app name from the first dialog and the "retry"
            // text.
            val detectApp = client.activity.resources.getString(R.string.string_not_detect) + name.get() + client.activity.resources.getString(R.string.string_client_retry)
            val errorBuilder = AlertDialog.Builder(client.activity)
            errorBuilder.setMessage(detectApp)
            errorBuilder.setCancelable(false)
            errorBuilder.setPositiveButton(
                client.activity.resources.getString(R.string.string_install),
                OpenLinkClick(client.activity, fallback)
            )
            errorBuilder.setNegativeButton(R.string.face_cancel, null)
            val errorDialog = errorBuilder.create()
            errorDialog.show()
        }
    }
}
