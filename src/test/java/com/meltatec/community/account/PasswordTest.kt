/*
 * Covers three ways to change the password of the seeded account. They are a reset by SMS from the
 * logged-out screen, a change by SMS with the phone passed in as an extra, and a new password
 * typed twice while logged in. Each test then asks the server's login check whether the new
 * password works and whether the old one, abc123456, is refused.
 */
package com.meltatec.community.account

import android.content.Intent
import com.meltatec.community.R
import com.meltatec.community.activity.ChangeNewPasswordActivity
import com.meltatec.community.activity.ChangePasswordActivity
import com.meltatec.community.activity.LoginActivity
import com.meltatec.community.activity.ResetPasswordActivity
import kotlinx.android.synthetic.main.activity_change_new_password.*
import kotlinx.android.synthetic.main.activity_reset_or_change_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.AppConfigKeys
import unnamed.SpUtils

class PasswordTest : AccountTest() {
    /**
     * The name as the server's login check takes it: the login type, the phone and the area code
     * joined by colons.
     */
    private val user = "local:13800000000:86"

    @Test
    fun resetBySmsRefusesAWeakPasswordAndAWrongCode() {
        val reset = open(ResetPasswordActivity::class.java)
        type(reset.et_phone, "13800000000")
        press(reset.stb_send_sms)
        solveCaptcha()
        val code = smsCode("13800000000")
        type(reset.et_sms_code, wrong(code))
        // A password of letters only is refused on the screen itself, so the toast is read at once
        // without waiting.
        type(reset.et_set_new_password, "abcdefgh")
        press(reset.stb_login)
        assertEquals(app.getString(R.string.login_toast_new_password), toast())
        type(reset.et_set_new_password, "newpass1")
        press(reset.stb_login)
        // The wrong code gets past the screen and is caught only by the server, hence the wait.
        waitFor { toast() == "wrong verification code" }
        type(reset.et_sms_code, code)
        press(reset.stb_login)
        // Finishing the screen is the sign of success here; the login checks below confirm it on
        // the server.
        waitFor { reset.isFinishing }
        assertTrue(accepts(user, "newpass1"))
        assertFalse(accepts(user, "abc123456"))
    }

    @Test
    fun changeBySmsThenTheLoginScreenForgetsTheSavedPassword() {
        // Saved credentials that the login screen is expected to drop once the password has
        // changed by SMS.
        SpUtils.put(AppConfigKeys.LOCAL_LOGIN_NAME, "13800000000:86")
        SpUtils.put(AppConfigKeys.LOCAL_PASSWORD, "abc123456")
        val change = open(ChangePasswordActivity::class.java,
            Intent(app, ChangePasswordActivity::class.java).putExtra("phone", "13800000000"))
        // This flow sends the SMS without the captcha step, unlike the reset and register flows.
        press(change.stb_send_sms)
        type(change.et_sms_code, smsCode("13800000000"))
        type(change.et_set_new_password, "newpass2")
        press(change.stb_login)
        waitFor { change.isFinishing }
        assertTrue(accepts(user, "newpass2"))
        assertFalse(accepts(user, "abc123456"))
        // Opening LoginActivity is what clears the saved name and password.
        open(LoginActivity::class.java)
        assertEquals("", pref(AppConfigKeys.LOCAL_PASSWORD))
        assertEquals("", pref(AppConfigKeys.LOCAL_LOGIN_NAME))
    }

    @Test
    fun newPasswordWhileLoggedInNeedsAMatchingConfirmation() {
        // The user id stands for a logged-in user.
        SpUtils.put(AppConfigKeys.USER_ID, "u1001")
        val screen = open(ChangeNewPasswordActivity::class.java)
        type(screen.new_pass_et, "newpass3")
        type(screen.new_pass_et_con, "newpass4")
        // Fields that don't match stop at a toast on the screen. The matching pair goes to the
        // server and is also stored under PASSWORD.
        press(screen.stb_done)
        assertEquals(app.getString(R.string.login_password_not_equal), toast())
        type(screen.new_pass_et_con, "newpass3")
        press(screen.stb_done)
        waitFor { screen.isFinishing }
        assertEquals("newpass3", pref(AppConfigKeys.PASSWORD))
        assertTrue(accepts(user, "newpass3"))
        assertFalse(accepts(user, "abc123456"))
    }
}
