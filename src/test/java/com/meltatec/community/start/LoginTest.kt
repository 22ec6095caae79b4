/*
 * Fills in LoginActivity's form through its synthetic view properties and checks each login
 * against the local server: which screen starts next, what is saved in preferences, and which
 * inline error or toast shows for each refusal. screen waits until AppConfig.loadingState is 0,
 * because phone-length checks rely on the country list the server sends. submit presses toggles
 * only when they are not already in the wanted state, so a test can submit several times on one
 * screen. started polls for the next started activity and keeps it.
 */
package com.meltatec.community.start

import android.content.Intent
import android.view.View
import com.meltatec.community.AppTest
import com.meltatec.community.MainActivity
import com.meltatec.community.R
import com.meltatec.community.activity.LoginActivity
import com.meltatec.community.activity.MobileNumberSelectionActivity
import com.meltatec.community.activity.SelectOrganizationActivity
import com.meltatec.community.activity.WebViewActivity
import kotlinx.android.synthetic.main.activity_login3.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.AppConfigKeys

/** Issue 7 job 3: login by password, local phone and enterprise account. */
class LoginTest : AppTest() {

    private lateinit var login: LoginActivity

    private fun screen() {
        login = open(LoginActivity::class.java)
        waitFor("the country codes") { AppConfig.loadingState == 0 }
    }

    /** Fills the form as a user does; a company code switches to the enterprise form first. */
    private fun submit(user: String, password: String = "abc123456", company: String? = null, agree: Boolean = true) {
        // Switches only while the enterprise code field is hidden, so a second enterprise submit
        // on the same screen doesn't switch back.
        if (company != null && !login.et_login_enterprise_code.isShown) press(login.tv_account_switch)
        if (company != null) type(login.et_login_enterprise_code, company)
        type(login.iv_user, user)
        type(login.et_password, password)
        // The agree box is a toggle, so it is pressed only when its state differs from agree;
        // submit(agree = false) after an agreed submit therefore deselects it.
        if (agree != login.tv_login_agree_select.isSelected) press(login.tv_login_agree_select)
        press(login.stb_login)
    }

    private fun started(): Intent {
        var next: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so the intent is stored
        // in next as soon as one appears.
        waitFor("the next screen") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /**
     * Gives null while tv_error is hidden, so comparing with null also checks that no error is
     * shown.
     */
    private fun error() = login.tv_error.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun localPhoneLoginSavesTheTokenAndOpensTheOrganisationChoice() {
        screen()
        submit("13800000000")
        val next = started()
        assertEquals(SelectOrganizationActivity::class.java.name, next.component!!.className)
        val token = pref(AppConfigKeys.ACCESS_TOKEN)
        assertTrue(token.isNotEmpty())
        assertEquals("local", pref(AppConfigKeys.LOGIN_TYPE))
        assertEquals("true", pref(AppConfigKeys.IS_LOGIN))
        // Local login names take the form phone:areaCode, here with area code 86.
        assertEquals("13800000000:86", pref(AppConfigKeys.LOCAL_LOGIN_NAME))
        // The token saved in preferences must be the same one passed in the organisation page's
        // URL.
        assertTrue(next.getStringExtra("webUrl")!!.contains("access_token=$token"))
        assertTrue(login.isFinishing)
    }

    @Test
    fun enterpriseLoginOpensTheEnterpriseHome() {
        screen()
        submit("chen", company = "MELTA") // a name under 11 characters
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertEquals("enterprise", pref(AppConfigKeys.LOGIN_TYPE))
        assertEquals("MELTA", pref(AppConfigKeys.COMPANY_CODE))
        // The enterprise home URL is built with the company code the user typed.
        assertTrue(pref(AppConfigKeys.HOME_URL).contains("company_code=MELTA"))
    }

    @Test
    fun preCheckRefusalsShowTheirMessages() {
        screen()
        // A wrong password comes back from the pre-check as code 2 and shows inline; STOPCO and
        // OLDCO come back as codes 3 and 4, disabled and expired, and show as toasts.
        submit("13800000000", password = "wrong123")
        waitFor { error() == app.getString(R.string.login_user_password_error) }
        submit("wangwu.stopco", company = "STOPCO")
        waitFor { toast() == app.getString(R.string.software_is_disabled) }
        submit("zhaoliu.oldco", company = "OLDCO")
        waitFor { toast() == app.getString(R.string.software_has_expired) }
        // None of the three refusals starts a screen or stores a token.
        assertNull(nextScreen())
        assertEquals("", pref(AppConfigKeys.ACCESS_TOKEN))
    }

    @Test
    fun preCheckSendsAccountsToCompleteToTheirPages() {
        screen()
        // This account has to be completed (pre-check code 11), so the account page opens with its
        // userId; the next one needs its phone checked (code 12), so the phone page gets the
        // number instead.
        submit("13900000000")
        val account = started()
        assertEquals(WebViewActivity::class.java.name, account.component!!.className)
        assertTrue(account.getStringExtra("webUrl")!!.matches(Regex("http://127.0.0.1:18089/h5/account\\?belongto=.+&userId=u1002&source=mpmMobile&.*")))
        submit("13700000000")
        val phone = started().getStringExtra("webUrl")!!
        assertTrue(phone, phone.startsWith("http://127.0.0.1:18089/h5/phone?belongto=") && phone.contains("&phone=13700000000&"))
        // Neither redirect stores an access token.
        assertEquals("", pref(AppConfigKeys.ACCESS_TOKEN))
    }

    @Test
    fun formChecksAndCountryCodesFromTheServer() {
        screen()
        // the +86 entry of the server's list limits a phone number to 11 digits
        submit("138000000001")
        assertEquals(app.getString(R.string.string_photo_number_login), error())
        submit("13800000000", agree = false)
        assertEquals("请阅读并同意相关协议", error())
        press(login.select_phone_number)
        val picker = shadowOf(app).nextStartedActivity
        assertEquals(MobileNumberSelectionActivity::class.java.name, picker.component!!.className)
        // The picker receives the codes in the server's order, each with its plus sign.
        assertEquals(listOf("+86", "+60", "+852", "+1"), picker.getStringArrayListExtra("countryCodeSum"))
        assertNull(nextScreen())
    }
}
