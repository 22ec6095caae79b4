/*
 * Handles a tap on a push notification: onCreate shows a bare TextView, then
 * handleNotificationIntent reads the message JSON from the intent's data URI, or from the
 * "JMessageExtra" extra if that is empty. The parsed fields are shown in the TextView, then the
 * user is routed on: an extras value starting with "http" opens WebViewActivity, and anything else
 * opens NoLayoutActivity. When isAppInForeground finds no other task of this app, HomeActivity is
 * started as well (for a URL) or instead (otherwise). The activity finishes itself only after a
 * successful parse.
 */
package com.meltatec.community.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONException
import org.json.JSONObject

import unnamed.AppConfigKeys
import unnamed.SpUtils
import unnamed.StringUtils

/**
 * 处理点击跳转
 */
class OpenClickActivity:AppCompatActivity() {
    val TAG: String = "OpenClickActivity"
    val KEY_MSGID = "msg_id"
    val KEY_ROM_TYPE = "rom_type"
    val KEY_TITLE = "n_title"
    val KEY_CONTENT = "n_content"
    val KEY_EXTRAS = "n_extras"

    /**
     * Assigned in onCreate before handleNotificationIntent runs, which writes to it; calling that
     * method earlier throws.
     */
    lateinit var contentView : TextView

     override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        contentView = TextView(this)
        setContentView(contentView)//这里只用了一个textview显示信息，可根据自己需求更改
        handleNotificationIntent()//处理点击后获取标题、内容等信息。
    }

    /**判断 App 是否在前台*/
    fun isAppInForeground(context:Context):Boolean{
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager;
        val taskList = activityManager.getRunningTasks(50);
        for (task in taskList) {
            // Skips tasks rooted at this activity, so a task opened only for the click does not
            // count as the app showing; the !! throws if a task reports no base or top activity.
            if (task.baseActivity!!.className != javaClass.name && (task.baseActivity!!.packageName == context.packageName || task.topActivity!!.packageName == context.packageName))
                return true;//true表示程序是显示着的
        }
        return false;
    }

    /**处理点击跳转*/
    fun handleNotificationIntent(){
        var msg_content: String? = null
        Log.d(TAG, "用户点击打开了通知")

        // The data URI takes precedence; the extras are read only when it yields nothing.
        if (intent.data != null) {
            msg_content = intent.data.toString()
        }

        //JPush通知栏点击事件，从extras中获取消息内容
        if (TextUtils.isEmpty(msg_content) && intent.extras != null) {
            msg_content = intent.extras!!.getString("JMessageExtra")
        }

        Log.w(TAG, "msg content is $msg_content")
        // With no message the TextView stays empty and the activity is not finished.
        if (TextUtils.isEmpty(msg_content)) {
            return
        }

        try {
            val msgObj = JSONObject(msg_content!!)
            val msgId = msgObj.optString(KEY_MSGID)
            // A missing rom_type reads as 0; values above 127 wrap when narrowed to Byte.
            val romType = msgObj.optInt(KEY_ROM_TYPE).toByte()
            val notificationTitle = msgObj.optString(KEY_TITLE)
            val notificationContent = msgObj.optString(KEY_CONTENT)
            val extras = msgObj.optString(KEY_EXTRAS)

            val logInfo = "msgId:$msgId".plus("\n").plus("title:$notificationTitle").plus("\n")
                    .plus("content:$notificationContent").plus("\n").plus("extras:$extras")
                    .plus("\n").plus("platform:${getPlatformName(romType)}")
            contentView.text = logInfo//获取业务数据后在此可以进行业务逻辑操作。

            // A missing n_extras reads as "", which falls to the else branch.
            if (extras.startsWith("http")) {
                var webIntent = Intent(this,WebViewActivity::class.java)
                val webUrl = StringBuilder(extras)
                webUrl.append(if (extras.contains("?")) "&" else "?").append("access_token=${SpUtils.getString(AppConfigKeys.ACCESS_TOKEN)}")
                    .append("&user_id=${SpUtils.getString(AppConfigKeys.USER_ID)}")
                    .append("&closeWb=1")
                    .append("&hideHeader=1")
                // The token-bearing URL is passed only when StringUtils.isPlatformUrl accepts
                // extras; otherwise the raw value goes through unchanged.
                webIntent.putExtra("webUrl",if (StringUtils.isPlatformUrl(extras)) webUrl.toString() else extras)
                if(isAppInForeground(this)){
                    webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(webIntent)
                }else{
                    var homeIntent = Intent(this, HomeActivity::class.java)
                    homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // Builds a back stack of home then web page, so pressing back on the page
                    // lands on HomeActivity.
                    startActivities(arrayOf(homeIntent,webIntent))
                }
            } else {
                if(isAppInForeground(this)){
                    var noLayoutIntent = Intent(this, NoLayoutActivity::class.java)
                    noLayoutIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(noLayoutIntent)
                }else{
                    var homeIntent = Intent(this, HomeActivity::class.java)
                    homeIntent.flags =   Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivities(arrayOf(homeIntent))
                }
            }


            finish()

        } catch (e:JSONException) {
            // A malformed payload is only logged, and the activity stays open showing nothing.
            Log.w(TAG, "parse notification error")
        }
    }

    fun getPlatformName(platform:Byte):String {
        var resultPlatform = "jpush"
        when(platform){
            0.toByte() ->  resultPlatform = "jpush"
            1.toByte() -> resultPlatform = "xiaomi"
            2.toByte() -> resultPlatform = "huawei"
            3.toByte() -> resultPlatform = "meizu"
            4.toByte() -> resultPlatform = "oppo"
            5.toByte() -> resultPlatform = "vivo"
            // Codes 6, 7 and any unmapped value keep the default set above.
            8.toByte() -> resultPlatform = "fcm"
        }
        return resultPlatform
    }
}
