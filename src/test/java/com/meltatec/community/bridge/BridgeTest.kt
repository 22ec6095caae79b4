package com.meltatec.community.bridge

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Vibrator
import android.provider.CalendarContract
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltatec.community.R
import com.meltatec.community.activity.ChangeNewPasswordActivity
import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.activity.LoginActivity
import com.meltatec.community.activity.ValidatePasswordActivity
import com.meltatec.community.activity.WebViewActivity
import com.meltatec.community.jswebview.NativeApis
import com.meltatec.community.view.X5WebView
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.SpUtils

/** Issue 8, job 5: the funcs a page calls through Bridge.postMessage, group by group. */
class BridgeTest : WebScreenTest() {
    /**
     * Takes the next started intent off the queue, so each call sees one screen start. Because the
     * return type is non-null, it throws when nothing was started.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun navigation() {
        // Two pages are open so that the top one, once closed, can hand a script to the one below.
        val previous = openPage()
        val page = openPage()
        // changeWebURL loads the given URL in the same web view; passPramToNowView runs its script
        // there as a javascript: URL.
        post(page, """{"func":"changeWebURL","callback":"","params":{"url":"$pageUrl&tab=2"}}""")
        assertEquals("$pageUrl&tab=2", inner(page).lastLoadedUrl)
        post(page, """{"func":"passPramToNowView","callback":"","params":{"callNowViewJs":"now(1)"}}""")
        assertEquals("javascript:now(1)", inner(page).lastLoadedUrl)
        // With canGoBack set, back turns into exactly one goBack on the web view.
        inner(page).setCanGoBack(true)
        post(page, """{"func":"back","callback":"","params":{}}""")
        assertEquals(1, inner(page).goBackInvocations)
        // openNavController maps the page's controller names onto activities:
        // CheckPasswordViewController opens the password check, and FixPasswordViewController
        // opens the new-password screen.
        post(page, """{"func":"openNavController","callback":"","params":{"className":"CheckPasswordViewController"}}""")
        assertEquals(ValidatePasswordActivity::class.java.name, started().component!!.className)
        post(page, """{"func":"openNavController","callback":"","params":{"className":"FixPasswordViewController"}}""")
        assertEquals(ChangeNewPasswordActivity::class.java.name, started().component!!.className)
        // consultation opens another web screen and passes url, title and needExitBtn as string
        // extras, so the number 1 arrives as "1".
        post(page, """{"func":"consultation","callback":"","params":{"url":"$pageUrl&help=1","title":"Help","needExitBtn":1}}""")
        val consult = started()
        assertEquals(listOf(WebViewActivity::class.java.name, "$pageUrl&help=1", "Help", "1"), listOf(consult.component!!.className,
            consult.getStringExtra("webUrl"), consult.getStringExtra("title"), consult.getStringExtra("needExitBtn")))
        // passPramToLastView leaves a script for the previous page. webviewClosed finishes this
        // page, and the script runs in the previous one when it resumes.
        post(page, """{"func":"passPramToLastView","callback":"","params":{"callLastViewJs":"reloadList()"}}""")
        post(page, """{"func":"webviewClosed","callback":"","params":{}}""")
        assertTrue(page.isFinishing)
        // The test resumes the previous screen itself, as the system would once the top one
        // finishes.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(previous)
        assertEquals("reloadList()", script(previous)) // the previous page hears from the closed one
        SpUtils.putString("morelang", "chinese")
        val home = open(HomeActivity::class.java)
        // The web view inside the second home tab, whose bridge serves only some of the funcs.
        val tab = home.bottomAdapter.getFragment(1).requireView().findViewById<X5WebView>(R.id.webView)
        // Both the home tab and the earlier web screen answer the three asset funcs the same way.
        // type_a, type_b and noNetwork each open a web screen on a bundled HTML file, and that
        // file must exist in the assets.
        for (web in listOf(tab, web(previous))) for ((params, asset) in listOf(""""func":"openNativeH5View","params":{"type":"type_a"}""" to "ServiceAgreement.html",
                """"func":"openNativeH5View","params":{"type":"type_b"}""" to "PrivacyPolicy.html",
                """"func":"noNetwork","params":{}""" to "NoNetwork.html")) {
            post(web, """{"callback":"",$params}""")
            assertEquals("file:///android_asset/$asset", started().getStringExtra("webUrl"))
            assertTrue(app.assets.list("")!!.contains(asset))
        }
        // a home tab's page may send the web screen's own calls: nothing happens there
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // These funcs belong to the web screen. Storage permissions are granted before they are
        // posted to the home tab, so getImages can't stop at a permission request.
        for (call in listOf(""""func":"setNavRightBtn","params":{"show":"1","titles":"Rules","images":"nav_rule","webString1":"{}"}""",
                """"func":"setStatusBarColor","params":{"rValue":10,"gValue":20,"bValue":30}""", """"func":"getImages","params":{"imgCount":"1"}""")) {
            post(tab, """{"callback":"",$call}""")
        }
        // None of the three calls started a screen.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun titleBar() {
        val page = openPage()
        val title = page.findViewById<TextView>(R.id.tv_title)
        // setNavTitle replaces the title bar's text.
        post(page, """{"func":"setNavTitle","callback":"","params":{"title":"My tasks"}}""")
        assertEquals("My tasks", title.text.toString())
        // navBarHidden 1 hides the title and also saves the flag; 0 makes the title visible again.
        post(page, """{"func":"changeNavBarHidden","callback":"","params":{"navBarHidden":1}}""")
        assertEquals(View.GONE, title.visibility)
        assertTrue(SpUtils.getBoolean(AppConfigKeys.navBarHidden))
        post(page, """{"func":"changeNavBarHidden","callback":"","params":{"navBarHidden":0}}""")
        assertEquals(View.VISIBLE, title.visibility)
        // webGuidanceShow with "1" hides the back arrow.
        post(page, """{"func":"webGuidanceShow","callback":"","params":{"show":"1"}}""")
        assertEquals(View.GONE, page.findViewById<View>(R.id.iv_back).visibility)
        // setStatusBarColor builds the color from rValue, gValue and bValue, here rgb(10, 20, 30),
        // and turns the title text white.
        post(page, """{"func":"setStatusBarColor","callback":"","params":{"rValue":10,"gValue":20,"bValue":30}}""")
        assertEquals(android.graphics.Color.rgb(10, 20, 30), page.window.statusBarColor)
        assertEquals(android.graphics.Color.WHITE, title.currentTextColor)
        // loadingH5Hide and loadingH5Show dismiss and show the loading dialog, read through the
        // latest dialog.
        post(page, """{"func":"loadingH5Hide","callback":"","params":{}}""")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        post(page, """{"func":"loadingH5Show","callback":"","params":{}}""")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // requestFail shows the no-network layout over the page.
        post(page, """{"func":"requestFail","callback":"","params":{}}""")
        assertEquals(View.VISIBLE, page.findViewById<LinearLayout>(R.id.ll_not_network).visibility)
    }

    /**
     * Stores a logged-in local session: both tokens, the login flag and type, and the name and
     * password that the app falls back on when a refresh fails.
     */
    private fun session(access: String, refresh: String, password: String = "abc123456") {
        SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, access)
        SpUtils.putString(AppConfigKeys.REFRESH_TOKEN, refresh)
        SpUtils.putBoolean(AppConfigKeys.IS_LOGIN, true)
        SpUtils.putString(AppConfigKeys.LOGIN_TYPE, "local")
        SpUtils.putString(AppConfigKeys.LOGIN_NAME, "13800000000:86")
        SpUtils.putString(AppConfigKeys.LOCAL_PASSWORD, password)
    }

    @Test
    fun session() {
        // A real token pair from the backend, so the server recognises the access token when
        // checkToken asks about it.
        val (access, refresh) = serverLogin()
        session(access, refresh)
        val page = openPage()
        // getToken answers in single quotes, while getAppCode and most other funcs answer in
        // double quotes.
        post(page, """{"func":"getToken","callback":"onToken","params":{}}""")
        assertEquals("onToken('$access')", script(page))
        post(page, """{"func":"getAppCode","callback":"onCode","params":{}}""")
        assertEquals("onCode(\"points\")", script(page))
        // checkToken asks the server, so the post waits until the callback script has arrived.
        post(page, """{"func":"checkToken","callback":"onCheck","params":{}}""") { script(page)!!.startsWith("onCheck") }
        assertEquals("onCheck(\"$access\")", script(page)) // the server knows it: kept
        AppConfig.currentPage = "home"
        // With currentPage set to home, webLogin opens the login screen. It saves the page's name
        // with the local prefix under name and the password under passw.
        post(page, """{"func":"webLogin","callback":"","params":{"username":"13900000000:86","password":"abc123456"}}""")
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertEquals("local:13900000000:86" to "abc123456", pref("name") to pref("passw"))
        // logout clears the access token and the login flag and opens the login screen.
        post(page, """{"func":"logout","callback":"","params":{}}""")
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertEquals("" to false, pref(AppConfigKeys.ACCESS_TOKEN) to SpUtils.getBoolean(AppConfigKeys.IS_LOGIN))
    }

    @Test
    fun checkTokenRefreshesAnUnknownTokenAndAsksTheServerAtMostEvery30Seconds() {
        val (_, refresh) = serverLogin()
        // An access token the server doesn't know, together with a valid refresh token.
        session("not-a-token", refresh)
        val page = openPage()
        post(page, """{"func":"checkToken","callback":"onCheck","params":{}}""") { script(page)!!.startsWith("onCheck") }
        // checkToken swapped in a refreshed token, saved it and answered with it.
        val fresh = pref(AppConfigKeys.ACCESS_TOKEN)
        assertNotEquals("not-a-token", fresh)
        assertEquals("onCheck(\"$fresh\")", script(page))
        // A second check right after the first skips the server. The stale token set here comes
        // back unchanged because the last check was less than 30 seconds ago.
        SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, "stale")
        post(page, """{"func":"checkToken","callback":"onAgain","params":{}}""")
        assertEquals("onAgain(\"stale\")", script(page)) // within 30 s: the saved token, unchecked
    }

    @Test
    fun refreshTokenAnswersTheSavedTokenUnlessAskedAgainWithin20Seconds() {
        val (access, refresh) = serverLogin()
        session(access, refresh)
        // The expiry is an hour ahead, so the token isn't due for a refresh.
        SpUtils.putLong(AppConfigKeys.EXPIRES_AT, System.currentTimeMillis() + 3_600_000)
        val page = openPage()
        // The object registered in the web view under the name Bridge. Its private lastRefreshTime
        // is set by reflection to place the previous refresh in time.
        val bridge = inner(page).getJavascriptInterface("Bridge") as NativeApis
        // 21 seconds ago is outside the 20-second window, and the token hasn't expired, so
        // refreshToken answers with the saved token.
        ReflectionHelpers.setField(bridge, "lastRefreshTime", System.currentTimeMillis() - 21_000)
        post(page, """{"func":"refreshToken","callback":"onRefresh","params":{}}""")
        assertEquals("onRefresh(\"$access\")", script(page)) // not expired: kept
        // 5 seconds ago is inside the window, so this quick repeat fetches a new token from the
        // server, answers with it and saves it.
        ReflectionHelpers.setField(bridge, "lastRefreshTime", System.currentTimeMillis() - 5_000)
        post(page, """{"func":"refreshToken","callback":"onAgain","params":{}}""") { script(page)!!.startsWith("onAgain") }
        assertNotEquals("onAgain(\"$access\")", script(page)) // 5 s after the last: a new token from the server
        assertEquals("onAgain(\"${pref(AppConfigKeys.ACCESS_TOKEN)}\")", script(page))
    }

    @Test
    fun aFailedRefreshRetriesWithThePasswordAndLogsOutAfterThreeFailures() {
        // Both tokens are bad, so the refresh fails. The app then logs in again with the saved
        // password and answers with the token from that login.
        session("not-a-token", "bad-refresh")
        val page = openPage()
        post(page, """{"func":"checkToken","callback":"onCheck","params":{}}""") { script(page)!!.startsWith("onCheck") }
        assertEquals("onCheck(\"${pref(AppConfigKeys.ACCESS_TOKEN)}\")", script(page)) // the second try, by password
        // Now the password is wrong as well. The app gives up, opens the login screen without
        // sending the callback, and clears the token and the login name.
        session("not-a-token", "bad-refresh", password = "wrong")
        val other = openPage()
        post(other, """{"func":"checkToken","callback":"onCheck","params":{}}""") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertFalse(script(other)!!.startsWith("onCheck"))
        assertEquals("" to "", pref(AppConfigKeys.ACCESS_TOKEN) to pref(AppConfigKeys.LOGIN_NAME))
    }

    @Test
    fun storage() {
        val page = openPage()
        SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, "tok1")
        // handleMemory matches the mode ignoring case (set, GET). The apostrophe and the escaped
        // quotes survive into the double-quoted answer.
        post(page, """{"func":"handleMemory","callback":"","params":{"mode":"set","key":"draft","value":"Tom's \"note\""}}""")
        post(page, """{"func":"handleMemory","callback":"onGet","params":{"mode":"GET","key":"draft"}}""")
        assertEquals("""onGet("Tom's \"note\"")""", script(page))
        // the page's keys are its own: the app's settings are out of its reach
        post(page, """{"func":"handleMemory","callback":"onGet","params":{"mode":"get","key":"${AppConfigKeys.ACCESS_TOKEN}"}}""")
        // Reading an app setting's key answers 'null', and writing it leaves the saved token tok1
        // as it was.
        assertEquals("onGet('null')", script(page))
        post(page, """{"func":"handleMemory","callback":"","params":{"mode":"set","key":"${AppConfigKeys.ACCESS_TOKEN}","value":"x"}}""")
        assertEquals("tok1", pref(AppConfigKeys.ACCESS_TOKEN))
        // Before any organisation is saved, getCache answers 'null'.
        post(page, """{"func":"getCache","callback":"onCache","params":{}}""")
        assertEquals("onCache('null')", script(page))
        // Fetches the organisation page from the backend for user u1001 choosing org1 and takes
        // the quoted string it passes to Bridge.postMessage. Gson then unescapes it into the JSON
        // message, which is posted as the page would post it.
        val save = Regex("""Bridge\.postMessage\(("(?:[^"\\]|\\.)*")\)""") // the organisation page's own message
            .find(URL("${AppConfig.ORG_HOST_URL}?user_id=u1001&pick=org1").readText())!!.groupValues[1]
        post(page, com.google.gson.Gson().fromJson(save, String::class.java))
        // That message fills these seven preferences with the organisation and member fields.
        assertEquals(listOf("org1", "m1001", "unit1", "Unit One", "Zhang San", "NO1001", "Qunyi Community"),
            listOf(AppConfigKeys.ORG_ID, AppConfigKeys.MEMBER_ID, AppConfigKeys.UNIT_IDS, AppConfigKeys.UNIT_NAMES,
                AppConfigKeys.MEMBER_NAME, AppConfigKeys.MEMBER_NO, AppConfigKeys.ORG_NAME).map { pref(it) })
        post(page, """{"func":"getCache","callback":"onCache","params":{}}""")
        // getCache now answers the saved cached value quoted as a JSON string, and that value
        // includes a userInfo= part.
        assertEquals("onCache(${org.json.JSONObject.quote(pref(AppConfigKeys.cachedValue))})", script(page))
        assertTrue(script(page)!!.contains("userInfo="))
        // A 3000-byte file in the cache directory. getCacheSize answers with its size formatted as
        // Formatter.formatFileSize shows it.
        File(app.cacheDir, "page.bin").writeBytes(ByteArray(3000))
        post(page, """{"func":"getCacheSize","callback":"onSize","params":{}}""")
        assertEquals("onSize(\"${android.text.format.Formatter.formatFileSize(app, 3000)}\")", script(page))
        // cleanCaches answers "1" and deletes the file.
        post(page, """{"func":"cleanCaches","callback":"onClean","params":{}}""")
        assertEquals("onClean(\"1\")", script(page))
        assertFalse(File(app.cacheDir, "page.bin").exists())
    }

    @Test
    fun savedCacheIsDecodedAndTakesTheOrganisationNameFromOrgInfoWhenUserInfoLacksIt() {
        val page = openPage()
        // The value is URL-encoded key=value pairs joined by &, with JSON for userInfo and
        // ORGINFO, and saveCache decodes it before storing the fields.
        val value = URLEncoder.encode("""userInfo={"orgId":"org2","memberId":"m2","memberName":"Li Si","memberNo":"N2"}&""" +
            """ORGINFO={"organizationName":"Second Org","organizationTypeValue":"group_1","id":"org2"}""", "UTF-8")
        post(page, """{"func":"saveCache","callback":"","params":{"value":"$value"}}""")
        // userInfo has no organisation name, so ORG_NAME comes from ORGINFO's organizationName,
        // and ORG_TYPE_VALUE comes from its organizationTypeValue.
        assertEquals(listOf("org2", "m2", "Li Si", "N2", "Second Org", "group_1"), listOf(AppConfigKeys.ORG_ID, AppConfigKeys.MEMBER_ID,
            AppConfigKeys.MEMBER_NAME, AppConfigKeys.MEMBER_NO, AppConfigKeys.ORG_NAME, AppConfigKeys.ORG_TYPE_VALUE).map { pref(it) })
    }

    @Test
    fun deviceInfo() {
        // With the SIM country hk, getSIMCountryCode answers the dialling code 852 rather than the
        // country letters.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("hk")
        val page = openPage()
        // Each func answers on<func>("value"). getVersion, getLanguage and getTimeZone follow the
        // package, the screen's locale and the default time zone.
        for ((func, answer) in listOf("getSIMCountryCode" to "852", "getFontSize" to "1.5",
                "getVersion" to app.packageManager.getPackageInfo(app.packageName, 0).versionName,
                "getLanguage" to page.resources.configuration.locales[0].toString(), "getTimeZone" to TimeZone.getDefault().id,
                "getNotificationOpenState" to "1", "listenInternet" to "1")) {
            post(page, """{"func":"$func","callback":"on$func","params":{}}""")
            assertEquals("on$func(\"$answer\")", script(page))
        }
        // listenInternet also saves its callback name under listenInternetCallback.
        assertEquals("onlistenInternet", pref(AppConfigKeys.listenInternetCallback))
        post(page, """{"func":"openMessage","callback":"","params":{}}""")
        // Notifications are reported as on, so openMessage only shows this toast.
        assertEquals("消息通知权限已开启", toast())
        // A connected Wi-Fi network with a given SSID and BSSID. getWiFi answers them as a JSON
        // object, not as a quoted string.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
        val info = org.robolectric.shadow.api.Shadow.newInstanceOf(WifiInfo::class.java)
        shadowOf(info).setSSID("Office"); shadowOf(info).setBSSID("02:00:00:00:00:01")
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        post(page, """{"func":"getWiFi","callback":"onWifi","params":{}}""")
        assertEquals("""onWifi({"SSID":"Office","BSSID":"02:00:00:00:00:01"})""", script(page))
    }

    @Test
    fun settingsAndOtherApps() {
        val page = openPage()
        // goToSetting opens this app's details page in the system settings, and goToWifi opens the
        // Wi-Fi settings.
        post(page, """{"func":"goToSetting","callback":"","params":{}}""")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:${app.packageName}", started().let { it.action to it.dataString })
        post(page, """{"func":"goToWifi","callback":"","params":{}}""")
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().action)
        // openApp opens this package's store page through a market: URI.
        post(page, """{"func":"openApp","callback":"","params":{}}""")
        assertEquals("market://details?id=${app.packageName}", started().dataString)
        post(page, """{"func":"openGaodMap","callback":"","params":{}}""")
        // Without the map app installed, openGaodMap only shows a toast.
        assertEquals("您尚未安装高德地图", toast())
    }

    @Test
    fun feedbackBadgeAndCalendar() {
        val page = openPage()
        // vibrate plays the pattern 0, 400 milliseconds.
        post(page, """{"func":"vibrate","callback":"","params":{}}""")
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).pattern.contentEquals(longArrayOf(0, 400)))
        // setBadgeNum parses the string "7" and stores it as an int under badge_num in the getui
        // preferences file.
        post(page, """{"func":"setBadgeNum","callback":"","params":{"badgeNum":"7"}}""")
        assertEquals(7, app.getSharedPreferences("getui", 0).getInt("badge_num", 0))
        post(page, """{"func":"messageShellPop","callback":"onPop","params":{}}""")
        assertEquals("onPop(\"true\")", script(page))
        // An unknown func still gets its callback, with no_func as the answer.
        post(page, """{"func":"noSuchFunc","callback":"onAny","params":{}}""")
        assertEquals("onAny(\"no_func\")", script(page))
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val resolver = shadowOf(app.contentResolver)
        // One calendar with id 3 is available, and with calendar permissions setAlarmClock writes
        // the event into it.
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, RoboCursor().apply { setColumnNames(listOf("_id")); setResults(arrayOf(arrayOf<Any>(3L))) })
        post(page, """{"func":"setAlarmClock","callback":"","params":{"taskTheme":"Clean-up day","taskRemark":"Bring gloves","taskPlace":"Block 3"}}""")
        assertEquals("日程写入成功", toast())
        // The last insert carries taskTheme as the title, taskRemark as the description and
        // taskPlace as the location.
        val event = resolver.insertStatements.last().contentValues
        assertEquals(listOf(3L, "Clean-up day", "Bring gloves", "Block 3"), listOf(event.getAsLong(CalendarContract.Events.CALENDAR_ID),
            event.getAsString(CalendarContract.Events.TITLE), event.getAsString(CalendarContract.Events.DESCRIPTION),
            event.getAsString(CalendarContract.Events.EVENT_LOCATION)))
    }
}
