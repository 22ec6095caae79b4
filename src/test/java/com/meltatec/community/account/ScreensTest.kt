/*
 * Checks screens outside the login flows: the maintenance notice that logs the user out, the
 * guide's two skip buttons, the area-code picker that feeds the register screen, and the language
 * choice. Each test checks the screen started next and what was written to shared preferences,
 * without following into that screen.
 */
package com.meltatec.community.account

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import com.meltatec.community.R
import com.meltatec.community.activity.DownTimeActvity
import com.meltatec.community.activity.GuideActivity
import com.meltatec.community.activity.LoginActivity
import com.meltatec.community.activity.MoreLanguageActivity
import com.meltatec.community.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.AppConfigKeys
import unnamed.SpUtils

class ScreensTest : AccountTest() {

    @Test
    fun downtimeShowsTheTimesAndOkLogsOut() {
        SpUtils.put("morelang", "chinese")
        // A logged-in state for the OK button to clear.
        SpUtils.put(AppConfigKeys.ISLOGIN, true)
        SpUtils.put(AppConfigKeys.USER_ID, "u1001")
        // The notice text takes the times extra within a longer sentence, and the time field shows
        // the date extra as it is.
        val down = open(DownTimeActvity::class.java, Intent(app, DownTimeActvity::class.java)
            .putExtra("times", "2025年1月1日").putExtra("date", "02:00-04:00"))
        assertTrue(down.findViewById<TextView>(R.id.contentTv).text.contains("2025年1月1日"))
        assertEquals("02:00-04:00", down.findViewById<TextView>(R.id.timeTv).text.toString())
        press(down.findViewById(R.id.okBtn))
        assertEquals(LoginActivity::class.java.name, nextScreen())
        // The default true means this passes only if the flag was written as false, not merely
        // left unset.
        assertFalse(SpUtils.getBoolean(AppConfigKeys.ISLOGIN, true))
        assertEquals("", pref(AppConfigKeys.USER_ID))
    }

    @Test
    fun guideSkipOpensLogin() {
        val guide = open(GuideActivity::class.java)
        // The first guide page has its own skip button, reached through the activity's list of
        // page views.
        press(guide.pageViews[0].findViewById(R.id.stb_skip1))
        assertEquals(LoginActivity::class.java.name, nextScreen())
        // As above, the default true proves the first-use flag was stored as false.
        assertFalse(SpUtils.getBoolean(AppConfigKeys.IS_FIRST_USER, true))
        press(open(GuideActivity::class.java).findViewById(R.id.stb_skip)) // the guide's own skip button
        assertEquals(LoginActivity::class.java.name, nextScreen())
    }

    @Test
    fun pickedAreaCodeSetsRegistersCodeAndLengthRule() {
        val register = open(RegisterActivity::class.java)
        waitFor("the area codes") { register.countryCodes.isNotEmpty() }
        press(register.findViewById(R.id.rs_select_phone_number))
        val picker = follow()
        val list = picker.findViewById<ListView>(R.id.mns_list)
        // Clicks the row at the index of +60 in the register screen's own code list. This relies
        // on the picker listing the codes in the same order.
        list.performItemClick(null, register.countryCodes.indexOf("+60"), 0)
        assertTrue(picker.isFinishing)
        // A new register screen shows the picked code, so the choice is saved and not just held by
        // the first screen.
        val again = open(RegisterActivity::class.java)
        assertEquals("+60", again.findViewById<TextView>(R.id.rs_select_phone_number).text.toString())
        waitFor("the area codes") { again.countryPhoneLengths.isNotEmpty() }
        type(again.findViewById(R.id.rs_iv_user), "13800000000") // 11 digits, Malaysia takes 10
        press(again.findViewById(R.id.rs_stb_next))
        assertEquals(app.getString(R.string.string_photo_number_login), toast())
    }

    @Test
    fun languageChoiceIsSavedAndLoginOpensAgain() {
        val more = open(MoreLanguageActivity::class.java)
        press(more.findViewById(R.id.ml_english))
        // The choice is saved under the morelang key as a lowercase word, and the login screen is
        // started again.
        assertEquals("english", pref("morelang"))
        assertEquals(LoginActivity::class.java.name, nextScreen())
    }
}
