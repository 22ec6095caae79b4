package com.meltatec.community.account

import com.luozm.captcha.Captcha
import com.meltatec.community.AppTest
import com.meltatec.community.R
import com.meltatec.community.backend.Backend
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppConfig

/** The account screens' steps: the slider captcha, the SMS the phone receives, what a login accepts. */
abstract class AccountTest : AppTest() {

    @Before
    fun clearStatics() {
        EventBus.getDefault().removeAllStickyEvents()
        AppConfig.loginAction = ""
        AppConfig.maintenanceState = 0
    }

    /** Drags the open captcha's slider onto its gap and lets go, as the user does. */
    fun solveCaptcha() {
        val captcha = ShadowDialog.getLatestDialog().findViewById<Captcha>(R.id.captCha)
        val bar = captcha.seekBar
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        bar.progress = captcha.targetProgress
        drag.onStopTrackingTouch(bar)
        idle()
    }

    fun smsCode(phone: String): String {
        var code: String? = null
        waitFor("the SMS to $phone") { code = Backend.lastSmsCode(phone); code != null }
        return code!!
    }

    fun wrong(code: String) = if (code == "111111") "222222" else "111111"

    fun started() = shadowOf(app).peekNextStartedActivity() != null

    /** Whether the server's login check takes this account and password. */
    fun accepts(username: String, password: String) = AppConfig.apiService
        .checkLogin("zh_CN", mapOf<String, Any>("username" to username, "password" to password))
        .blockingFirst().code == 200
}
