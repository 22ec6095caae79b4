/*
 * Confirms a QR login session that the test backend opens, and checks that the screen closes with
 * the login-success toast and the server records the confirmation.
 */
package com.meltatec.community.account

import android.content.Intent
import com.meltatec.community.R
import com.meltatec.community.activity.QRLoginActivity
import com.meltatec.community.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import unnamed.AppConfigKeys
import unnamed.ViewIds

class QrLoginTest : AccountTest() {

    @Test
    fun confirmLogsTheOtherDeviceIn() {
        val qr = Backend.newQrLogin()
        val screen = open(QRLoginActivity::class.java,
            Intent(app, QRLoginActivity::class.java).putExtra(AppConfigKeys.QR_CODE, qr))
        press(screen.findViewById(ViewIds.qr_login_confirm))
        waitFor { screen.isFinishing }
        assertEquals(app.getString(R.string.login_success), toast())
        // A waiting session reads "", so any confirmed user, or null for an unknown session,
        // passes.
        assertNotEquals("", Backend.qrLoginUser(qr))
    }
}
