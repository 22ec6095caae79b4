package com.meltatec.community.push

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import com.meltatec.community.AppTest
import com.meltatec.community.R
import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.activity.LoginActivity
import com.meltatec.community.service.AdvanceLoadX5Service
import com.meltatec.community.utlis.WindowUtils.WindowShowService
import com.meltatec.community.view.X5WebView
import com.tencent.smtt.sdk.QbSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import unnamed.AppConfigKeys
import unnamed.AppStatusManager
import unnamed.FloatWindowManager
import unnamed.MessagePopManager
import unnamed.SpUtils
import java.net.Proxy
import java.net.URL

/** Issue 10 jobs 5–8: server pop-ups, network state to the tabs, X5 preload, floating window, base screen. */
class PushScreensTest : AppTest() {

    /**
     * The X5WebView is unwrapped and cast to a platform WebView so Robolectric's shadow can report
     * the last script it evaluated; only the latest call is kept, so a later script hides an
     * earlier one.
     */
    private fun script(fragment: androidx.fragment.app.Fragment) =
        shadowOf(fragment.requireView().findViewById<X5WebView>(R.id.webView).view as android.webkit.WebView).lastEvaluatedJavascript

    /**
     * Token, organisation, member and user ids are saved before opening, so the screen starts
     * logged in; org1 and m1001 are the same values unread sends to the server.
     */
    private fun openHome(): HomeActivity {
        SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, "tok1")
        SpUtils.putString(AppConfigKeys.ORG_ID, "org1")
        SpUtils.putString(AppConfigKeys.MEMBER_ID, "m1001")
        SpUtils.putString(AppConfigKeys.USER_ID, "u1001")
        SpUtils.putString("lastClassName", "HomeActivity")
        return open(HomeActivity::class.java)
    }

    /**
     * Proxy.NO_PROXY keeps a system proxy out of the loopback request. The raw JSON is searched
     * for a quoted id, so "msg1" matches only that id and not, say, msg10.
     */
    private fun unread() = URL("http://127.0.0.1:18089/message/api/pop/list?orgId=org1&memberId=m1001")
        .openConnection(Proxy.NO_PROXY).getInputStream().reader().readText()

    /**
     * The dialog's detail text tells which pop-up is on screen: Notice for the first, Organisation
     * for the second.
     */
    private fun popTitle(d: Dialog) = d.findViewById<TextView>(R.id.message_content_detail).text.toString()

    @Test
    fun serverMessagesPopUpAreMarkedReadAndAnOrgChangeCallsThePage() {
        AppStatusManager.getInstance().setAppStatus(1)
        // The static dialog is cleared so that waitFor can't pass on a dialog left over from an
        // earlier test.
        MessagePopManager.dialog = null
        val home = openHome()
        // The messages come from the server over HTTP, so the test polls instead of asserting
        // right after opening.
        waitFor("the pop-up") { MessagePopManager.dialog?.isShowing == true }
        val dialog = MessagePopManager.dialog
        assertEquals("Notice", popTitle(dialog))
        // Closing the first pop-up shows the next one in the same Dialog object, which is why
        // dialog is read again without fetching it anew; the close also marks msg1 read, which the
        // poll below waits for.
        press(dialog.findViewById(R.id.messagepop_close))
        assertEquals("Organisation", popTitle(dialog))
        waitFor("the read mark") { !unread().contains("\"msg1\"") }

        // The organisation pop-up's detail button closes the dialog and makes the second tab's
        // page run onChangeOrg with org2; it also marks msg2 read.
        press(dialog.findViewById(R.id.messagepop_detail_btn))
        assertFalse(dialog.isShowing)
        assertEquals("onChangeOrg(\"org2\")", script(home.bottomAdapter.getFragment(1)))
        waitFor("the read mark") { !unread().contains("\"msg2\"") }
    }

    @Test
    fun aPopUpLinkToAnotherSiteOpensWithoutTheUsersData() {
        AppStatusManager.getInstance().setAppStatus(1)
        MessagePopManager.dialog = null
        // With msg1 and msg2 stored locally as read, the pop-up that shows is expected to carry
        // the external link checked below.
        SpUtils.putString(AppConfigKeys.READ_MESSAGE_IDS, "[\"msg1\",\"msg2\"]")
        openHome()
        waitFor("the pop-up") { MessagePopManager.dialog?.isShowing == true }
        press(MessagePopManager.dialog.findViewById(R.id.messagepop_detail_btn))
        // The webUrl extra must equal the bare link, so any token, organisation or member
        // parameter appended to it would fail the check.
        assertEquals("https://news.example.org/item?id=7", shadowOf(app).nextStartedActivity.getStringExtra("webUrl"))
    }

    @Test
    fun popUpsAreFetchedAtMostOnceInTenSeconds() {
        AppStatusManager.getInstance().setAppStatus(1)
        MessagePopManager.dialog = null
        // A last fetch 5000 ms ago falls inside the 10 s window, so opening home must not fetch.
        SpUtils.putLong("message_pop_time", System.currentTimeMillis() - 5000)
        val home = openHome()
        // A check that nothing happened can't be polled for, so the test sleeps 300 ms and idles
        // to give any fetch time to show before asserting.
        Thread.sleep(300); idle()
        assertNull(MessagePopManager.dialog)
        // At 11000 ms the last fetch is 1 s past the window, so a direct fetchMessages call must
        // show the pop-up.
        SpUtils.putLong("message_pop_time", System.currentTimeMillis() - 11000)
        MessagePopManager().fetchMessages(home)
        waitFor("the pop-up") { MessagePopManager.dialog?.isShowing == true }
    }

    @Test
    fun networkChangesReachTheTabsListener() {
        AppStatusManager.getInstance().setAppStatus(0)
        val home = openHome()
        // The expected scripts show that the saved callback name becomes the function the tabs
        // call, with the network state as its argument.
        SpUtils.putString(AppConfigKeys.NETWORK_CALLBACK, "onNet")
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // No active network is reported as "0" to both tabs; after that, a connected Wi-Fi network
        // is reported as "1", checked on the second tab only.
        shadowOf(cm).setActiveNetworkInfo(null)
        // The connectivity broadcast is sent explicitly after each change to the shadow's network
        // info, and idle lets the receiver run before the scripts are read.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)); idle()
        assertEquals("onNet(\"0\")", script(home.bottomAdapter.getFragment(0)))
        assertEquals("onNet(\"0\")", script(home.bottomAdapter.getFragment(1)))
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)); idle()
        assertEquals("onNet(\"1\")", script(home.bottomAdapter.getFragment(1)))
    }

    @Test
    fun x5IsPreloadedAndTheFloatingWindowBroadcastsItsEvents() {
        // Robolectric records service starts without running them, so the recorded preload service
        // is created by hand before X5 is checked.
        val started = shadowOf(app).nextStartedService
        assertEquals(AdvanceLoadX5Service::class.java.name, started.component!!.className)
        Robolectric.buildService(AdvanceLoadX5Service::class.java, started).create()
        assertTrue(QbSdk.getIsInitX5Environment())

        // The floating window is dismissed first so the window manager holds only the new
        // service's view, which single() requires.
        FloatWindowManager.getInstance().dismiss()
        // Overlay permission is granted so the service can add its window.
        ShadowSettings.setCanDrawOverlays(true)
        val service = Robolectric.buildService(WindowShowService::class.java).create().startCommand(0, 1)
        val wm = Shadow.extract<ShadowWindowManagerImpl>(service.get().getSystemService(Context.WINDOW_SERVICE))
        // single() fails if the service added no view or more than one; the click must be the last
        // broadcast the app sent.
        wm.views.single().performClick()
        assertEquals("window_broad_cast", shadowOf(app).broadcastIntents.last().action)
        // Destroying the service must remove its view from the window manager.
        service.destroy()
        assertTrue(wm.views.isEmpty())
    }

    @Test
    fun screensClearBadgeOnStopAskForNotificationsAndKeepFontScale() {
        val nm = app.getSystemService(NotificationManager::class.java)
        // With notifications off, the login screen is expected to ask for POST_NOTIFICATIONS.
        shadowOf(nm).setNotificationsEnabled(false)
        // The font scale is set to 1.3 before the activity is built; the screen still reporting
        // 1.0 shows that it overrides the system scale.
        RuntimeEnvironment.setFontScale(1.3f)
        // A shown notification and a badge count of 3 give the stop step something to clear.
        unnamed.NotificationHelper.getInstance().showNotification(app, "Notice")
        unnamed.BadgeUtils.setCount(3, app)
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val screen = controller.get()
        assertEquals(1f, screen.resources.configuration.fontScale)
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"),
            shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        controller.pause().stop()
        // The default of -1 makes a missing badge_num key fail as well as a non-zero count.
        assertEquals(0, app.getSharedPreferences("getui", Context.MODE_PRIVATE).getInt("badge_num", -1))
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
        controller.destroy()
    }
}
