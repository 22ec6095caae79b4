/*
 * Checks the consent gate of ShowAgreementActivity through its AlertDialogs: the latest dialog's
 * message tells which prompt is up, and answer clicks a button and idles so that the next dialog
 * or screen is in place before the next check. Agreeing is remembered and hands the click2url
 * extra on to StartActivity on every later launch. Refusing leads to a second prompt from which
 * the agreement can be read again; refusing on that prompt ends the process.
 */
package com.meltatec.community.start

import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.meltatec.community.AppTest
import com.meltatec.community.R
import com.meltatec.community.activity.ShowAgreementActivity
import com.meltatec.community.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

/** Issue 7 job 1: the agreement gate at launch. */
class AgreementTest : AppTest() {

    /**
     * android.R.id.message is AlertDialog's built-in message view, so this reads whichever prompt
     * is on top.
     */
    private fun dialogText() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * getButton needs the dialog to be showing; idle then lets the listener's next dialog or
     * started screen appear.
     */
    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun agreeingGoesOnAndIsRemembered() {
        open(ShowAgreementActivity::class.java,
            Intent(app, ShowAgreementActivity::class.java).putExtra("click2url", "http://127.0.0.1/y"))
        assertEquals(app.getString(R.string.dialog_message), dialogText())
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.dialog_agreetext), toast())
        val first = shadowOf(app).nextStartedActivity
        assertEquals(StartActivity::class.java.name, first.component!!.className)
        assertEquals("http://127.0.0.1/y", first.getStringExtra("click2url"))

        // the next launch goes straight on, passing on a notification's link
        val gate = open(ShowAgreementActivity::class.java,
            Intent(app, ShowAgreementActivity::class.java).putExtra("click2url", "http://127.0.0.1/x"))
        // On the second launch the gate finishes at once with no dialog and passes on the new
        // link, which shows that consent was stored and that the extra is read on each launch.
        assertTrue(gate.isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(StartActivity::class.java.name, next.component!!.className)
        assertEquals("http://127.0.0.1/x", next.getStringExtra("click2url"))
    }

    @Test
    fun refusingTwiceEndsTheApp() {
        open(ShowAgreementActivity::class.java)
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(app.getString(R.string.dialog_notAgree), dialogText())
        answer(DialogInterface.BUTTON_POSITIVE) // reads the agreement again
        assertEquals(app.getString(R.string.dialog_message), dialogText())
        answer(DialogInterface.BUTTON_NEGATIVE)
        // Refusing the agreement again after rereading it only brings back the follow-up prompt;
        // the process stays alive until that prompt is refused too.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // Ending the process starts no further screen.
        assertNull(nextScreen())
    }
}
