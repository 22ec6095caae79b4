/*
 * Checks what the app does with what the push SDKs deliver. JPush broadcasts go only to the app's
 * own package, and the looper is drained after each one. The test then reads the badge count from
 * the "getui" preferences, the posted notifications and the screens started. Clicks route by
 * click2url or n_extras: a page on the app's server opens in WebViewActivity with the saved token
 * appended, over HomeActivity, and another site opens without it. A missing target brings up
 * HomeActivity, and with a faked task in front a non-web target opens NoLayoutActivity. The last
 * test follows alias results and Oppo, Meizu and Getui messages through log lines and the badge.
 */
package com.meltatec.community.push

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.service.JPushMessageReceiver
import com.heytap.mcssdk.PushService
import com.igexin.sdk.GTIntentService
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meltatec.community.AppTest
import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.activity.NoLayoutActivity
import com.meltatec.community.activity.OpenClickActivity
import com.meltatec.community.activity.WebViewActivity
import com.meltatec.community.service.MyGTIntentService
import com.meltatec.community.service.MyReceiver
import cn.jpush.android.service.PluginOppoPushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.AppConfigKeys
import unnamed.NotificationHelper
import unnamed.SpUtils

/** Issue 10 jobs 1–4: what the push SDKs hand the app, and the screens, badge and notices that follow. */
class PushReceiverTest : AppTest() {
    /**
     * The URL already has a query, so appended parameters must start with &.
     */
    private val url = "http://127.0.0.1:18089/h5/message?id=7"

    /**
     * Returns -1 when the badge was never written, so it can be told apart from zero.
     */
    private fun badge() = app.getSharedPreferences("getui", Context.MODE_PRIVATE).getInt("badge_num", -1)

    /**
     * setPackage sends the broadcast only to the app's receivers. The title is "Notice", the alert
     * is "Hello", and idle lets the receivers run before the caller checks.
     */
    private fun jpush(action: String, extra: String) = app.sendBroadcast(Intent(action).setPackage(app.packageName)
        .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Notice").putExtra(JPushInterface.EXTRA_ALERT, "Hello")
        .putExtra(JPushInterface.EXTRA_EXTRA, extra)).also { idle() }

    private fun signIn() {
        // The saved token and user id that the app appends to its own page URLs.
        SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, "tok1")
        SpUtils.putString(AppConfigKeys.USER_ID, "u1001")
    }

    /**
     * Fakes one running task with HomeActivity at its base and top, so the app counts as being in
     * front.
     */
    private fun foreground() {
        val task = ActivityManager.RunningTaskInfo()
        task.baseActivity = ComponentName(app, HomeActivity::class.java)
        task.topActivity = task.baseActivity
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(task))
    }

    /** Web page over the home screen, with the saved token, for a click while the app is in the background. */
    private fun assertWebOverHome() {
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The app keeps the original query and appends access_token, user_id, closeWb=1 and
        // hideHeader=1, in that order.
        assertEquals("$url&access_token=tok1&user_id=u1001&closeWb=1&hideHeader=1", web.getStringExtra("webUrl"))
        // HomeActivity is started as well, so the page sits over the home screen.
        assertEquals(HomeActivity::class.java.name, nextScreen())
    }

    @Test
    fun notificationReceivedRaisesBadgeAndShowsIt_openedLowersItAndOpensItsPage() {
        // Resets the shared counter so the badge starts from zero.
        MyReceiver.setNotificationCount(0)
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{}")
        assertEquals(1, badge())
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Exactly one notification is posted, and its android.text extra holds the title "Notice".
        assertEquals("Notice", shown.single().extras.getCharSequence("android.text").toString())
        // A broadcast with no extras at all must still be counted.
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.packageName)) // no extras
        idle()
        assertEquals(2, badge())

        signIn()
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"click2url\":\"$url\"}")
        // Opening a notification lowers the badge from 2 to 1.
        assertEquals(1, badge())
        assertWebOverHome()
    }

    @Test
    fun openedWithoutPageBringsTheAppForward() {
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, "{}")
        // No click target and no faked task: the app is brought forward at HomeActivity.
        assertEquals(HomeActivity::class.java.name, nextScreen())
        foreground()
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"click2url\":\"mpm://none\"}")
        // With a task in front, a target that is not a web URL opens NoLayoutActivity.
        assertEquals(NoLayoutActivity::class.java.name, nextScreen())
    }

    @Test
    fun aClickToAnotherSiteOpensItWithoutTheToken() {
        signIn(); foreground()
        val other = "https://news.example.org/item?id=7"
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"click2url\":\"$other\"}")
        // A URL from another host is passed through unchanged, with no token added.
        assertEquals(other, shadowOf(app).nextStartedActivity.getStringExtra("webUrl"))
        // OpenClickActivity reads the same rule from n_extras in the JMessageExtra JSON.
        open(OpenClickActivity::class.java, Intent(app, OpenClickActivity::class.java).putExtra("JMessageExtra", "{\"n_extras\":\"$other\"}"))
        assertEquals(other, shadowOf(app).nextStartedActivity.getStringExtra("webUrl"))
    }

    @Test
    fun vendorChannelClickRoutesLikeJPush() {
        signIn()
        // A vendor-channel message in the JSON form OpenClickActivity reads. n_extras carries the
        // page to open.
        val msg = "{\"msg_id\":\"9\",\"rom_type\":2,\"n_title\":\"Notice\",\"n_content\":\"Hi\",\"n_extras\":\"$url\"}"
        val screen = open(OpenClickActivity::class.java, Intent(app, OpenClickActivity::class.java).putExtra("JMessageExtra", msg))
        assertWebOverHome()
        // The click screen finishes itself after routing.
        assertTrue(screen.isFinishing)
        foreground()
        // Here the message arrives as intent data rather than as an extra. An empty n_extras with
        // the app in front opens NoLayoutActivity.
        open(OpenClickActivity::class.java, Intent(app, OpenClickActivity::class.java).setData(android.net.Uri.parse("{\"n_extras\":\"\"}")))
        assertEquals(NoLayoutActivity::class.java.name, nextScreen())
    }

    @Test
    fun pushResultsAndVendorMessagesArePassedOn() {
        ShadowLog.clear()
        // True if any log under the tag has the given priority and a message starting with the
        // prefix.
        fun logged(tag: String, type: Int, start: String) = ShadowLog.getLogsForTag(tag).any { it.type == type && it.msg.startsWith(start) }
        val config = NotificationHelper.NotificationConfig().apply { type = 2; userId = "u1001"; enabled = true }
        // The config names user u1001, and the next assertion expects the alias result logged for
        // that user.
        NotificationHelper.getInstance().handle(app, 41, config)
        idle() // JPush answers the app's result receiver
        assertTrue(logged("NotificationHelper", Log.INFO, "alias done: JPushMessage{alias=u1001"))
        app.sendBroadcast(Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.packageName) // a refusal, as JPush reports it
            .putExtra(JPushMessageReceiver.EXTRA_OPERATION, "alias").putExtra("sequence", 43).putExtra("error_code", 6002))
        idle()
        // An alias result carrying error code 6002 must be logged at error level.
        assertTrue(logged("NotificationHelper", Log.ERROR, "alias failed"))

        // Builds the Oppo plugin service with an app-type MCS message whose content is "Hello".
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(PluginOppoPushService::class.java, Intent(PushService.ACTION_RECEIVE_MCS_MESSAGE)
            .putExtra(PushService.EXTRA_TYPE, "app").putExtra("content", "Hello")).create().startCommand(0, 1)
        assertTrue(logged(PluginOppoPushService.TAG, Log.DEBUG, "processMessage AppMessage{content=Hello}"))

        app.sendBroadcast(Intent(MzPushMessageReceiver.ACTION_MESSAGE).setPackage(app.packageName)
            .putExtra(MzPushMessageReceiver.EXTRA_METHOD, "message").putExtra("message", "from Meizu"))
        idle()
        // The Meizu receiver logs the message body under the "JPush-Meizu" tag.
        assertTrue(logged("JPush-Meizu", Log.DEBUG, "onMessage from Meizu"))

        // Resets the Getui service's static counter before its notification arrives.
        MyGTIntentService.notificationCount = 0
        Robolectric.buildService(MyGTIntentService::class.java, Intent().putExtra(GTIntentService.EXTRA_ACTION, "notification_arrived")
            .putExtra("title", "Notice").putExtra("content", "Hello")).create().startCommand(0, 1)
        // A Getui notification_arrived raises the same badge stored in the "getui" preferences to
        // 1.
        assertEquals(1, badge())
    }
}
