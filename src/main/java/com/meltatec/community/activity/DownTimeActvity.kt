/*
 * Shows a service-stopped screen whose message and time come from intent extras, using Chinese or
 * English values depending on a saved language choice. initData copies the extras into the five
 * string fields before it fills the two TextViews, so any missing extra leaves that field at its
 * default. The OK button posts a local notification with the stored system notice, clears the push
 * badge and turns push off. Unless the login screen is on top, it also wipes the saved session and
 * web storage, finishes every activity and opens login. Back exits the whole app instead of
 * returning.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.igexin.sdk.PushManager
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.tencent.smtt.sdk.WebStorage
import java.util.Random
import unnamed.ActivityJumper
import unnamed.ActivityStack
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.AppUtils
import unnamed.LanguageUtils
import unnamed.NotificationHelper
import unnamed.SpUtils

class DownTimeActvity : BaseActivity() {
    /**
     * times and date are the Chinese-display values, with times bolded inside the content sentence
     * and date shown in timeTv. entimes and endate are the English counterparts.
     */
    var times=""
    var date=""
    var entimes=""
    var endate=""
    var error="未知错误"

    override fun getLayoutId(): Int = R.layout.activity_down_time

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        // On API 23 and later the light-status-bar flag draws dark icons, so they stay visible on
        // the white bar set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the whole app through ActivityStack and consumes the key, so the user cannot
        // go back to the screens behind this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStack.getInstance().exitApp()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras!!
            // Only the five known keys are copied. Each getString result is wrapped in a string
            // template, so a key whose value is null or not a String becomes the text "null".
            bundle.keySet().forEach {
                when (it) {
                    "times" -> {
                        times = "${bundle.getString("times")}"
                    }
                    "date" -> {
                        date = "${bundle.getString("date")}"
                    }
                    "entimes" -> {
                        entimes = "${bundle.getString("entimes")}"
                    }
                    "endate" -> {
                        endate = "${bundle.getString("endate")}"
                    }
                    "error" -> {
                        error = "${bundle.getString("error")}"
                    }
                }
            }
        }

        findViewById<Button>(R.id.okBtn).setOnClickListener {
            // 客户端通知
            val config = NotificationHelper.NotificationConfig()
            config.autoCancel = true
            // Each tap uses a random id, so repeated taps usually post separate notifications
            // instead of replacing one.
            val id = Random().nextInt()
            config.type = 3
            config.content = SpUtils.getString(AppConfigKeys.SYSTEM_NOTICES)
            NotificationHelper.getInstance().showNotification(this@DownTimeActvity, id, config)

            //清空角标
            PushManager.getInstance().setBadgeNum(this@DownTimeActvity, 0)
            //关闭push服务
            PushManager.getInstance().turnOffPush(this@DownTimeActvity)
            //如果在登陆界面就不清理了
            if (!AppUtils.isTopActivity(this@DownTimeActvity, "com.meltatec.community.activity.LoginActivity")) {
                SpUtils.putBoolean(AppConfigKeys.ISLOGIN, false)
                AppConfig.JUMP_FLAG = "home"
                SpUtils.putString(AppConfigKeys.PREF_USER_TOKEN, "")
                SpUtils.putString(AppConfigKeys.PREF_USER_PHONE, "")
                SpUtils.putString(AppConfigKeys.USER_ID, "")
                //clear webview storage
                WebStorage.getInstance().deleteAllData()
                // The tracked activities are finished first, and then LoginActivity is started
                // from this one.
                ActivityStack.getInstance().finishAll()
                ActivityJumper.startActivity(this@DownTimeActvity, LoginActivity::class.java)
            }
        }

        // 在系统服务停止界面实现语言切换
        when (SpUtils.getString("morelang")) {
            "system",""-> {
                val systemLanguage = LanguageUtils.getSystemLanguage(this@DownTimeActvity)
                // For example, a system language containing "zh" shows times and date, and
                // anything else shows entimes and endate.
                if (systemLanguage.contains("zh")) {
                    // Html.fromHtml renders the <b> tag, so the time value appears bold between
                    // the two resource strings.
                    findViewById<TextView>(R.id.contentTv).text = Html.fromHtml("${getResources().getString(R.string.system_contentOne)}" +
                            "<b>${times} </b>${getResources().getString(R.string.system_contentTwo)}")
                    findViewById<TextView>(R.id.timeTv).text = date
                }else{
                    findViewById<TextView>(R.id.contentTv).text = Html.fromHtml("${getResources().getString(R.string.system_contentOne)}" +
                            "<b> ${entimes} </b>${getResources().getString(R.string.system_contentTwo)}")
                    findViewById<TextView>(R.id.timeTv).text = endate
                }

            }
            "english"-> {
                findViewById<TextView>(R.id.contentTv).text = Html.fromHtml("${getResources().getString(R.string.system_contentOne)}" +
                        "<b> ${entimes} </b>${getResources().getString(R.string.system_contentTwo)}")
                findViewById<TextView>(R.id.timeTv).text = endate
            }
            "chinese"-> {
                findViewById<TextView>(R.id.contentTv).text = Html.fromHtml("${getResources().getString(R.string.system_contentOne)}" +
                        "<b>${times} </b>${getResources().getString(R.string.system_contentTwo)}")
                findViewById<TextView>(R.id.timeTv).text = date
            }

        }

    }

    override fun initView() {

    }

}
