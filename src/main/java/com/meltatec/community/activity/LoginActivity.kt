/*
 * Runs the login screen: it checks the entered account or phone number and password, asks the
 * server through checkLogin whether that account may sign in, and on code 200 runs the
 * password-grant login. Every click goes through onClick, where the Login button turns the raw
 * input into a prefixed username ("local:…" with a dialing code, or "enterprise:code:…") that
 * isOneLogin and login then send as form fields. A successful login writes tokens and login flags
 * to SpUtils and opens either organization selection or the main screen with a home URL carrying
 * those tokens. Country data is fetched from initData into three parallel lists, which the
 * phone-length check and the country picker use. Sticky EventBus events can start a login or clear
 * the saved local account, and QQ results reach the activity through onActivityResult.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.igexin.sdk.PushManager
import com.meltatec.community.MainActivity
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.CountryCodeModel
import com.meltatec.community.model.IsLoginModel
import com.meltatec.community.model.LoginModel
import com.meltatec.community.model.WebModel
import com.meltatec.community.model.WeiXinTokenModel
import com.meltatec.community.networks.HashMapNull
import com.meltatec.community.utlis.KeyboardUtils
import com.meltatec.community.utlis.NetworkUtils

import java.util.ArrayList
import java.util.Random

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_login3.*

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import unnamed.ActivityJumper
import unnamed.ActivityStack
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.ComposeTransformers
import unnamed.ExitHelper
import unnamed.JsonUtils
import unnamed.LanguageUtils
import unnamed.MessageEvent
import unnamed.NotificationHelper
import unnamed.RegexUtils
import unnamed.ResumeHelper
import unnamed.SpUtils
import unnamed.SimpleTextWatcher
import unnamed.StringUtils
import unnamed.ToastUtils
import io.reactivex.Observable
import com.tencent.tauth.IUiListener
import org.greenrobot.eventbus.Subscribe
import com.tencent.connect.UserInfo
import com.tencent.tauth.Tencent
import org.greenrobot.eventbus.EventBus
import com.tencent.tauth.UiError

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Current visibility of the password text; the two flags below keep a separate choice for
     * account mode and enterprise mode, so switching modes restores that mode's setting.
     */
    private var isPasswordVisible = false
    private var isPasswordVisibleAccount = false//是否现密
    private var isPasswordVisibleEnterprise = false//是否现密
    /**
     * Starts as the raw text from iv_user and is overwritten with the prefixed form before
     * isOneLogin and login send it.
     */
    var username = "" //手机号
    var password = "" //密码
    /**
     * Chooses between phone-number handling (0: dialing code appended, phone icons) and plain
     * account handling (any other value) in the Login click and the user-field icon.
     */
    private var mode = 0
    /**
     * Time in milliseconds of the last press of key code 4, used by onKeyDown for the
     * press-twice-to-exit rule.
     */
    private var lastBackPressTime: Long = 0
    private lateinit var mTencent: Tencent
    private lateinit var loginListener: IUiListener
    var langName = ""
    var langCode = ""
    /**
     * Set only by onLoginMainThread and appended to the redirect URLs built for result codes 11
     * and 12.
     */
    private var areaCode = ""
    /**
     * Handed to the maintenance check and then to DownTimeActvity, so whatever the check puts in
     * it reaches that screen.
     */
    private val extras = Bundle()

    /**
     * Parallel lists: index i in all three describes the same country, in the order the server
     * listed them, and the saved MOBILE_CODE_COUNTRY index picks the phone length.
     */
    private val countryCodes = ArrayList<String>()
    private val countryNames = ArrayList<String>()
    private val countryPhoneLengths = ArrayList<Int>()

    /**
     * 获取国家或地区分类
     */
    private fun loadCountryCodes() {
        // When offline, no request is made, a toast is shown and the lists stay empty, so the
        // phone-length check in onClick is skipped.
        if (NetworkUtils.isConnected()) {
            // The loading state is 2 while the request is in flight, and both callbacks put it
            // back to 0.
            AppConfig.loadingState = 2
            val params = HashMapNull()
            Observable.just(params)
                    .concatMap { AppConfig.getInstance().apiService.getCountryCodes(AppConfig.CRY_CODE_URL) }
                    .compose(ComposeTransformers.applySchedulers(this))
                    .subscribe(object : BaseObserver<String>(disposables) {
                        override fun onErrorMessage(message: String) {
                            AppConfig.loadingState = 0
                            ToastUtils.show(message)
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(result: String) {
                            AppConfig.loadingState = 0
                            try {
                                // Only the string code "200" fills the lists; any other code is
                                // shown as a toast as it is.
                                val status = JsonUtils.toJsonObject(result).getString("code")
                                if (status == "200") {
                                    val gson = Gson()
                                    val codeDetail = JsonUtils.toJsonObject(result).getString("resultData")
                                    // resultData is itself JSON text, so it is parsed again before
                                    // its "list" array is read.
                                    val elements = JsonParser().parse(JsonUtils.toJsonObject(codeDetail).getString("list")).asJsonArray
                                    // Entries are appended and the lists are never cleared, so
                                    // every call adds another full set.
                                    for (element in elements) {
                                        val result = gson.fromJson(element, CountryCodeModel::class.java)
                                        countryCodes.add(result.countryCode)
                                        countryNames.add(result.countryName)
                                        countryPhoneLengths.add(result.phoneLength)
                                    }
                                } else {
                                    ToastUtils.show(JsonUtils.toJsonObject(result).getString("code"))
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    })
        } else {
            ToastUtils.show(resources.getString(R.string.string_country_code))
        }
    }

    private fun getSimCountry(context: Context): String {

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The SIM country is an ISO code; it is upper-cased so initData can compare it with "MY".
        val simCountry = telephonyManager.simCountryIso
        return simCountry.toUpperCase()
    }

    /**
     * 协议部分
     */
    private fun getText(): SpannableString {
        // Builds the agreement sentence with two links: the first opens the service agreement and
        // the second the privacy policy, each in WebViewActivity with the current language added
        // to the URL.
        val spannableString = SpannableString(resources.getString(R.string.login_agree))
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("webUrl", AppConfig.SERVICE_AGREEMENT_URL + "&lang=" + LanguageUtils.getLanguage(this@LoginActivity))
                ActivityJumper.startActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.btn_red_hover)
                // Links take the hover-red color and lose the default underline.
                ds.isUnderlineText = false
            }
        }
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("webUrl", AppConfig.PRIVACY_POLICY_URL + "&lang=" + LanguageUtils.getLanguage(this@LoginActivity))
                ActivityJumper.startActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.btn_red_hover)
                ds.isUnderlineText = false
            }
        }
        // Character offsets into login_agree: the defaults fit the Chinese text, while English, or
        // a "system"/empty setting on a non-zh device, switches to 8..27 and 30..end.
        var length = 13
        var length1 = 14
        var length2 = 7
        when (SpUtils.getString("morelang")) {
            "system", "" -> {
                if (!LanguageUtils.getLanguage(this@LoginActivity).contains("zh")) {
                    length1 = 30
                    length = 27
                    length2 = 8
                }
            }
            "english" -> {
                length1 = 30
                length = 27
                length2 = 8
            }
        }
        // Example for English with a text longer than 27 characters: the agreement span covers
        // [8,27) and the privacy span covers [30,end); a shorter text falls back to [7,13) and
        // [14,end).
        if (resources.getString(R.string.login_agree).length > length) {
            spannableString.setSpan(clickableSpan, length2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(clickableSpan1, length1, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            spannableString.setSpan(clickableSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(clickableSpan1, 14, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    private fun loginQq() {
        // Uses the token and openid set by applyQqToken to request the QQ profile, which
        // QqUserInfoListener receives.
        val listener = UserInfo(this, mTencent.qqToken)
        listener.getUserInfo(QqUserInfoListener())
    }

    /**
     * Asks the WeChat userinfo endpoint for the profile that belongs to the token which
     * onNewIntent stored in weiXinToken.
     */
    private fun fetchWeChatUserInfo() {
        val params = HashMapNull()
        Observable.just(params)
                .concatMap {
                    // The parameters are filled inside concatMap, so weiXinToken is read only when
                    // the stream runs, not when it is built.
                    params["access_token"] = weiXinToken!!.access_token
                    params["openid"] = weiXinToken!!.openid
                    AppConfig.getInstance().apiService.request("https://api.weixin.qq.com/sns/userinfo", params)
                }
                .compose(ComposeTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<String>(disposables) {
                    override fun onErrorMessage(message: String) {
                    }

                    override fun onSuccess(t: String?) {
                    }
                })
    }

    fun applyQqToken(jsonObject: JSONObject) {
        try {
            // getString throws when any of the three keys is missing; that exception is caught
            // below and the Tencent session is left unchanged.
            val accessToken = jsonObject.getString("access_token")
            val expiresIn = jsonObject.getString("expires_in")
            val openID = jsonObject.getString("openid")
            // The token and openid are applied only when all three values are non-empty.
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openID)) {
                mTencent.setAccessToken(accessToken, expiresIn)
                mTencent.setOpenId(openID)
            }
        } catch (e: Exception) {

        }
    }

    private fun isOneLogin() {
        // startMaintenanceCheck runs first and maintenanceState is read right after it; state 1 is
        // used up (reset to 0), every activity is finished and the downtime screen opens instead
        // of the check.
        HomeActivity.MaintenanceHolder.startMaintenanceCheck(extras)
        if (AppConfig.maintenanceState == 1) {
            AppConfig.maintenanceState = 0
            ActivityStack.Companion.getInstance().finishAll()
            ActivityJumper.startActivity(this, DownTimeActvity::class.java, extras)
        } else {
            val params = object : HashMapNull() {}
            Observable.just(params)
                    .concatMap {
                        // username and password already carry their prefixes here, because onClick
                        // or onLoginMainThread set them just before calling.
                        it["password"] = password
                        it["username"] = username
                        AppConfig.getInstance().apiService.checkLogin(langCode, it)
                    }
                    .compose(ComposeTransformers.applySchedulers(this))
                    .subscribe(object : BaseObserver<BaseModels<IsLoginModel>>(disposables) {
                        override fun onErrorMessage(message: String) {
                            ToastUtils.show(message)
                        }

                        override fun onSuccess(result: BaseModels<IsLoginModel>) {
                            // Server code mapping: 1 and 2 are wrong credentials, 3 disabled, 4
                            // expired, 11 and 12 open web pages, 200 proceeds to login, and every
                            // other code does nothing.
                            when (result.code) {
                                1, 2 -> {
                                    // The message is set only while tv_error is hidden; showing it
                                    // also triggers layoutListener, which moves the agreement text
                                    // below it.
                                    if (!tv_error.isShown) {
                                        tv_error.text = resources.getString(R.string.login_user_password_error)
                                        tv_error.visibility = View.VISIBLE
                                    }
                                }
                                3 -> {
                                    ToastUtils.show(R.string.software_is_disabled)
                                }
                                4 -> {
                                    ToastUtils.show(R.string.software_has_expired)
                                }
                                11 -> {
                                    // Example result:
                                    // accountPageUrl?belongto=<usercenterUrl>&userId=<id>&source=mpmMobile&lang=system&areaCode=<areaCode>;
                                    // a null datas field is appended as the text "null".
                                    val builder = SpannableStringBuilder(AppConfig.accountPageUrl)
                                    builder.append("?belongto=").append(result.datas?.usercenterUrl)
                                            .append("&userId=").append(result.datas?.id)
                                            .append("&source=mpmMobile").append("&lang=" + langName)//添加语言
                                            .append("&areaCode=" + areaCode)//区号
                                    val bundle = Bundle()
                                    bundle.putString("webUrl", builder.toString())
                                    ActivityJumper.startActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
                                }
                                12 -> {
                                    // Same shape as code 11, but it starts from phonePageUrl and
                                    // sends the mobile number in place of the user id.
                                    val builder = SpannableStringBuilder(AppConfig.phonePageUrl)
                                    builder.append("?belongto=").append(result.datas?.usercenterUrl)
                                            .append("&phone=").append(result.datas?.mobile)
                                            .append("&source=mpmMobile").append("&lang=" + langName)
                                            .append("&areaCode=" + areaCode)
                                    val bundle = Bundle()
                                    bundle.putString("webUrl", builder.toString())
                                    ActivityJumper.startActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
                                }
                                else -> {
                                    //可以登录的情况
                                    if (result.code == 200) {
                                        // Reached only after the server has accepted these
                                        // credentials.
                                        login()
                                    }
                                }
                            }
                        }
                    })
        }
    }


    private fun login() {
        // Clears whatever ExitHelper holds before a new login starts.
        ExitHelper.Companion.clear(this)
        var admin = ""
        //判断当前登录的类型
        if (username.contains("local:")) {
            admin = username.substring(6)
        }
        // Auto-login path: when loginAction is "login" and a saved "name" exists, the saved
        // credentials replace the current ones and loginAction is cleared, so this happens once.
        if (AppConfig.loginAction == "login") {
            if (SpUtils.getString("name") != "") {
                username = SpUtils.getString("name")
                password = SpUtils.getString("passw")
                AppConfig.loginAction = ""
            }
        }

        // Shown for the request; onComplete and onErrorMessage both hide it.
        loginProgressBar.visibility = View.VISIBLE
        val params = object : HashMapNull() {}
        Observable.just(params)
                .concatMap {
                    // Form fields for a password grant; langCode picks the server language.
                    it["grant_type"] = "password"
                    it["password"] = password
                    it["username"] = username
                    it["admin"] = admin
                    AppConfig.getInstance().apiService.login(langCode, it)
                }
                .compose(ComposeTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<LoginModel>(disposables) {
                    override fun onComplete() {
                        loginProgressBar.visibility = View.GONE
                    }

                    override fun onSuccess(result: LoginModel) {
                        // Push is switched on after every successful login if it was off.
                        if (!PushManager.getInstance().isPushTurnedOn(this@LoginActivity)) {
                            PushManager.getInstance().turnOnPush(this@LoginActivity)
                        }

                        //NotificationHelper 传递消息
                        val model = NotificationHelper.NotificationConfig()
                        // Type 2 with the user id tells NotificationHelper that this user is
                        // signed in; the request code passed with it is a random int.
                        model.let {
                            it.type = 2
                            it.userId = result.user_id
                            it.enabled = true
                        }
                        val random = Random()
                        val requestCode = random.nextInt()
                        NotificationHelper.getInstance().handle(applicationContext, requestCode, model)

                        SpUtils.put(AppConfigKeys.LOGGED_IN, true)
                        // Which logged-in flag is set depends on whether the enterprise field is
                        // visible when the response arrives.
                        if (et_login_enterprise_code.isShown) {
                            SpUtils.put(AppConfigKeys.ENTERPRISE_LOGGED_IN, true)
                        } else {
                            SpUtils.put(AppConfigKeys.LOCAL_LOGGED_IN, true)
                        }
                        // login_type picks which remembered name is written; tv_account_switch
                        // later reads these names to decide whether to clear the inputs.
                        if (result.login_type == "local") {
                            SpUtils.put(AppConfigKeys.LOCAL_LOGIN_NAME, result.login_name)
                            SpUtils.put(AppConfigKeys.LOCAL_PASSWORD, password)
                        } else if (result.login_type == "enterprise") {
                            SpUtils.put(AppConfigKeys.ENTERPRISE_LOGIN_NAME, result.login_name)
                            SpUtils.put(AppConfigKeys.ENTERPRISE_CODE, et_login_enterprise_code.text.toString())
                            SpUtils.put(AppConfigKeys.ENTERPRISE_PASSWORD, password)
                        }
                        // These four values are always stored, whatever the login type.
                        SpUtils.put(AppConfigKeys.USER_ID, result.user_id)
                        SpUtils.put(AppConfigKeys.LOGIN_TYPE, result.login_type)
                        SpUtils.put(AppConfigKeys.ACCESS_TOKEN, result.access_token)
                        SpUtils.put(AppConfigKeys.REFRESH_TOKEN, result.refresh_token)

                        // Home URL shape:
                        // HOME_HOST_URL?access_token=…&refresh_token=…&login_name=…&login_type=…&name=…&user_id=…&app_id=app_mpm_android&hideHeader=1&lang=<langName>.
                        val builder = SpannableStringBuilder()
                        builder.append(AppConfig.HOME_HOST_URL)
                        builder.append("?access_token=")
                        builder.append(result.access_token)
                        builder.append("&refresh_token=")
                        builder.append(result.refresh_token)
                        builder.append("&login_name=")
                        builder.append(result.login_name)
                        builder.append("&login_type=")
                        builder.append(result.login_type)
                        builder.append("&name=")
                        //name可能是空的，app那边时刻处理
                        if (!TextUtils.isEmpty(result.name)) {
                            builder.append(result.name)
                        }
                        builder.append("&user_id=")
                        builder.append(result.user_id)
                        builder.append("&app_id=app_mpm_android")
                        builder.append("&hideHeader=1")
                        builder.append("&lang=" + langName)//添加语言
                        //本地注册
                        if (result.login_type == "local") {
                            // For local accounts the URL is stored as both HOME_URL and WEB_URL
                            // and passed on so an organization can be chosen; finish keeps the
                            // login screen out of the back stack.
                            val bundle = Bundle()
                            bundle.putString("webUrl", builder.toString())
                            SpUtils.put(AppConfigKeys.HOME_URL, builder.toString())
                            SpUtils.put(AppConfigKeys.WEB_URL, builder.toString())
                            ActivityJumper.startActivity(this@LoginActivity, SelectOrganizationActivity::class.java, bundle)
                            this@LoginActivity.finish()
                        } else {
                            //企业
                            builder.append("&company_code=")
                            builder.append(result.company_code)
                            SpUtils.put(AppConfigKeys.HOME_URL, builder.toString())
                            this@LoginActivity.openActivity(this@LoginActivity, MainActivity::class.java)
                            this@LoginActivity.finish()
                        }
                    }

                    override fun onErrorMessage(message: String) {
                        loginProgressBar.visibility = View.GONE
                        // A failed login clears both login-type flags, whichever mode was tried.
                        SpUtils.put(AppConfigKeys.LOCAL_LOGGED_IN, false)
                        SpUtils.put(AppConfigKeys.ENTERPRISE_LOGGED_IN, false)
                        // The error text is expected to be JSON with an "error" key; text that
                        // isn't JSON, or has no such key, gives null and no message is shown.
                        val error = runCatching { JsonUtils.toJsonObject(message).getString("error") }.getOrNull()
                        if (error != null) {
                            when (error) {
                            //公司不存在
                                "company_not_found" -> {
                                    ToastUtils.show(R.string.enterprise_code_error)
                                }
                            //过期
                                "company_expired" -> {
                                    ToastUtils.show(R.string.software_has_expired)
                                }
                            //停用
                                "company_unavailable" -> {
                                    ToastUtils.show(R.string.software_is_disabled)
                                }
                            //基础错误
                                "user_not_found", "invalid_grant" -> {
                                    if (!tv_error.isShown) {
                                        ToastUtils.show(R.string.login_user_password_error)
                                        tv_error.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    }
                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only these two request codes are passed to the Tencent SDK, which reports the outcome to
        // loginListener.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Base QQ callback that casts the response to a JSONObject and passes it to onJsonResult;
     * subclasses must override onJsonResult, because the base version throws.
     */
    open inner class AuthCallback : IUiListener {
        override fun onCancel() {}

        override fun onError(error: UiError) {}
        override fun onComplete(response: Any?) {
            // A null or non-JSONObject response makes this cast throw.
            onJsonResult(response as JSONObject)
        }

        open fun onJsonResult(o: JSONObject) {
            throw NullPointerException()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
        //密码是否可见
            R.id.iv_password_yes -> {
                // Toggles the visibility and also records the new state for whichever mode is
                // showing, so tv_account_switch can restore it later.
                if (!isPasswordVisible) {
                    isPasswordVisible = true
                    iv_password_yes.isSelected = true
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    if (et_login_enterprise_code.isShown) {
                        isPasswordVisibleEnterprise = true
                    } else {
                        isPasswordVisibleAccount = true
                    }
                } else {
                    isPasswordVisible = false
                    iv_password_yes.isSelected = false
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    if (et_login_enterprise_code.isShown) {
                        isPasswordVisibleEnterprise = false
                    } else {
                        isPasswordVisibleAccount = false
                    }
                }
                // Puts the cursor back at the end of the text after the transformation is swapped.
                et_password.setSelection(et_password.text.toString().length)
            }
        //删除输入手机号
            R.id.iv_remove_phone -> {
                iv_user.setText("")
                iv_remove_phone.visibility = View.GONE
            }
        //其他语言跳转
            R.id.more_language -> {
                ActivityJumper.startActivity(this@LoginActivity, MoreLanguageActivity::class.java)
            }
        //切换账户
            R.id.tv_account_switch -> {
                // Enterprise to account mode: the inputs are cleared only when no local login name
                // is remembered, and the account mode's saved password visibility is restored.
                if (et_login_enterprise_code.isShown) {
                    et_login_enterprise_code.visibility = View.GONE
                    view5.visibility = View.GONE
                    if (StringUtils.isEmpty(SpUtils.getString(AppConfigKeys.LOCAL_LOGIN_NAME))) {//没有账户记住登录帐号
                        iv_user.setText("")
                        et_password.setText("")
                    }
                    tv_account_switch.text = resources.getString(R.string.user_firm_account_switch)
                    tv_forget_password.visibility = View.VISIBLE
                    tv_enterprise_add.visibility = View.VISIBLE
                    if (isPasswordVisibleAccount) {
                        iv_password_yes.isSelected = true
                        et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        iv_password_yes.isSelected = false
                        et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                } else {
                    // Account to enterprise mode: the same rules, using the enterprise remembered
                    // name and visibility flag; the forgot-password and register links are hidden.
                    et_login_enterprise_code.visibility = View.VISIBLE
                    view5.visibility = View.VISIBLE
                    if (StringUtils.isEmpty(SpUtils.getString(AppConfigKeys.ENTERPRISE_LOGIN_NAME))) {//没有企业账户记住登录帐号
                        iv_user.setText("")
                        et_password.setText("")
                    }
                    tv_account_switch.text = resources.getString(R.string.user_account_switch)
                    tv_forget_password.visibility = View.GONE
                    tv_enterprise_add.visibility = View.GONE
                    if (isPasswordVisibleEnterprise) {
                        iv_password_yes.isSelected = true
                        et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        iv_password_yes.isSelected = false
                        et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                }
            }
        //去往注册
            R.id.tv_chang_login, R.id.tv_enterprise_add -> {
                ActivityJumper.startActivity(this@LoginActivity, RegisterActivity::class.java)
            }
        //忘记密码
            R.id.tv_forget_password -> {
                ActivityJumper.startActivity(this@LoginActivity, ResetPasswordActivity::class.java)
            }
            R.id.tv_login_agree_select -> {
                // Toggling the agreement checkbox also hides any error shown before.
                tv_error.visibility = View.GONE
                tv_login_agree_select.isSelected = !tv_login_agree_select.isSelected
            }
        //登录
            R.id.stb_login -> {
                //如果软键盘打开先关闭
                KeyboardUtils.hideSoftInputForActivity(this@LoginActivity)
                iv_user.clearFocus()
                et_password.clearFocus()
                //先检查是否同意协议
                if (!tv_login_agree_select.isSelected) {
                    tv_error.text = "请阅读并同意相关协议"
                    tv_error.visibility = View.VISIBLE
                    return
                }
                username = iv_user.text.toString()
                password = et_password.text.toString()
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                    // tv_error is shown with whatever text it last had.
                    tv_error.visibility = View.VISIBLE
                    return
                }
                // Only inputs longer than the allowed length are rejected: with a length of 11, a
                // 12-digit number gives 12 - 11 = 1 > 0 and shows the error, while shorter numbers
                // pass.
                if (RegexUtils.isMobile(username) && countryPhoneLengths.size > 0) {
                    if (username.length - countryPhoneLengths[SpUtils.getInt(AppConfigKeys.MOBILE_CODE_COUNTRY, 0)] > 0) {
                        tv_error.text = resources.getString(R.string.string_photo_number_login)
                        tv_error.visibility = View.VISIBLE
                        return
                    }
                }
                //如果顶部的et_login_enterprise_code是显示状态，进入企业登录，不然进入本地登录，本地登录分解是否有加号，没有加号加中国代码
                if (et_login_enterprise_code.isShown) {
                    val enterpriseCode = et_login_enterprise_code.text.toString()//企业id
                    // The prefix is added before the empty-code check; a later click reads iv_user
                    // again, so the prefix does not pile up.
                    username = "enterprise:$enterpriseCode:$username"
                    if (StringUtils.isEmpty(enterpriseCode)) {
                        tv_error.text = "请输入企业代码"
                        tv_error.visibility = View.VISIBLE
                        return
                    }
                    isOneLogin()
                } else {
                    if (mode == 0) {
                        var set = false
                        if (select_phone_number.text != null) {
                            if (select_phone_number.text != "") {
                                // The leading character of the dialing label is dropped, for
                                // example "+60" with 123456 gives "local:123456:60".
                                username = "local:$username:${select_phone_number.text.subSequence(1, select_phone_number.text.length)}"
                                set = true
                            }
                        }
                        if (!set) {
                            // Without a dialing label, 86 is used, giving "local:<input>:86".
                            username = "local:$username:${86}"
                        }

                    } else {
                        // Any non-zero mode sends the account without a dialing code.
                        username = "local:$username"
                    }
                    isOneLogin()
                }
            }
            R.id.select_pic, R.id.select_phone_number -> {
                val bundle = Bundle()
                val intent = Intent(this@LoginActivity, MobileNumberSelectionActivity::class.java)
                // The picker gets the codes and the names, but not the phone lengths.
                bundle.putStringArrayList("countryCodeSum", countryCodes)//国家代码
                bundle.putStringArrayList("countryNameSum", countryNames)//国家名称
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Checked first, because unregistering an object that isn't registered would throw.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        try {
            //移除listener
            val vto = tv_error.viewTreeObserver
            // Removes the listener that initData added, so it stops reacting to layouts on this
            // view tree.
            vto.removeOnGlobalLayoutListener(layoutListener)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventMainThread(messageEvent: MessageEvent) {
        // Removing the sticky event means it is handled once and not delivered again the next time
        // the activity registers.
        EventBus.getDefault().removeStickyEvent(messageEvent)
        when (messageEvent.code) {
            // Code 200 clears both inputs and the saved local login name and credentials.
            200 -> {
                iv_user.setText("")
                et_password.setText("")
                SpUtils.put(AppConfigKeys.LOCAL_LOGGED_IN, false)
                SpUtils.put(AppConfigKeys.LOCAL_LOGIN_NAME, "")
                SpUtils.put(AppConfigKeys.LOCAL_PASSWORD, "")
            }
        }
    }


    /**
     * Set by onNewIntent and read by fetchWeChatUserInfo.
     */
    private var weiXinToken: WeiXinTokenModel? = null
    /**
     * Assigned in initData and removed in onDestroy.
     */
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    // tv_error's visibility the constraints were last set for: applyTo lays out again, so the
    // listener sets them only when it changes (else every layout would start another one)
    private var appliedErrorVisibility = -1

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Example: the first press at t=0 only shows the toast and stores the time; a second press
        // at 1500 ms ends the app, while one at 2500 ms shows the toast again.
        if (keyCode == 4) {
            val currentTMS = System.currentTimeMillis()
            if (currentTMS - lastBackPressTime > 2000) {
                ToastUtils.show(StringUtils.getString(R.string.press_again_to_exit).format(StringUtils.getString(R.string.app_name)))
                lastBackPressTime = currentTMS
                return true
            }
            //关闭整个应用程序
            ActivityStack.Companion.getInstance().finishAll()
            exitProcess(0)
        }
        return super.onKeyDown(keyCode, event)
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onLoginMainThread(webModel: WebModel) {
        val params = webModel.params
        // A blank company code means a local login, "local:<username>"; otherwise the result is
        // "enterprise:<code>:<username>".
        username = if (TextUtils.isEmpty(params.companyCode)) {
            "local:${params.username}"
        }
        else {
            "enterprise:${params.companyCode}:${params.username}"
        }
        password = params.password
        // The text before the first ":" of the username, so "60:123456" gives "60"; a username
        // without a colon is used whole.
        areaCode = params.username.substringBefore(":")
        isOneLogin()
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so that later getIntent calls return it rather than the launching
        // one.
        setIntent(intent)
        weiXinToken = intent?.getParcelableExtra("weiXinTokenModel")
        fetchWeChatUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so a code chosen in the picker screen shows up on return;
        // "+86" is used when nothing is saved.
        select_phone_number.text = SpUtils.getString(AppConfigKeys.MOBILE_CODE, "+86")

        ResumeHelper.instance.onResume(this@LoginActivity)
        // langName goes into the web URLs and langCode into API calls; any other setting keeps the
        // values from before.
        when (SpUtils.getString("morelang")) {
            "system", "" -> {
                langName = "system"
                langCode = if (LanguageUtils.getLanguage(this@LoginActivity).contains("zh")) {
                    "zh_CN"
                } else {
                    "en"
                }
            }
            "chinese" -> {
                langName = "zh_CN"
                langCode = "zh_CN"
            }
            "english" -> {
                langName = "en"
                langCode = "en"
            }
        }
    }

    override fun initData() {
        // Sticky events such as WebModel are delivered as soon as the activity registers.
        EventBus.getDefault().register(this)
        stb_login.setOnClickListener(this)
        // Returns false so the touch still reaches the layout after the keyboard is hidden.
        constraintLayout.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                KeyboardUtils.hideSoftInputForActivity(this@LoginActivity)
                iv_user.clearFocus()
                et_password.clearFocus()
            }
            false
        }
        iv_password_yes.setOnClickListener(this)
        tv_forget_password.setOnClickListener(this)
        tv_login_agree_select.setOnClickListener(this)
        iv_remove_phone.setOnClickListener(this)
        tv_enterprise_add.setOnClickListener(this)
        tv_account_switch.setOnClickListener(this)
        iv_user.addTextChangedListener(object : SimpleTextWatcher(iv_user, 3, iv_remove_phone) {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (tv_error.visibility == View.VISIBLE) {
                    tv_error.visibility = View.GONE
                }
                // Login is enabled only with a non-empty user field and a password of at least 6
                // characters; for example "abc" with "12345" leaves it disabled. The password
                // watcher applies the same rule.
                val stb_loginEnabled = iv_user.text.toString().length > 0 && et_password.text.toString().length >= 6
                if (stb_loginEnabled) {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimary))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimary))
                } else {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                }
                stb_login.isEnabled = stb_loginEnabled
            }

            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // The icon shows the active style while the field has text and the default style
                // when it is empty, in the phone or account style chosen by mode.
                if (mode == 0) {
                    var set = false
                    if (iv_user.text.toString() != "") {
                        if (iv_user.text != null) {
                            val drawable = resources.getDrawable(R.drawable.ic_phonenumber_ac)
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            et_start_pic.setImageDrawable(drawable)
                            set = true
                        }
                    }
                    if (!set) {
                        val drawable = resources.getDrawable(R.drawable.ic_phonenumber_de)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        et_start_pic.setImageDrawable(drawable)
                    }
                } else {
                    var set = false
                    if (iv_user.text.toString() != "") {
                        if (iv_user.text != null) {
                            val drawable = resources.getDrawable(R.drawable.ic_logn_account_selected)
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            et_start_pic.setImageDrawable(drawable)
                            set = true
                        }
                    }
                    if (!set) {
                        val drawable = resources.getDrawable(R.drawable.ic_logn_account_default)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        et_start_pic.setImageDrawable(drawable)
                    }
                }
            }
        })

        et_password.addTextChangedListener(object : SimpleTextWatcher(et_password, 1) {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (tv_error.visibility == View.VISIBLE) {
                    tv_error.visibility = View.GONE
                }
                val stb_loginEnabled = iv_user.text.toString().length > 0 && et_password.text.toString().length >= 6
                if (stb_loginEnabled) {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimary))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimary))
                } else {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                }
                stb_login.isEnabled = stb_loginEnabled
            }
        })

        // Puts tv_login_agree below view5 while tv_error is gone or invisible, and below tv_error
        // while it is visible.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (tv_error.visibility == appliedErrorVisibility) return@OnGlobalLayoutListener
            appliedErrorVisibility = tv_error.visibility
            val cs = ConstraintSet()
            cs.clone(tv_login_agree.parent as ConstraintLayout)
            if (tv_error?.visibility == View.GONE || tv_error?.visibility == View.INVISIBLE) {
                cs.connect(tv_login_agree.id, ConstraintSet.TOP, view5.id, ConstraintSet.BOTTOM)
            } else {
                cs.connect(tv_login_agree.id, ConstraintSet.TOP, tv_error.id, ConstraintSet.BOTTOM)
            }
            cs.applyTo(tv_login_agree.parent as ConstraintLayout)
        }

        //注册布局改变监听
        val vto = tv_error.viewTreeObserver
        vto.addOnGlobalLayoutListener(layoutListener)

        et_login_enterprise_code.addTextChangedListener(object : SimpleTextWatcher(et_login_enterprise_code, 2) {
        })
        // LinkMovementMethod is required for the clickable spans from getText to respond to taps.
        tv_login_agree.text = getText()
        tv_login_agree.movementMethod = LinkMovementMethod.getInstance()

        more_language.setOnClickListener(this)
        tv_chang_login.setOnClickListener(this)
        select_pic.setOnClickListener(this)
        select_phone_number.setOnClickListener(this)
        // The Chinese logo is used for the "chinese" setting or a zh system language; every other
        // case uses the other logo.
        when (SpUtils.getString("morelang")) {
            "system", "" -> {
                if (LanguageUtils.getLanguage(this@LoginActivity).contains("zh")) {
                    iv_logo.setImageResource(R.drawable.logo_slogan)
                } else {
                    iv_logo.setImageResource(R.drawable.im_logoslogan)
                }
            }
            "chinese" -> {
                iv_logo.setImageResource(R.drawable.logo_slogan)
            }
            "english" -> {
                iv_logo.setImageResource(R.drawable.im_logoslogan)
            }
        }
        // A Malaysian SIM makes +60 the default; it is saved to MOBILE_CODE, which onResume reads
        // back for the label.
        if (getSimCountry(this@LoginActivity) == "MY") {
            SpUtils.put(AppConfigKeys.MOBILE_CODE, "+60")
            select_phone_number.text = resources.getString(R.string.sixzone)
        }
        // Launch-time auto-login: the maintenance check runs first, and if maintenance is not set,
        // login goes straight to the server without the checkLogin step.
        if (AppConfig.loginAction == "login") {
            HomeActivity.MaintenanceHolder.startMaintenanceCheck(extras)
            if (AppConfig.maintenanceState == 1) {
                AppConfig.maintenanceState = 0
                ActivityJumper.startActivity(this, DownTimeActvity::class.java, extras)
                ActivityStack.Companion.getInstance().finishAll()
            } else {
                login()
            }
        }
        // Country data is requested after the rest of the setup, on every call to initData.
        loadCountryCodes()
    }

    override fun initView() {
        // Created here so that onActivityResult has a listener to pass to the Tencent SDK.
        loginListener = QqUserLoginListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login3
    }

    /**
     * On a successful QQ authorization it applies the returned token first and then requests the
     * user profile, which needs that token.
     */
    open inner class QqUserLoginListener(activity: LoginActivity) : LoginActivity.AuthCallback() {

        override fun onJsonResult(o: JSONObject) {
            applyQqToken(o)
            loginQq()
        }
    }
}
