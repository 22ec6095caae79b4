/*
 * Checks where StartActivity routes the user by saved login state. logIn goes through the real
 * login screen first, so tokens and preferences are as a login leaves them, then clears the queue
 * of started activities so that start sees only what the start screen launches. start opens the
 * screen and polls for the next started activity, keeping it because reading it removes it.
 * Several checks read the saved WEB_URL, which is written only when a token is refreshed or
 * obtained again, to tell a refresh from a password login or from no token request at all.
 */
package com.meltatec.community.start

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.meltatec.community.AppTest
import com.meltatec.community.MainActivity
import com.meltatec.community.R
import com.meltatec.community.activity.DownTimeActvity
import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.activity.LoginActivity
import com.meltatec.community.activity.SelectOrganizationActivity
import com.meltatec.community.activity.StartActivity
import com.meltatec.community.backend.Backend
import kotlinx.android.synthetic.main.activity_login3.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.SpUtils

/** Issue 7 job 2: the start screen routes by login state, refreshing the token when it must. */
class StartTest : AppTest() {

    /** Logs in on the login screen, as the user did before this start. */
    private fun logIn(user: String, company: String? = null) {
        val login = open(LoginActivity::class.java)
        if (company != null) {
            // Shows the enterprise form so that the company code field can be filled in.
            press(login.tv_account_switch)
            type(login.et_login_enterprise_code, company)
        }
        type(login.iv_user, user)
        type(login.et_password, "abc123456")
        // Pressed unconditionally, so this relies on the agree box starting unselected on a fresh
        // screen.
        press(login.tv_login_agree_select)
        press(login.stb_login)
        // The login screen finishes only after a successful login, so this waits for the whole
        // request.
        waitFor("the login") { login.isFinishing }
        shadowOf(app).clearNextStartedActivities()
    }

    private fun start(): Intent {
        open(StartActivity::class.java)
        var next: Intent? = null
        waitFor("the next screen") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun notLoggedInGoesToLogin() {
        assertEquals(LoginActivity::class.java.name, start().component!!.className)
    }

    @Test
    fun enterpriseUserWithAValidTokenGoesToTheEnterpriseHome() {
        logIn("lisi.meltatec", company = "MELTA")
        assertEquals(MainActivity::class.java.name, start().component!!.className)
        assertEquals("", pref(AppConfigKeys.WEB_URL)) // 12 hours left: no refresh (it writes WEB_URL)
    }

    @Test
    fun localUserGoesToHomeOnceAnOrganisationIsSaved() {
        logIn("13800000000")
        val select = start()
        assertEquals(SelectOrganizationActivity::class.java.name, select.component!!.className)
        assertEquals(pref(AppConfigKeys.WEB_URL), select.getStringExtra("webUrl"))
        SpUtils.putString(AppConfigKeys.SAVE_URL_CACHE_VALUE, "{\"orgId\":\"org1\"}") // as the organisation page saves it
        // Once SAVE_URL_CACHE_VALUE holds an orgId, the same local user goes to HomeActivity
        // instead of the organisation choice.
        assertEquals(HomeActivity::class.java.name, start().component!!.className)
    }

    @Test
    fun aTokenNearExpiryIsRefreshed() {
        // 5 × 3600 = 18000 s, so tokens issued from now on last 5 h instead of the default 12 h,
        // which is short enough for start to refresh them.
        Backend.setAccessTokenSeconds(5 * 3600)
        logIn("lisi.meltatec", company = "MELTA")
        val old = pref(AppConfigKeys.ACCESS_TOKEN)
        val refresh = pref(AppConfigKeys.REFRESH_TOKEN)
        assertEquals(MainActivity::class.java.name, start().component!!.className)
        val url = pref(AppConfigKeys.WEB_URL)
        assertTrue(url, url.contains("&refresh_token=$refresh&")) // the refresh grant, not a new login
        // The new URL must start at HOME_HOST_URL with a new access token and must no longer
        // contain the old one.
        assertTrue(url.startsWith(AppConfig.HOME_HOST_URL + "?access_token=") && !url.contains(old))
    }

    @Test
    fun anInvalidTokenAndRefreshTokenFallBackToThePassword() {
        logIn("13800000000")
        // Neither token is known to the server, so both the check and the refresh fail and start
        // falls back to the saved password, getting a new token.
        SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, "gone")
        SpUtils.putString(AppConfigKeys.REFRESH_TOKEN, "gone")
        val select = start()
        assertEquals(SelectOrganizationActivity::class.java.name, select.component!!.className)
        val url = select.getStringExtra("webUrl")!!
        assertTrue(url, url.startsWith(AppConfig.ORG_HOST_URL + "?access_token=") && !url.contains("gone"))
        // with a password changed elsewhere, the password grant fails too: back to login
        SpUtils.putString(AppConfigKeys.REFRESH_TOKEN, "gone")
        SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, "gone")
        // changed1 differs from abc123456, the password logIn used, so the password grant is
        // refused.
        SpUtils.putString(AppConfigKeys.LOCAL_PASSWORD, "changed1")
        assertEquals(LoginActivity::class.java.name, start().component!!.className)
    }

    @Test
    fun aNotificationLinkCarriesTheTokenOnlyToTheAppsServer() {
        logIn("lisi.meltatec", company = "MELTA")
        fun jump(link: String): String {
            // Cleared before each launch so that the value returned is the one this launch set.
            AppConfig.JUMP_URL = ""
            open(StartActivity::class.java, Intent(app, StartActivity::class.java).putExtra("click2url", link))
            waitFor("the next screen") { nextScreen() != null }
            return AppConfig.JUMP_URL
        }
        // A link on the app's H5_URL gets the access token appended after its own query, as
        // id=7&access_token=…&; a link to another host comes back unchanged.
        assertTrue(jump("${AppConfig.H5_URL}/message?id=7").contains("id=7&access_token=${pref(AppConfigKeys.ACCESS_TOKEN)}&"))
        assertEquals("http://example.org/h5/message?id=7", jump("http://example.org/h5/message?id=7"))
    }

    @Test
    fun maintenanceGoesToTheDowntimePage() {
        logIn("13800000000")
        // Turns on the maintenance switch that the server's remote config reports.
        Backend.setMaintenance(true)
        assertEquals(DownTimeActvity::class.java.name, start().component!!.className)
    }

    @Test
    fun withoutANetworkTheRetryPanelShows() {
        logIn("lisi.meltatec", company = "MELTA")
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network is kept so it can be restored once the offline panel has been
        // checked.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        val screen = open(StartActivity::class.java)
        val panel = screen.findViewById<View>(R.id.ll_not_network)
        assertEquals(View.VISIBLE, panel.visibility)
        waitFor { nextScreen() != null } // the stand-in answers on loopback even so
        // Retrying while still offline keeps the panel visible.
        press(screen.findViewById(R.id.stb_retry))
        assertEquals(View.VISIBLE, panel.visibility)
        cm.setActiveNetworkInfo(network)
        // With the network back, retry hides the panel and start goes on to MainActivity.
        press(screen.findViewById(R.id.stb_retry))
        assertEquals(View.GONE, panel.visibility)
        waitFor("the retry") { nextScreen() == MainActivity::class.java.name }
    }
}
