/*
 * Registration from a new number through to organisation selection, and the two ways the first
 * step stops. A number too long for the area code's length rule is refused on the screen, and a
 * number the server already knows is refused by the server.
 */
package com.meltatec.community.account

import com.meltatec.community.R
import com.meltatec.community.activity.RegisterActivity
import com.meltatec.community.activity.SelectOrganizationActivity
import com.meltatec.community.activity.VerificationCodeAndPasswordActivity
import kotlinx.android.synthetic.main.activity_verification_code_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.AppConfigKeys

class RegisterTest : AccountTest() {

    @Test
    fun newPhoneGetsAnAccountAndIsLoggedIn() {
        val register = open(RegisterActivity::class.java)
        type(register.findViewById(R.id.rs_iv_user), "13612345678")
        press(register.findViewById(R.id.rs_stb_next))
        waitFor { started() }
        // Step two carries the number typed on the first screen, so the SMS read below goes to
        // that phone.
        val step2 = follow() as VerificationCodeAndPasswordActivity
        press(step2.stb_send_sms)
        solveCaptcha()
        val code = smsCode("13612345678")
        // A wrong code with a valid password reaches the server, which rejects it. Typing the
        // right code then lets the account be created.
        type(step2.et_code, wrong(code))
        type(step2.et_password, "pass1234")
        press(step2.stb_login)
        waitFor { toast() == "wrong verification code" }
        type(step2.et_code, code)
        press(step2.stb_login)
        waitFor { step2.isFinishing }
        assertEquals(SelectOrganizationActivity::class.java.name, nextScreen())
        // After registering, the app logs in by itself and saves the number with the area code 86.
        assertEquals("13612345678:86", pref(AppConfigKeys.LOCAL_LOGIN_NAME))
        assertTrue(accepts("local:13612345678:86", "pass1234"))
    }

    @Test
    fun tooLongOrRegisteredPhoneGoesNoFurther() {
        val register = open(RegisterActivity::class.java)
        // The length rule comes with the area codes loaded from the server, so the 12-digit number
        // is checked only once they are there.
        waitFor("the area codes") { register.countryPhoneLengths.isNotEmpty() }
        type(register.findViewById(R.id.rs_iv_user), "138000000001")
        press(register.findViewById(R.id.rs_stb_next))
        // The length rule gives this toast at once, without a server call.
        assertEquals(app.getString(R.string.string_photo_number_login), toast())
        type(register.findViewById(R.id.rs_iv_user), "13800000000")
        press(register.findViewById(R.id.rs_stb_next))
        waitFor { toast() == app.getString(R.string.login_phone_exist) }
        // No next screen opens when the server reports that the phone is taken.
        assertNull(nextScreen())
    }
}
