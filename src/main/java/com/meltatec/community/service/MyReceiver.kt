/*
 * Handles JPush broadcasts by action. Registration and custom-message broadcasts are only logged.
 * A received notification is logged, raises a counter shared through the companion object, updates
 * the launcher badge and is passed by title to NotificationHelper. An opened notification lowers
 * the counter and parses a MessageModel from the intent. It then opens a web page, the home
 * activity or NoLayoutActivity, depending on the link and on isAppInForeground.
 * setNotificationCount lets other code overwrite the shared count that the badge is built from.
 */
package com.meltatec.community.service

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.helper.Logger

import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.activity.NoLayoutActivity
import com.meltatec.community.activity.WebViewActivity
import com.meltatec.community.model.MessageModel

import unnamed.AppConfigKeys
import unnamed.BadgeUtils
import unnamed.JsonUtils
import unnamed.SpUtils
import unnamed.StringUtils

import unnamed.NotificationHelper

import java.util.Locale

class MyReceiver : BroadcastReceiver() {
    private val tag: String = "MyReceiver"

    @SuppressLint("DefaultLocale")
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        Logger.d(tag, "onReceive - " + intent.action + ", extras: ")
        if (JPushInterface.ACTION_REGISTRATION_ID == (intent.action)) {
            Logger.d(tag, "JPush 用户注册成功")
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED == (intent.action)) {
            Logger.d(tag, "接受到推送下来的自定义消息")
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == (intent.action)) {
            Logger.d(tag, "接受到推送下来的通知")
            this.logNotification(context, bundle)
            // The counter lives in the companion object, so it carries over between broadcasts
            // while the process runs and starts at 0 in a new process.
            notificationCount++
            BadgeUtils.setCount(notificationCount, context)
            NotificationHelper.getInstance().showNotification(context, bundle?.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE))

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED == (intent.action)) {
            // The guard stops the count at zero. For example, opening a notification after the
            // count was set to 0 leaves the badge at 0, not -1.
            if (notificationCount > 0) notificationCount--
            BadgeUtils.setCount(notificationCount, context)
            Logger.d(tag, "用户点击打开了通知")
            var messageModel = MessageModel()
            //华为、荣耀手机优先从 intent.data 中解析消息
            val mBrand: String = Build.BRAND.lowercase(Locale.getDefault())
            // The brand is lowercased, so "HUAWEI" and "Honor" both match. For these brands a
            // non-empty intent.data is parsed. Otherwise they fall back to the EXTRA_EXTRA JSON,
            // as every other brand does.
            if (mBrand == "huawei" || mBrand == "honor") {
                if (intent.data != null && intent.data.toString() != "") {
                    messageModel =
                        JsonUtils.fromJson(intent.data.toString(), MessageModel::class.java)
                } else {
                    messageModel = JsonUtils.fromJson(
                        bundle?.getString(JPushInterface.EXTRA_EXTRA),
                        MessageModel::class.java
                    )
                }

            } else {
                messageModel = JsonUtils.fromJson(
                    bundle?.getString(JPushInterface.EXTRA_EXTRA),
                    MessageModel::class.java
                )
            }
            // Only links starting with "http" open the web view, which also covers "https". The
            // return after launching keeps the fallback below from starting a second activity.
            if (messageModel != null && !TextUtils.isEmpty(messageModel.click2url) && messageModel.click2url
                    .startsWith("http")
            ) {
                val webIntent = Intent(context, WebViewActivity::class.java)
                // URLs that StringUtils.isPlatformUrl accepts get the stored token, the user id
                // and two fixed flags appended. "&" is used if the URL already has "?". For
                // example, ".../p?a=1" becomes
                // ".../p?a=1&access_token=…&user_id=…&closeWb=1&hideHeader=1". Other URLs pass
                // through unchanged.
                webIntent.putExtra(
                    "webUrl",
                    if (!StringUtils.isPlatformUrl(messageModel.click2url)) messageModel.click2url else StringBuilder()
                        .append(messageModel.click2url)
                        .append(if (messageModel.click2url.contains("?")) "&" else "?")
                        .append("access_token=")
                        .append(SpUtils.getString(AppConfigKeys.ACCESS_TOKEN))
                        .append("&user_id=")
                        .append(SpUtils.getString(AppConfigKeys.USER_ID))
                        .append("&closeWb=1&hideHeader=1")
                        .toString()
                )
                if (isAppInForeground(context)) {
                    // Starting an activity from a receiver's non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(webIntent)
                } else {
                    val intent1 = Intent(context, HomeActivity::class.java)
                    intent1.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    // HomeActivity is placed first and the web page on top of it, so pressing back
                    // on the page lands on home.
                    context.startActivities(arrayOf(intent1, webIntent))
                }
                return
            }
            // This is reached when there is no message or no http link.
            if (isAppInForeground(context)) {
                val intent1 = Intent(context, NoLayoutActivity::class.java)
                intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent1)
            } else {
                val intent2 = Intent(context, HomeActivity::class.java)
                intent2.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivities(arrayOf(intent2))
            }
        } else {
            Logger.d(tag, "Unhandled intent - " + intent.action)
        }
    }


    // 打印通知的标题、内容和附加数据
    fun logNotification(context: Context, bundle: Bundle?) {
        // Each value is null when the bundle is null. String concatenation then logs "null"
        // instead of throwing.
        val title = bundle?.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE)
        Logger.d(tag, " title : " + title)
        val message = bundle?.getString(JPushInterface.EXTRA_ALERT)
        Logger.d(tag, "message : " + message)
        val extras = bundle?.getString(JPushInterface.EXTRA_EXTRA)
        Logger.d(tag, "extras : " + extras)
    }

    /**
     * Returns true as soon as one of up to 50 running tasks has this package as its base or top
     * activity. An empty list returns false.
     */
    fun isAppInForeground(context: Context): Boolean {
        //Returns a list of the tasks that are currently running
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.getRunningTasks(50)
        for (appProcess in appProcesses) {
            if (appProcess.baseActivity!!.packageName == context.packageName
                || appProcess.topActivity!!.packageName == context.packageName
            ) {
                return true
            }
        }
        return false
    }

    companion object {
        private var notificationCount = 0 //自定义全局变量 通知计数
        /**
         * The next received or opened notification counts from this value. For example, after
         * setting 0, one received notification shows a badge of 1.
         */
        fun setNotificationCount(notificationCount: Int) {
            this.notificationCount = notificationCount
        }
    }
}
