/*
 * Checks the organisation picker, HomeActivity's three web tabs, the enterprise home in
 * MainActivity and the agreement screens by feeding each page's Bridge the JSON messages its
 * script would send, then reading back what the app does. URLs pass between screens through
 * SpUtils preferences, so openHome writes the tab URLs before HomeActivity starts, and
 * pageMessages takes the real messages out of a page fetched from its server. Outcomes are read
 * from the shadow WebView's last loaded URL or evaluated script, from the next started activity,
 * and from dialogs and toasts. Message handling finishes later on the main looper, so most checks
 * wait with waitFor instead of asserting at once.
 */
package com.meltatec.community.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import androidx.test.platform.app.InstrumentationRegistry
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.meltatec.community.MainActivity
import com.meltatec.community.activity.DownTimeActvity
import com.meltatec.community.activity.QRLoginActivity
import com.meltatec.community.activity.ShowAgreementActivity
import com.meltatec.community.activity.WebViewActivity
import com.meltatec.community.activity.WebviewAgreementActivity
import com.meltatec.community.backend.Backend
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.meltatec.community.AppTest
import com.meltatec.community.R
import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.activity.SelectOrganizationActivity
import com.meltatec.community.jswebview.NativeApis
import com.meltatec.community.view.X5WebView
import com.tencent.smtt.sdk.WebView
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.SpUtils

/** Issue 8, jobs 1-3 and 6: the organisation choice, the home tabs, the enterprise home, the agreement viewer. */
class HomeWebTest : AppTest() {
    /** What Robolectric recorded for the android.webkit.WebView that X5 falls back to. */
    private fun inner(web: WebView) = shadowOf(web.view as android.webkit.WebView)

    /** The page's part: the messages its script sends to the app's Bridge. */
    private fun pageMessages(url: String): List<String> =
        Regex("""Bridge\.postMessage\(("(?:[^"\\]|\\.)*")\)""").findAll(URL(url).readText())
            .map { Gson().fromJson(it.groupValues[1], String::class.java) }.toList()

    /**
     * The object the shadow WebView holds under the name "Bridge" is the one the page's script
     * calls, so posting to it stands in for the page.
     */
    private fun bridge(web: WebView) = inner(web).getJavascriptInterface("Bridge") as NativeApis

    /**
     * params is pasted in as it stands, so it must already be a JSON object; the callback defaults
     * to "cb".
     */
    private fun post(web: WebView, func: String, params: String, callback: String = "cb") =
        bridge(web).postMessage("""{"func":"$func","callback":"$callback","params":$params}""")

    /** HomeActivity as openHomePage leaves it: the tab names and URLs saved. */
    private fun openHome(): HomeActivity {
        // All three tab URLs share this query suffix, and tests compare against it.
        val tab = "?orgId=org1&memberId=m1001"
        SpUtils.putString(AppConfigKeys.HOME_URL, "${AppConfig.HOME_HOST_URL}?user_id=u1001")
        SpUtils.putString(AppConfigKeys.WAP_HOME, "${AppConfig.H5_URL}/home$tab")
        SpUtils.putString(AppConfigKeys.WAP_MESSAGE, "${AppConfig.H5_URL}/message$tab")
        SpUtils.putString(AppConfigKeys.WAP_MY, "${AppConfig.H5_URL}/mine$tab")
        // Set to 0 so that a value left by another test does not start the tab reload that
        // languageSwitchReloadsTheTabs checks.
        AppConfig.languageChanged = 0
        return open(HomeActivity::class.java)
    }

    /**
     * Tabs 0, 1 and 2 are message, home and mine; requireView needs the fragments already created,
     * which open has done.
     */
    private fun tabs(home: HomeActivity) =
        (0..2).map { home.bottomAdapter.getFragment(it).requireView().findViewById<X5WebView>(R.id.webView) }

    private fun tap(home: HomeActivity, item: Int) {
        // Setting selectedItemId takes the same path as a user's tap on the bottom bar.
        home.findViewById<BottomNavigationView>(R.id.bottomNaView).selectedItemId = item
        idle()
    }

    /**
     * Taken from the application's shadow, so it sees starts from any activity; each call consumes
     * one recorded start.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun organisationChoiceOpensTheHomeTabs() {
        // The URL a login saves under WEB_URL.
        val url = "${AppConfig.ORG_HOST_URL}?user_id=u1001&lang=zh_CN"
        SpUtils.putString(AppConfigKeys.WEB_URL, url) // as the login leaves it
        val org = open(SelectOrganizationActivity::class.java,
            Intent(app, SelectOrganizationActivity::class.java).putExtra("webUrl", url))
        val web = org.findViewById<X5WebView>(R.id.webView)
        assertEquals(url, inner(web).lastLoadedUrl)
        // The page served for "&pick=org1" holds the messages that choose org1, and each one is
        // posted as that page's script would post it.
        pageMessages("$url&pick=org1").forEach { bridge(web).postMessage(it) }
        // The choice finishes by starting a screen, so the test waits for that start before it
        // reads the saved tab URLs.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val tab = "?orgId=org1&memberId=m1001"
        assertEquals("${AppConfig.H5_URL}/message$tab", pref(AppConfigKeys.WAP_MESSAGE))
        assertEquals("${AppConfig.H5_URL}/mine$tab", pref(AppConfigKeys.WAP_MY))
        val home = follow() as HomeActivity
        val nav = home.findViewById<BottomNavigationView>(R.id.bottomNaView)
        // Menu order matches tabs(): message first, home in the middle, mine last.
        assertEquals(listOf("消息", "首页", "我的"), (0..2).map { nav.menu.getItem(it).title.toString() })
        val tabs = tabs(home)
        assertEquals("${AppConfig.H5_URL}/home$tab", inner(tabs[1]).lastLoadedUrl) // the page's homeURL
        tap(home, R.id.item_message)
        // A tab is loaded only when it is selected, so its URL is read after the tap.
        assertEquals(pref(AppConfigKeys.WAP_MESSAGE), inner(tabs[0]).lastLoadedUrl)
        tap(home, R.id.item_mine)
        assertEquals(pref(AppConfigKeys.WAP_MY), inner(tabs[2]).lastLoadedUrl)
    }

    @Test
    fun reTappingATabRefreshesItOnlyAfterThreeSeconds() {
        val home = openHome()
        val web = tabs(home)[1]
        tap(home, R.id.item_home)
        home.currentUrl = "task1" // the page's refresh identifier, handed on with the next refresh
        tap(home, R.id.item_home) // a quick re-tap
        assertEquals("task1", home.currentUrl)
        Thread.sleep(3100) // the rule reads the wall clock
        tap(home, R.id.item_home)
        // After 3.1 seconds the re-tap refreshes: the page's refresh function gets the saved
        // identifier, and currentUrl is cleared to "".
        assertEquals("javascript:homePageNeedRefresh('task1')", inner(web).lastEvaluatedJavascript)
        assertEquals("", home.currentUrl)
    }

    @Test
    fun messageBadgeShowsTheCountUpTo99() {
        val home = openHome()
        val badge = home.findViewById<TextView>(R.id.tv_msg_count)
        // A count of 120 is shown as "99+", 7 is shown as is, and 0 hides the badge.
        post(tabs(home)[1], "setMsgBadgeNum", """{"num":120}""")
        waitFor { badge.visibility == View.VISIBLE }
        assertEquals("99+", badge.text.toString())
        post(tabs(home)[1], "setMsgBadgeNum", """{"num":7}""")
        waitFor { badge.text.toString() == "7" }
        post(tabs(home)[1], "setMsgBadgeNum", """{"num":0}""")
        waitFor { badge.visibility == View.GONE }
    }

    @Test
    fun scanResultsAreRouted() {
        val home = openHome()
        SpUtils.putString(AppConfigKeys.URL_PARAMS, "orgId=org1&memberId=m1001") // left by the page's QRCode call
        // The "callBack" extra names the page function that gets new-QR results (onNewQr below).
        fun scan(result: String) = shadowOf(home).callOnActivityResult(1, Activity.RESULT_OK,
            Intent().putExtra("result", result).putExtra("callBack", "onNewQr")).also { idle() }
        // A login code issued by the backend opens QRLoginActivity and passes the code on as
        // QR_RESULT.
        val qr = Backend.newQrLogin()
        scan(qr)
        started().let {
            assertEquals(QRLoginActivity::class.java.name, it.component!!.className)
            assertEquals(qr, it.getStringExtra(AppConfigKeys.QR_RESULT))
        }
        scan("joinOrg:org1")
        assertTrue(tabs(home).any { inner(it).lastEvaluatedJavascript == "QRJoinOrg(\"joinOrg:org1\")" })
        // A scanned H5 URL gets the saved URL_PARAMS appended after "?": "/home" becomes
        // "/home?orgId=org1&memberId=m1001".
        scan("${AppConfig.H5_URL}/home")
        started().let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals("${AppConfig.H5_URL}/home?orgId=org1&memberId=m1001", it.getStringExtra("webUrl"))
        }
        scan("www.example.org/page")
        assertEquals("http://www.example.org/page", started().getStringExtra("webUrl"))
        // the scanned text reaches the page's function as one string, quotes and all
        for ((result, script) in listOf("joinOrg:Tom's \"club\"" to """QRJoinOrg("joinOrg:Tom's \"club\"")""",
                "appGetNewQRUrl \"2\"" to """onNewQr("appGetNewQRUrl \"2\"")""", "scan:code \"7\"" to """scanCodeFun("code \"7\"")""")) {
            // Prefixes decide the target: "joinOrg:" keeps the whole text for QRJoinOrg,
            // "appGetNewQRUrl" goes whole to the callBack function, and "scan:" is cut off before
            // scanCodeFun.
            scan(result)
            assertTrue(script, tabs(home).any { inner(it).lastEvaluatedJavascript == script })
        }
    }

    @Test
    fun homeTabsShareThroughTheirDialogs() {
        val home = openHome()
        val web = tabs(home)[1]
        // One payload carries the fields of all three kinds of share, so the same message works
        // for each func.
        val link = """{"title":"T","desc":"D","icon":"http://x/i.png","url":"http://x/p","userName":"gh_1","path":"p/a"}"""
        // Each kind has its own dialog layout: systemShare 4 items, shareMiniProgram 1, and
        // shareMiniProgramLinks 2.
        for ((func, items) in listOf("systemShare" to 4, "shareMiniProgram" to 1, "shareMiniProgramLinks" to 2)) {
            post(web, func, link, "onShare_$func")
            waitFor { home.shareDialog?.isShowing == true }
            val dialog = home.shareDialog!!
            assertEquals(func, items, dialog.findViewById<GridView>(R.id.share_gride).adapter.count)
            // Cancel closes the dialog and answers the page's callback with the string "true".
            press(dialog.findViewById(R.id.share_cancel))
            assertEquals("onShare_$func(\"true\")", inner(web).lastEvaluatedJavascript)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the platform's decoder
    fun savingDataThatIsNoPictureFailsWithoutAnEmptyGalleryEntry() {
        val home = openHome()
        post(tabs(home)[1], "systemShare", """{"title":"T","desc":"D","url":"data:image/png;base64,aGVsbG8="}""")
        waitFor { home.shareDialog?.isShowing == true }
        val grid = home.shareDialog!!.findViewById<GridView>(R.id.share_gride)
        // Position 3, the last of systemShare's four items, is the save item; it is found by
        // position and its label is checked.
        val save = grid.adapter.getView(3, null, grid) as TextView
        assertEquals("保存到相册", save.text.toString())
        grid.performItemClick(save, 3, 3)
        waitFor { toast() == "保存失败" }
        // A failed save must leave no row in the content resolver, so no empty gallery entry is
        // made.
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun thirdPartyAppOpensWhenInstalledElseAMarket() {
        val home = openHome()
        val pm = shadowOf(app.packageManager)
        // Only the market app is installed and the target app is missing, so the request must
        // become a market details link aimed at that market's package.
        pm.installPackage(PackageInfo().apply { packageName = "com.xiaomi.market" })
        post(tabs(home)[1], "openThirdPartyApp", """{"packageName":"com.example.shop","url":"shop://item/1"}""")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        started().let {
            assertEquals("market://details?id=com.example.shop", it.dataString)
            assertEquals("com.xiaomi.market", it.`package`)
        }
        // Once the target package is installed, its own URL is opened directly.
        pm.installPackage(PackageInfo().apply { packageName = "com.example.shop" })
        post(tabs(home)[1], "openThirdPartyApp", """{"packageName":"com.example.shop","url":"shop://item/1"}""")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("shop://item/1", started().dataString)
    }

    @Test
    fun maintenanceOpensTheDowntimePage() {
        // The backend is put into maintenance before HomeActivity opens; the downtime page then
        // gets the backend's window in its "date" extra.
        Backend.setMaintenance(true)
        openHome()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        started().let {
            assertEquals(DownTimeActvity::class.java.name, it.component!!.className)
            assertEquals("02:00-04:00", it.getStringExtra("date"))
        }
    }

    @Test
    fun languageSwitchReloadsTheTabs() {
        val home = openHome()
        // Both values are set before the pause and resume, because the resume is where the reload
        // happens.
        AppConfig.languageChanged = 1
        AppConfig.languageCode = "en"
        val t = tabs(home)
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(home); callActivityOnResume(home) }
        idle()
        // each tab loads its WAP_* URL, and no script reloads the page it leaves
        assertEquals(listOf(AppConfigKeys.WAP_MESSAGE, AppConfigKeys.WAP_HOME, AppConfigKeys.WAP_MY).map { pref(it) }, t.map { inner(it).lastLoadedUrl })
        // The resume clears the flag, so a later resume does not reload again.
        assertEquals(0, AppConfig.languageChanged)
        // Language code "en" is saved under "morelang" as "english".
        assertEquals("english", pref("morelang"))
    }

    @Test
    fun enterpriseHomeSendsTheDeviceLocation() {
        // JUMP_URL is emptied so that MainActivity loads HOME_URL, which the next assertion
        // checks.
        AppConfig.JUMP_URL = ""
        SpUtils.putString(AppConfigKeys.HOME_URL, "${AppConfig.HOME_HOST_URL}?user_id=u2001")
        // Permissions and the GPS provider are enabled before the page asks, so the request
        // reaches the location service.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply { setLocationEnabled(true) }
        val main = open(MainActivity::class.java)
        val web = main.findViewById<X5WebView>(R.id.webView)
        assertEquals(pref(AppConfigKeys.HOME_URL), inner(web).lastLoadedUrl)
        val ask = pageMessages(pref(AppConfigKeys.HOME_URL)).single() // the enterprise home asks for getLocation
        bridge(web).postMessage(ask) // starts the client: no fix yet
        waitFor("the GPS request") { gps.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // Two fixes in turn show that showLocation always reports the newest fix, not the first
        // one.
        for ((lat, lon) in listOf(3.139 to 101.6869, 1.2903 to 103.8519)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // time passes on the phone
            // a fix as the phone's GPS reports it, through the platform's location service
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = lon; altitude = 40.0; accuracy = 5f
                // Time and elapsedRealtimeNanos are set to now so that the fix is current and is
                // not dropped as old.
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                extras = Bundle().apply { putInt("satellites", 9) }
            })
            // The page asks again only after the client holds the new fix, otherwise the previous
            // coordinates would be sent.
            waitFor("the fix") { main.locationClient!!.lastKnownLocation?.latitude == lat }
            bridge(web).postMessage(ask)
            // The answer is JSON with an empty locationName, then longitude, then latitude, in
            // exactly that form.
            waitFor { inner(web).lastEvaluatedJavascript == """showLocation({"locationName":"","longitude":$lon,"latitude":$lat})""" }
        }
    }

    @Test
    fun agreementLinksOpenTheirPagesAndBackCloses() {
        // The agreement screen opens as a dialog whose message text carries clickable links.
        open(ShowAgreementActivity::class.java)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        val text = message.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // The first span is the service agreement and the second the privacy policy, each with the
        // title its page must show.
        for ((link, title, url) in listOf(Triple(links[0], "服务协议", AppConfig.SERVICE_AGREEMENT_URL),
                Triple(links[1], "隐私政策", AppConfig.PRIVACY_POLICY_URL))) {
            link.onClick(message)
            val page = follow() as WebviewAgreementActivity
            assertEquals(title, page.findViewById<TextView>(R.id.tv_title2).text.toString())
            assertEquals(View.VISIBLE, page.findViewById<TextView>(R.id.tv_title2).visibility)
            assertEquals(url, inner(page.findViewById(R.id.webView2)).lastLoadedUrl)
            val back = page.findViewById<View>(R.id.iv_back2)
            // A lone ACTION_UP event, with no ACTION_DOWN before it, closes the page.
            back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
            assertTrue(page.isFinishing)
        }
        // titleRGB colours the title text, while bgRGB colours the status bar.
        val coloured = open(WebviewAgreementActivity::class.java, Intent(app, WebviewAgreementActivity::class.java)
            .putExtra("webUrl", AppConfig.SERVICE_AGREEMENT_URL).putExtra("titleRGB", "10,20,30").putExtra("bgRGB", "200,210,220"))
        assertEquals(android.graphics.Color.rgb(10, 20, 30), coloured.findViewById<TextView>(R.id.tv_title2).currentTextColor)
        assertEquals(android.graphics.Color.rgb(200, 210, 220), coloured.window.statusBarColor)
    }
}
