/*
 * Decides where a launch goes and, for a logged-in user, checks or renews the stored access token
 * before opening the next screen. initData records the environment, runs AppInitializer when the
 * stored version differs, then routes to GuideActivity, LoginActivity or enterMainFlow.
 * enterMainFlow checks the token with the server; an invalid or nearly expired token leads to
 * refreshToken. refreshToken tries a refresh-token grant and, after an invalid refresh token, one
 * password grant. Success paths build web URLs from SpUtils values, open MainActivity,
 * HomeActivity or SelectOrganizationActivity, then finish; parseDeepLink fills AppConfig.JUMP_URL
 * from a scheme link or a click2url extra.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.meltatec.community.MainActivity
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.CheckTokenModel
import com.meltatec.community.model.LoginModel
import com.meltatec.community.networks.HashMapNull
import com.meltatec.community.utlis.NetworkUtils
import com.meltatec.community.view.StateButton
import java.util.Random
import unnamed.ActivityJumper
import unnamed.ActivityStack
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.AppInitializer
import unnamed.ComposeTransformers
import unnamed.DateUtils
import io.reactivex.disposables.Disposable
import unnamed.ExitHelper
import unnamed.JsonUtils
import unnamed.LanguageUtils
import unnamed.NotificationHelper
import io.reactivex.Observable
import unnamed.OrgCache
import unnamed.SpUtils
import unnamed.StringUtils
import unnamed.ViewIds

class StartActivity : BaseActivity() {
    /**
     * Set once refreshToken learns that the refresh token was rejected. It makes the next
     * refreshToken call send a password grant instead.
     */
    private var needPasswordRelogin: Boolean = false
    /**
     * True while a password grant is pending, so a failure of that grant goes straight to
     * LoginActivity instead of retrying. This limits refreshToken to one extra attempt.
     */
    private var passwordGrantInProgress: Boolean = false
    private val loginModel: LoginModel = LoginModel()
    /**
     * initView overwrites this with false, so isShowGuide returns false once initView has run.
     */
    private var showGuide: Boolean = true
    /**
     * Hold the lang value put into built URLs and the locale code sent with API calls. Both stay
     * empty until onResume assigns them.
     */
    private var languageSetting=""
    private var localeCode=""
    /**
     * Passed to the maintenance check and to DownTimeActvity. This class never puts values into
     * it.
     */
    private val launchExtras = Bundle()

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    fun enterMainFlow() {
        ExitHelper.Companion.prepareWindow(this)
        val decorView = window.decorView
        val bgDrawable = resources.getDrawable(R.mipmap.back)
        decorView.background = bgDrawable

        findViewById<ProgressBar>(ViewIds.startProgressBar).visibility = View.VISIBLE
        // The maintenance check is called before AppConfig.maintenanceState is read. A state of 1
        // is reset to 0 so it does not carry over, the downtime screen opens, and every activity
        // in ActivityStack is finished.
        HomeActivity.MaintenanceHolder.startMaintenanceCheck(launchExtras)
        if (AppConfig.maintenanceState == 1) {
            AppConfig.maintenanceState = 0
            ActivityJumper.startActivity(this, DownTimeActvity::class.java, launchExtras)
            ActivityStack.Companion.getInstance().finishAll()
        } else {
            // The stored access token is sent to checkToken when the chain is subscribed.
            // Callbacks run under the schedulers and the disposable container this activity
            // supplies.
            Observable.just(SpUtils.getString(AppConfigKeys.ACCESS_TOKEN))
                .concatMap { accessToken ->
                    AppConfig.getInstance().apiService.checkToken(getLocaleCode(), accessToken)
                }
                .compose(ComposeTransformers.applySchedulers(this))
                .subscribe(object: BaseObserver<CheckTokenModel>(getDisposables()) {
                    override fun onErrorMessage(message: String) {
                        // A message that is not JSON, or has no error field, yields null here and
                        // falls to the LoginActivity branch. Only invalid_token tries a refresh.
                        when (runCatching { JsonUtils.toJsonObject(message).getString("error") }.getOrNull()) {
                            "invalid_token" -> {
                                refreshToken()
                            }
                            else -> ActivityJumper.startActivity(this@StartActivity, LoginActivity::class.java)
                        }
                    }

                    override fun onSuccess(data: CheckTokenModel) {
                        val exp = DateUtils.parseTime(data.exp)
                        val nextPeriod = DateUtils.currentTime()
                        // The span between the parsed expiry and the current time decides the
                        // path. A result below 6, in timeSpan's unit, renews the token; otherwise
                        // the current session is used.
                        val nextTimes = DateUtils.timeSpan(exp, nextPeriod)
                        if (nextTimes < 6) {
                            // token 剩余有效期不足时刷新
                            refreshToken()
                        } else {
                            // Notification handling is enabled for the stored user ID with a
                            // random notification ID before this screen is left.
                            val notificationConfig = NotificationHelper.NotificationConfig()
                            notificationConfig.type = 2
                            notificationConfig.userId = SpUtils.getString(AppConfigKeys.USER_ID)
                            notificationConfig.enabled = true
                            NotificationHelper.getInstance().handle(applicationContext,
                                Random().nextInt(),
                                notificationConfig)

                            // Routing: non-local logins go to MainActivity. Local logins go to
                            // HomeActivity when an organization cache is stored, otherwise to
                            // SelectOrganizationActivity with the saved WEB_URL.
                            if (SpUtils.getString(AppConfigKeys.LOGIN_TYPE) != "local") {
                                ActivityJumper.startActivity(this@StartActivity, MainActivity::class.java)
                            } else {
                                if (!android.text.TextUtils.isEmpty(
                                        SpUtils.getString(
                                            AppConfigKeys.SAVE_URL_CACHE_VALUE
                                        )
                                    )
                                ) {
                                    ActivityJumper.startActivity(this@StartActivity, HomeActivity::class.java)
                                } else {
                                    val bundle = Bundle()
                                    bundle.putString(
                                        "webUrl",
                                        SpUtils.getString(AppConfigKeys.WEB_URL)
                                    )
                                    ActivityJumper.startActivity(
                                        this@StartActivity,
                                        SelectOrganizationActivity::class.java, bundle
                                    )
                                }
                            }
                            // finish runs only on this branch. The refresh branch finishes from
                            // refreshToken's success callback instead.
                            finish()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Only reveals the no-network layout; the request still proceeds. The
                        // retry button wired in initData hides the layout and calls enterMainFlow
                        // again once connected.
                        if (!NetworkUtils.isConnected()) {
                            findViewById<LinearLayout>(ViewIds.ll_not_network).visibility =
                                View.VISIBLE
                        }
                    }
                })
        }
    }

    /**
     * Appends session and member fields from SpUtils as &name=value pairs, so url must already
     * contain a query start. For example, a url ending in #?a=1 becomes
     * #?a=1&access_token=…&token=… with the same token in both. memberName is sent as both
     * memberName and name. appTypeCode is 2 only when APP_TYPE_CODE is exactly "2"; otherwise it
     * is 1.
     */
    fun buildHomeUrl(url: String): String {
        if (!TextUtils.isEmpty(SpUtils.getString(AppConfigKeys.SAVE_URL_CACHE_VALUE))) {
            // OrgCache.parse is called only when the cached organization value is non-empty.
            OrgCache.parse(
                SpUtils.getString(
                    AppConfigKeys.SAVE_URL_CACHE_VALUE
                )
            )
        }
        val builder = SpannableStringBuilder()
        builder.append(url)
        val accessToken = SpUtils.getString(AppConfigKeys.ACCESS_TOKEN)
        val refreshToken = SpUtils.getString(AppConfigKeys.REFRESH_TOKEN)
        builder.append("&access_token=${accessToken}")
        builder.append("&token=${accessToken}")
        builder.append("&refresh_token=${refreshToken}")
        builder.append("&appOrgType=group_9")
        builder.append("&apptype=nssa")
        if (SpUtils.getString(AppConfigKeys.APP_TYPE_CODE) == "2") {
            builder.append("&appTypeCode=2")
        } else {
            builder.append("&appTypeCode=1")
        }
        builder.append("&memberId=${SpUtils.getString(AppConfigKeys.MEMBER_ID)}")
        val memberName = SpUtils.getString(AppConfigKeys.MEMBER_NAME)
        builder.append("&memberName=${memberName}")
        builder.append("&name=${memberName}")
        builder.append("&memberNo=${SpUtils.getString(AppConfigKeys.MEMBER_NO)}")
        builder.append("&orgId=${SpUtils.getString(AppConfigKeys.ORG_ID)}")
        builder.append("&userId=${SpUtils.getString(AppConfigKeys.USER_ID)}")
        builder.append("&login_name=${SpUtils.getString(AppConfigKeys.LOGIN_NAME)}")
        val orgName = SpUtils.getString(AppConfigKeys.ORG_NAME)
        val unitIds = SpUtils.getString(AppConfigKeys.UNIT_IDS)
        val unitNames = SpUtils.getString(AppConfigKeys.UNIT_NAMES)
        builder.append("&orgName=${orgName}")
        builder.append("&unitIds=${unitIds}")
        builder.append("&unitNames=${unitNames}")
        return builder.toString()
    }

    fun parseDeepLink(dataString: String?, click2url: String?) {
        if (dataString != null && dataString.isNotEmpty() && dataString.startsWith("jifenzhisq")) {
            var url = dataString.replace("jifenzhisq://?", "", true)
            if (url.startsWith("jifenzhisq://app/openApp?")) {
                url = url.replace("jifenzhisq://app/openApp?", "", true)
            }
            AppConfig.JUMP_URL = buildHomeUrl("${AppConfig.H5_URL}/#?${url}")
        } else if (click2url != null && click2url.isNotEmpty() && click2url.startsWith("http")) {
            // 应用内语言固定为 zh_CN
            val languageInApp = if ("zh_CN".contains("zh")) "zh_CN" else "en_US"
            // click2url must start with http. The extra fields are joined with &, so the link is
            // expected to already carry a query.
            val splicingUrl = StringBuilder(click2url)
            splicingUrl.append("&access_token=${SpUtils.getString(AppConfigKeys.ACCESS_TOKEN)}")
            splicingUrl.append("&user_id=${SpUtils.getString(AppConfigKeys.USER_ID)}")
            splicingUrl.append("&memberId=${SpUtils.getString(AppConfigKeys.MEMBER_ID)}")
            splicingUrl.append("&lang=$languageInApp")
            splicingUrl.append("&appOrgType=group_9")
                .append("&mpmStyle=group_9")
                .append("&closeWb=1")
                .append("&hideHeader=1")
            // 令牌和用户信息只发给平台自己的主机
            AppConfig.JUMP_URL = if (StringUtils.isPlatformUrl(click2url)) splicingUrl.toString() else click2url
        }
    }

    /**
     * Builds a token request map: a password grant after an invalid refresh token, otherwise a
     * refresh_token grant. Local logins send local:loginName as the username; other logins send
     * enterprise:companyCode:account.
     */
    private fun refreshToken() {
        Observable.just(object : HashMapNull() {
        })
            .concatMap { map ->
                if (isNeedPasswordRelogin()) {

                    // Marked before sending so that onErrorMessage can tell a failed password
                    // grant apart from a failed refresh.
                    setPasswordGrantInProgress(true)
                    map["grant_type"] = "password"
                    if (SpUtils.getString(AppConfigKeys.LOGIN_TYPE) == "local") {
                        map["password"] = SpUtils.getString(AppConfigKeys.LOCAL_PASSWORD)
                        map["username"] = "local:${SpUtils.getString(AppConfigKeys.LOGIN_NAME)}"
                    } else {
                        map["password"] = SpUtils.getString(AppConfigKeys.ENTERPRISE_PASSWORD)
                        map["username"] = "enterprise:${SpUtils.getString(AppConfigKeys.COMPANY_CODE)}:${
                            SpUtils.getString(AppConfigKeys.ENTERPRISE_ACCOUNT)
                        }"
                    }
                } else {
                    map["grant_type"] = "refresh_token"
                    map["refresh_token"] = SpUtils.getString(AppConfigKeys.REFRESH_TOKEN)
                }
                // getToken receives the locale code set in onResume together with the filled map.
                AppConfig.getInstance().apiService.getToken(getLocaleCode(), map)
            }
            .compose(ComposeTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<LoginModel>(getDisposables()) {
                override fun onErrorMessage(message: String?) {
                    if (isPasswordGrantInProgress()) {
                        // Resetting this leaves needPasswordRelogin true, and the user is sent to
                        // LoginActivity.
                        setPasswordGrantInProgress(false)
                        ActivityJumper.startActivity(this@StartActivity, LoginActivity::class.java)
                    } else {
                        val jsonObject = runCatching { JsonUtils.toJsonObject(message) }.getOrNull()
                        val error = jsonObject?.optString("error")
                        var errorDescription = jsonObject?.optString("error_description") ?: ""
                        when (error) {
                            "invalid_grant" -> {
                                // Only an invalid_grant whose description contains Invalid refresh
                                // token leads to one retry with a password grant. All other
                                // errors, including non-JSON messages, open LoginActivity.
                                if (errorDescription.contains("Invalid refresh token")) {
                                    setNeedPasswordRelogin(true)
                                    refreshToken()
                                } else {
                                    ActivityJumper.startActivity(this@StartActivity, LoginActivity::class.java)
                                }
                            }
                            else -> ActivityJumper.startActivity(this@StartActivity, LoginActivity::class.java)
                        }
                    }
                }

                override fun onSuccess(data: LoginModel) {
                    val notificationConfig = NotificationHelper.NotificationConfig()
                    notificationConfig.type = 2
                    notificationConfig.userId = data.user_id
                    notificationConfig.enabled = true
                    NotificationHelper.getInstance().handle(this@StartActivity.applicationContext,
                        Random().nextInt(),
                        notificationConfig)
                    // Builds the web entry URL on HOME_HOST_URL from the new tokens. name is
                    // appended empty when the response has none, and lang comes from onResume.
                    val builder = SpannableStringBuilder()
                    builder.append(AppConfig.HOME_HOST_URL)
                    builder.append("?access_token=").append(data.access_token)
                    builder.append("&refresh_token=").append(data.refresh_token)
                    builder.append("&login_name=").append(data.login_name)
                    builder.append("&login_type=").append(data.login_type)
                    builder.append("&name=")
                    if (!TextUtils.isEmpty(data.name)) {
                        builder.append(data.name)
                    }
                    builder.append("&user_id=").append(data.user_id)
                    builder.append("&app_id=app_mpm_android")
                    builder.append("&hideHeader=1")
                    builder.append("&lang=" + getLanguageSetting())
                    // Non-local logins store the URL with company_code as WEB_URL and open
                    // MainActivity. Local logins with a cached organization store it as HOME_URL,
                    // save the new access token and open HomeActivity. Local logins without a
                    // cache swap the host to ORG_HOST_URL, store the result as WEB_URL and pass it
                    // to SelectOrganizationActivity.
                    if (data.login_type != "local") {
                        builder.append("&company_code=").append(data.company_code)
                        SpUtils.putString(AppConfigKeys.WEB_URL, builder.toString())
                        ActivityJumper.startActivity(this@StartActivity, MainActivity::class.java)
                    } else {
                        if (!android.text.TextUtils.isEmpty(SpUtils.getString(AppConfigKeys.SAVE_URL_CACHE_VALUE))) {
                            SpUtils.putString(AppConfigKeys.HOME_URL, builder.toString())
                            SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, data.access_token)
                            ActivityJumper.startActivity(this@StartActivity, HomeActivity::class.java)
                        } else {
                            val bundle = Bundle()
                            val webUrl =
                                builder.toString().replace(AppConfig.HOME_HOST_URL, AppConfig.ORG_HOST_URL)
                            bundle.putString(
                                "webUrl",
                                webUrl
                            )
                            SpUtils.putString(AppConfigKeys.WEB_URL, webUrl)
                            ActivityJumper.startActivity(
                                this@StartActivity,
                                SelectOrganizationActivity::class.java, bundle
                            )
                        }
                    }
                    finish()
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the container handed to each BaseObserver, so pending token requests stop
        // delivering callbacks once this activity is destroyed.
        getDisposables().dispose()
        findViewById<ProgressBar>(ViewIds.startProgressBar).visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes this screen directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun getLanguageSetting(): String {
        return languageSetting
    }
    fun getLocaleCode(): String {
        return localeCode
    }

    override fun onResume() {
        super.onResume()
        // Maps the stored morelang choice. chinese and english set both values directly. system or
        // an empty value sends lang=system in URLs but picks the locale code from the device
        // language. Any other stored value leaves the previous values in place.
        when(SpUtils.getString("morelang")){
            "chinese"->{
                languageSetting="zh_CN"
                localeCode="zh_CN"
            }
            "english"->{
                languageSetting="en"
                localeCode="en"
            }
            "system", ""->{
                languageSetting="system"
                val languageSystem=LanguageUtils.getSystemLanguage(this@StartActivity)
                if (languageSystem.contains("zh")) {
                    localeCode="zh_CN"
                } else {
                    localeCode="en"
                }

            }
        }
    }

    override fun initView() {
        // The stored SHOW_GUIDE value is read and then replaced by false, so isShowGuide returns
        // false from here on.
        showGuide = SpUtils.getBoolean(AppConfigKeys.SHOW_GUIDE, true)
        ExitHelper.Companion.register(this)
        // 引导页不再显示
        showGuide = false
        val intent = getIntent()
        // Reads both the intent's data URI and the click2url extra that ShowAgreementActivity
        // forwards.
        parseDeepLink(intent.dataString, getIntent().getStringExtra("click2url"))
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        // 初始化静态变量
        val webEnv = AppConfig.baseUrl
        // The environment is picked by substring of baseUrl, with dev checked before test. A URL
        // containing neither is treated as prod, and the result is also persisted.
        AppConfig.ENVIRONMENT =
            when {
                webEnv.contains("dev") -> "dev"
                webEnv.contains("test") -> "test"
                else -> "prod"
            }
        SpUtils.putString(AppConfigKeys.ENVIRONMENT, AppConfig.ENVIRONMENT)

        val newVersion = "4.2.1"
        // AppInitializer runs when the stored version is missing or differs from this string. The
        // string is then saved, so later launches of the same build skip initialization.
        if (newVersion != SpUtils.getString(AppConfigKeys.APP_VERSION) || SpUtils.getString(AppConfigKeys.APP_VERSION) == "") {
            AppInitializer.initialize(this)
        }
        SpUtils.putString(AppConfigKeys.APP_VERSION, newVersion)
        /**
         * android 6之前的版本先提示版本过低，确认后继续执行启动流程
         * android 6以后版本直接执行启动流程
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6, routing waits for the button of this non-cancelable dialog; from
            // Android 6 on, it runs at once. Both paths use the same order: the guide first, then
            // LoginActivity when IS_LOGIN is false, otherwise enterMainFlow.
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.string_Low_version))
            builder.setCancelable(false)
            builder.setPositiveButton(resources.getString(R.string.string_I_know)) { dialogInterface: DialogInterface?, i: Int ->
                if (isShowGuide()) {
                    val intent = Intent(this, GuideActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    if (!SpUtils.getBoolean(AppConfigKeys.IS_LOGIN, false)) {
                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        enterMainFlow()
                    }
                }
                // On this path the retry listener is attached only after the dialog button is
                // pressed.
                findViewById<StateButton>(ViewIds.stb_retry).setOnClickListener { view: View? ->
                    if (NetworkUtils.isConnected()) {
                        findViewById<LinearLayout>(ViewIds.ll_not_network).visibility =
                            View.GONE
                        enterMainFlow()
                    }
                }
            }
            val dialog = builder.create()
            dialog.show()
        } else {
            if (isShowGuide()) {
                startActivity(Intent(this, GuideActivity::class.java))
                finish()
            } else {
                if (!SpUtils.getBoolean(AppConfigKeys.IS_LOGIN, false)) {// 判断登入状态
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                } else {
                    enterMainFlow()
                }
            }
            // Retry does nothing while offline. Once connected, it hides the no-network layout and
            // runs enterMainFlow again.
            findViewById<StateButton>(ViewIds.stb_retry).setOnClickListener { view: View? ->
                if (NetworkUtils.isConnected()) {
                    findViewById<LinearLayout>(ViewIds.ll_not_network).visibility = View.GONE
                    enterMainFlow()
                }
            }
        }
    }

    fun isShowGuide(): Boolean {
        return showGuide
    }

    fun isNeedPasswordRelogin(): Boolean {
        return needPasswordRelogin
    }

    fun isPasswordGrantInProgress(): Boolean {
        return passwordGrantInProgress
    }

    fun setNeedPasswordRelogin(value: Boolean) {
        needPasswordRelogin = value
    }

    fun setPasswordGrantInProgress(value: Boolean) {
        passwordGrantInProgress = value
    }
}
