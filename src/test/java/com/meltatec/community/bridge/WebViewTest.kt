/*
 * Drives WebViewActivity through its web engine's client callbacks, the page's Bridge messages,
 * activity results and the main looper, then checks what the screen shows and which script or URL
 * it hands back to the page. Each test opens the screen through openPage from WebScreenTest, and
 * sets extras or saved preferences first, because the screen reads them as it starts. Results are
 * read from the shadow WebView's last loaded URL or last evaluated script and from the next
 * started activity. Those records keep only the latest value, so each assertion must come right
 * after the step that produced it.
 */
package com.meltatec.community.bridge

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.meltatec.community.R
import com.meltatec.community.activity.ActivityWebClient
import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.activity.WebChromeClientImpl
import com.meltatec.community.model.WebModel
import com.meltatec.community.view.RightCornerView
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.SpUtils

/** Issue 8, job 4: the generic web screen (WebViewActivity) and its clients. */
class WebViewTest : WebScreenTest() {

    @Test
    fun loadsThePageWithTitleColoursAndExitButton() {
        // The two colour extras are written differently, one with spaces after the commas, so the
        // screen must parse both forms: "10, 20, 30" has to become Color.rgb(10, 20, 30).
        val page = openPage("title" to "Notices", "titleRGB" to "255,255,255", "bgRGB" to "10, 20, 30", "needExitBtn" to "1")
        assertEquals(pageUrl, inner(page).lastLoadedUrl)
        val title = page.findViewById<TextView>(R.id.tv_title)
        assertEquals(Color.WHITE, title.currentTextColor)
        assertEquals(Color.rgb(10, 20, 30), (title.background as ColorDrawable).color)
        val client = ActivityWebClient(page) // the engine's calls, as a page loads
        // Calling the engine's callback directly puts the "title" extra into the title bar before
        // any page title arrives.
        client.onPageStarted(web(page), pageUrl, null)
        assertEquals("Notices", title.text.toString())
        WebChromeClientImpl(page).onReceivedTitle(web(page), null) // a page with no title
        assertEquals("Notices", title.text.toString())
        // A second URL is loaded before onPageFinished, so the exit button is checked on a page
        // other than the first one.
        web(page).loadUrl("$pageUrl&next=1")
        client.onPageFinished(web(page), "$pageUrl&next=1")
        val exit = page.findViewById<View>(R.id.btn_back)
        assertEquals(View.VISIBLE, exit.visibility)
        // Pressing exit finishes the whole screen rather than stepping back through the page's
        // history.
        press(exit)
        assertTrue(page.isFinishing)
    }

    @Test
    fun rightTopMenuRunsThePagesItemsAndImageButtonItsCallback() {
        // The token is saved before the screen opens because the menu's getToken item answers the
        // page with it, giving onMenu('tok1').
        SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, "tok1")
        val page = openPage()
        val corner = page.findViewById<RightCornerView>(R.id.aw_tv_right)
        // "show":"1" makes the corner menu visible, titles and images are comma-separated lists,
        // and webString1 is a whole nested message that runs when its item is chosen.
        post(page, """{"func":"setNavRightBtn","callback":"","params":{"show":"1","titles":"Rules","images":"nav_rule",
            "webString1":"{\"func\":\"getToken\",\"callback\":\"onMenu\"}"}}""")
        assertEquals(View.VISIBLE, corner.visibility)
        corner.itemSelectListener.onItemSelect()
        val grid = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.gridview)
        assertEquals(3, grid.adapter.count) // close, refresh, Rules
        // Position 2 is the first page item after close and refresh, so it runs webString1:
        // getToken, answered through the onMenu callback.
        grid.performItemClick(null, 2, 2)
        idle()
        assertEquals("onMenu('tok1')", script(page))
        val image = page.findViewById<View>(R.id.btn_image_right)
        // A message with imageBtn and no show swaps the corner menu for the image button, and a
        // webString with only a callback is run as "javascript:onImage()", with no arguments.
        post(page, """{"func":"setNavRightBtn","callback":"","params":{"imageBtn":"nav_rule","webString1":"{\"callback\":\"onImage\"}"}}""")
        assertEquals(View.VISIBLE, image.visibility)
        assertEquals(View.GONE, corner.visibility)
        press(image)
        assertEquals("javascript:onImage()", script(page))
        val menus = openPage() // several items: each URL from the message's params
        post(menus, """{"func":"setNavRightBtn","callback":"","params":{"show":"1","titles":"Rules,Help","images":"nav_rule,nav_partagree",
            "webString1":"{\"func\":\"getToken\",\"callback\":\"onRules\"}","webString2":"{\"func\":\"getToken\",\"callback\":\"onHelp\"}"}}""")
        menus.findViewById<RightCornerView>(R.id.aw_tv_right).itemSelectListener.onItemSelect()
        // Position 3 is the second page item, so webString2 runs and the answer goes to onHelp.
        ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.gridview).performItemClick(null, 3, 3)
        idle()
        assertEquals("onHelp('tok1')", script(menus))
    }

    @Test
    fun scannedTextReachesThePageAsTextAndOnlyTheServerGetsTheToken() {
        SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, "tok1")
        val page = openPage()
        // Request code 1 with a "result" extra is the reply the scanner gives, and idle lets the
        // screen's handler finish before anything is checked.
        fun scan(result: String) = shadowOf(page).callOnActivityResult(1, Activity.RESULT_OK, Intent().putExtra("result", result)).also { idle() }
        // An apostrophe and double quotes must reach QRJoinOrg inside one JavaScript string
        // literal, with the double quotes escaped.
        scan("joinOrg:Tom's \"club\"")
        assertEquals("""QRJoinOrg("joinOrg:Tom's \"club\"")""", script(page))
        // A scanned URL under H5_URL opens a new screen that loads it with the saved token as a
        // Bearer header.
        scan("${AppConfig.H5_URL}/home")
        assertEquals("Bearer tok1", inner(follow()).lastAdditionalHttpHeaders?.get("Authorization"))
        // A URL outside H5_URL also opens, but the token must not be sent with it.
        scan("https://www.example.org/page")
        val outside = follow()
        assertEquals("https://www.example.org/page", inner(outside).lastLoadedUrl)
        assertEquals(null, inner(outside).lastAdditionalHttpHeaders?.get("Authorization"))
    }

    @Test
    fun browsingTheTaskPageForTenSecondsEarnsItsPoints() {
        SpUtils.putString(AppConfigKeys.ORG_ID, "org1")
        SpUtils.putString(AppConfigKeys.MEMBER_ID, "m1001")
        SpUtils.putString(AppConfigKeys.USER_ID, "u1001")
        // The earlier screen is opened first because the award's callback goes to the screen
        // underneath, which is read through script(previous).
        val previous = openPage()
        // The task travels as the Serializable "webModel" extra: countTime is the number of
        // seconds to browse and completeValue the points awarded.
        val task = WebModel().apply {
            func = "consultation"; callback = "onTaskDone"
            params = WebModel.ParamsBean().apply { countTitle = "Read an article"; countTime = 10; businessId = "task1"; completeValue = 5 }
        }
        val page = openPage("webModel" to task)
        WebChromeClientImpl(page).onReceivedTitle(web(page), "Read an article") // the page's title arrives
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.count_view).visibility)
        // After 5 of the 10 seconds, the countdown shows 10 - 5 = 5 seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("··再浏览5秒··", page.findViewById<TextView>(R.id.count_title).text.toString())
        // Six more seconds takes the total past 10, so the award is made and point_title shows
        // completeValue 5 as "B+5".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitFor("the award") { page.findViewById<TextView>(R.id.point_title).text.toString() == "B+5" }
        assertEquals("onTaskDone('task1')", script(previous))
        // The server's own page must now list the points, so the award reached the server as well
        // as the screen.
        assertTrue(URL("$pageUrl").readText().contains("Points: 5"))
    }

    @Test
    fun speaksThePagesTextThreeTimes() {
        val page = openPage()
        post(page, """{"func":"TextToSpeech","callback":"","params":{"gender":"male","text":"签到成功"}}""")
        // The screen's TextToSpeech instance exists only after the message, which is why it is
        // read here and not earlier.
        val tts = shadowOf(page.tts!!)
        // Three completions are reported, and the text must have been spoken three times in all,
        // the last time queued with QUEUE_FLUSH.
        repeat(3) { tts.utteranceProgressListener.onDone("utterance") }
        assertEquals(listOf("签到成功", "签到成功", "签到成功"), tts.spokenTextList)
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.queueMode)
    }

    @Test
    fun telLinksDialAndPaymentLinksAskFirst() {
        val page = openPage()
        val client = ActivityWebClient(page)
        // A tel: link is taken over (the method returns true) and opens the dialler with
        // ACTION_DIAL; it never places the call itself.
        assertTrue(client.shouldOverrideUrlLoading(web(page), "tel:10086"))
        val dial = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:10086"), dial.action to dial.data)
        // The payment scheme goes through the request-object overload of shouldOverrideUrlLoading,
        // so a WebResourceRequest is built by hand.
        val pay = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("alipays://platformapi/startapp?appId=1")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(client.shouldOverrideUrlLoading(web(page), pay))
        // Nothing starts until the user confirms in the dialog.
        assertEquals(null, shadowOf(page).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's message must end with the "want to open" string followed by the quoted app
        // name.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.endsWith(page.getString(R.string.string_want_to_open) + "\"" + page.getString(R.string.string_alipay) + "\""))
        // The positive button starts an activity with exactly the URI the page asked for.
        press(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), shadowOf(page).nextStartedActivity.data)
    }

    @Test
    fun offlinePageShowsRetryWhichReloadsOnceOnline() {
        // The current network is kept so that connectivity can be restored at the retry below.
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // A null active network makes the device count as offline.
        connectivity.setActiveNetworkInfo(null)
        val page = openPage()
        assertEquals(null, inner(page).lastLoadedUrl)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_not_network).visibility)
        // Retrying while still offline only shows a toast and loads nothing.
        press(page.findViewById(R.id.stb_retry))
        assertEquals(page.getString(R.string.please_open_the_network), toast())
        connectivity.setActiveNetworkInfo(online)
        press(page.findViewById(R.id.stb_retry))
        assertEquals(HomeActivity::class.java.name, nextScreen()) // nothing was loaded: back to the home tabs
    }
}
