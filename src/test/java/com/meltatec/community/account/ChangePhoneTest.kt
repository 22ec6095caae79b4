package com.meltatec.community.account

import com.meltatec.community.R
import com.meltatec.community.activity.ChangePhoneActivity
import com.meltatec.community.activity.LoginActivity
import com.meltatec.community.activity.SelectOrganizationActivity
import com.meltatec.community.activity.ValidatePasswordActivity
import kotlinx.android.synthetic.main.activity_validate_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.AppConfigKeys
import unnamed.SpUtils

class ChangePhoneTest : AccountTest() {

    @Test
    fun checkPasswordChangePhoneAndLogInWithTheNewOne() {
        // The password check needs a logged-in user id.
        SpUtils.put(AppConfigKeys.USER_ID, "u1001")
        val check = open(ValidatePasswordActivity::class.java)
        type(check.vp_et_password, "wrong1234")
        press(check.vp_next)
        // The wrong password is caught by the server, so the test waits for the toast instead of
        // reading it at once.
        waitFor { toast() == "wrong password" }
        type(check.vp_et_password, "abc123456")
        press(check.vp_next)
        waitFor { started() }
        val change = follow() as ChangePhoneActivity
        // The code is typed first only so that the button can be pressed; the dashed number is
        // then refused on the screen itself, with no wait.
        type(change.findViewById(R.id.et_sms_code), "123456") // the button needs both fields
        type(change.findViewById(R.id.et_phone), "136-1111-2222") // a phone keypad has "-"
        press(change.findViewById(R.id.stb_login))
        assertEquals("请输入正确手机号", toast())
        type(change.findViewById(R.id.et_phone), "13611112222")
        press(change.findViewById(R.id.stb_send_sms))
        solveCaptcha()
        type(change.findViewById(R.id.et_sms_code), smsCode("13611112222"))
        press(change.findViewById(R.id.stb_login))
        waitFor { started() }
        // LoginActivity goes on to organisation selection with no input, and the saved login name
        // becomes the new number followed by the area code 86.
        assertTrue(follow() is LoginActivity) // logs in again by itself
        waitFor { started() }
        assertEquals(SelectOrganizationActivity::class.java.name, nextScreen())
        assertEquals("13611112222:86", pref(AppConfigKeys.LOCAL_LOGIN_NAME))
        assertFalse(accepts("local:13800000000:86", "abc123456"))
    }
}
