/*
 * Screen where a user enters an SMS code and a new password for the phone number and area code
 * taken from the launching intent, and is then logged in. The send button opens a slider captcha
 * dialog, and only a passed captcha calls sendSmsCode; a successful send disables that button
 * during a 60-second countdown. The login button posts the code, phone, area code and password to
 * the saveNew endpoint. A 200 reply chains into login, which requests a token through
 * LoginRequestMapper, stores the results in SpUtils, hands them to ExitHelper and finishes the
 * screen. Text watchers enable the login button only while both fields hold at least six
 * characters.
 */
package com.meltatec.community.activity

import android.app.ActionBar
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.meltatec.community.MyApplication
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.LoginModel
import com.meltatec.community.utlis.NetworkUtils
import com.luozm.captcha.Captcha

import kotlin.random.Random

import kotlinx.android.synthetic.main.activity_verification_code_password.*

import org.json.JSONObject

import unnamed.LoadingDialogManager
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.ComposeTransformers
import unnamed.ExitHelper
import unnamed.JsonUtils
import unnamed.LanguageUtils
import unnamed.SimpleTextWatcher
import unnamed.SpUtils
import unnamed.StatusBarUtils
import unnamed.ToastUtils
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Serves as the one click listener for all five clickable views registered in initData, and
 * dispatches on the view id in onClick.
 */
class VerificationCodeAndPasswordActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.activity_verification_code_password
    override fun initView() {
    }

    /**
     * 为true时点击发送按钮不再弹出人机校验
     */
    private var sending = false

    /**
     * Created once, on the first successful send, and restarted on later sends. onDestroy cancels
     * and clears it so that no tick or finish callback runs after the activity is gone.
     */
    var countDownTimer: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        //验证码倒计时定时器
        if (null != countDownTimer) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.vp_iv_back -> close()
            // Clears the code field and hides its clear icon. The code watcher then fires as well,
            // resets the start icon and re-checks the login button.
            R.id.iv_remove_phone->{
                et_code.setText("")
                iv_remove_phone.visibility = View.GONE
            }
            R.id.iv_password_yes->{
                //密码显示/隐藏
                iv_password_yes.isSelected = !iv_password_yes.isSelected
                if (iv_password_yes.isSelected) { //显示密码
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else { // 隐藏密码
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Puts the cursor back at the end of the password text after the transformation
                // method is switched.
                et_password.setSelection(et_password.text.toString().length)
            }
            R.id.stb_send_sms->{
                if (sending) return
                // The SMS is not sent here; the captcha's onAccess callback sends it once the user
                // passes the slider.
                showCaptcha()
            }
            R.id.stb_login->{
                // Relies on the watchers having enabled this button only while both fields have at
                // least six characters; the length check is not repeated here.
                saveNewPassword()
            }
        }
    }
    /**
     * Saves the new password on the server. On a 200 reply it logs in with the same phone and
     * password; any other code shows the server message as a toast.
     */
    private fun saveNewPassword(){
        val code = et_code.text.toString().trim()
        val new_password = et_password.text.toString().trim()
        val url =  AppConfig.baseUrl+"/odms/common/member/activate/saveNew"
        // The code and password are trimmed before being sent, so any leading or trailing spaces
        // the user typed are dropped.
        val json: String = JsonUtils.toJson(hashMapOf(Pair("areaCode", areaCode),Pair("code", code),Pair("phone", phoneNo),Pair("pwd", new_password)))
        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json
        )
        // Uses the application-wide context for the language header and the scheduler transformer,
        // while sendSmsCode passes this activity. The observer is registered in the activity's
        // disposables.
        AppConfig.getInstance().apiService.postJson(LanguageUtils.getLanguage(MyApplication.globalContext),url,requestBody).compose(ComposeTransformers.applySchedulers(
            MyApplication.globalContext
        )).subscribe(object :
            BaseObserver<BaseModels<Any?>>(disposables) {
            override fun onErrorMessage(error: String) {
            }
            override fun onSuccess(data: BaseModels<Any?>) {
                if (data.code == 200) {
                    val s:Map<String,Any> = data.datas as Map<String, Any>
                    // The login name has the form local:<phone>:<areaCode>. For phone 5550100 and
                    // area code 44 it is local:5550100:44, and login derives the domainAlias
                    // 5550100:44 from it.
                    login("local:" + phoneNo + ":" + areaCode,new_password)
                } else {
                    ToastUtils.show(data.message)
                }
            }
        })
    }

    /**
     * Both start empty and are filled only from intent extras in initData. If an extra is missing,
     * the empty value is still sent in the SMS and save requests.
     */
    var areaCode = ""
    var phoneNo = ""
    override fun initData() {
        StatusBarUtils.setStatusBarColor(this, R.color.status_text)
        StatusBarUtils.setStatusBarLightMode(this, true, false)
        if (intent != null) {
            val bundle = intent.extras
            if (null != bundle) {
                // When the areaCode or phoneNo extra is present, the !! requires it to be a
                // non-null string; all other keys are ignored.
                for (key in bundle!!.keySet()) {
                    if (null == key) continue
                    when (key) {
                        "areaCode" -> {
                            areaCode = bundle.getString("areaCode")!!
                        }
                        "phoneNo" -> {
                            phoneNo = bundle.getString("phoneNo")!!
                        }
                    }
                }
            }
        }
        // All five clickable views route to this activity's onClick, which switches on the view
        // id.
        vp_iv_back.setOnClickListener (this)
        iv_remove_phone.setOnClickListener (this)
        stb_send_sms.setOnClickListener (this)
        iv_password_yes.setOnClickListener (this)
        stb_login.setOnClickListener (this)
        // Besides the base watcher behaviour, this watcher swaps the start icon and re-checks the
        // login button after each change to the code.
        et_code.addTextChangedListener(object :
            SimpleTextWatcher(et_code, 3, iv_remove_phone) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // An empty code field gets the inactive drawable, and any other text gets the
                // active one; the bounds come from the drawable's own minimum size.
                if (et_code.text.toString() == "" || et_code.text == null) {//输入框变空时
                    val drawable: Drawable = resources.getDrawable(R.drawable.ic_phonenumber_de)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    et_start_pic.setImageDrawable(drawable)
                }else{
                    val drawable: Drawable = resources.getDrawable(R.drawable.ic_phonenumber_ac)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    et_start_pic.setImageDrawable(drawable)
                }
                // Both texts must be at least six characters long to enable login. For example, a
                // 6-digit code with a 5-character password keeps the button disabled in the light
                // colour.
                if (et_code.text.toString().length >= 6 && et_password.text.toString().length >= 6) {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))//背景颜色
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))//点击时的背景颜色
                    stb_login.isEnabled = true
                } else {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))//背景颜色
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))//点击时的背景颜色
                    stb_login.isEnabled = false
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
            }
        })
        // The password watcher repeats the same six-character check, so typing in either field
        // updates the button. The length counted here is untrimmed, while saveNewPassword trims
        // the values.
        et_password.addTextChangedListener(object : SimpleTextWatcher(et_password, 1) {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (et_code.text.toString().length >= 6 && et_password.text.toString().length >= 6) {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))//背景颜色
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))//点击时的背景颜色
                    stb_login.isEnabled = true
                } else {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))//背景颜色
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))//点击时的背景颜色
                    stb_login.isEnabled = false
                }
            }
        })
    }
    /**
     * 发送短信验证码
     */
    private fun sendSmsCode() {

        // Sends the area code and phone as query parameters. This runs only from the captcha's
        // onAccess callback.
        val url =  AppConfig.baseUrl+"/odms/common/member/phonecodeNew?areaCode="+areaCode+"&mobile="+phoneNo
        AppConfig.getInstance().apiService.get(url)
            .compose(ComposeTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any?>>(disposables) {
                // Thrown errors and BaseObserver error reasons are shown as toasts, while
                // onErrorMessage shows nothing.
                override fun onError(e:Throwable) {
                    ToastUtils.show(e.localizedMessage)
                }
                override fun showError(reason: BaseObserver.ExceptionReason?) {
                    ToastUtils.show(reason.toString())
                }
                override fun onErrorMessage(error: String) {
                }
                override fun onSuccess(data: BaseModels<Any?>) {
                    if (200 == data.code) {
                        ToastUtils.show(R.string.errcode_success)
                        // The send button stays disabled until the countdown's onFinish, which
                        // relabels it for a resend and enables it again.
                        stb_send_sms.isEnabled = false
                        // The timer is built only once and then reused, so a later successful send
                        // restarts the same 60-second countdown.
                        if (null == countDownTimer) {
                            countDownTimer = object : CountDownTimer(60000L,
                                1000L
                            ) {
                                override fun onFinish() {
                                    stb_send_sms.setText(resources.getString(R.string.login_resend_sms_code))
                                    stb_send_sms.isEnabled = true
                                    cancel()
                                }

                                override fun onTick(millisUntilFinished: Long) {
                                    // Shows the whole seconds left using integer division; for
                                    // example, 59400 ms remaining displays 59s.
                                    stb_send_sms.text = (millisUntilFinished / 1000).toString() + "s"
                                }
                            }.start()
                        } else {
                            countDownTimer!!.start()
                        }
                    } else {
                        ToastUtils.show(data.message)
                    }
                }
            })
    }
    /**
     * 显示人机校验验证码
     */
    fun showCaptcha() {
        // Each call inflates a new captcha view and dialog, and the close icon dismisses that
        // dialog through DismissClickListener.
        val captchaView: View = LayoutInflater.from(this)
            .inflate(R.layout.include_captcha_view, null)

        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.setContentView(captchaView)

        val captCha = captchaView.findViewById<View>(R.id.captCha) as Captcha

        val iv_close = captchaView.findViewById<View>(R.id.ic_close) as ImageView
        iv_close.setOnClickListener(DismissClickListener(dialog))

        // The remaining-tries message in onFailed is computed from this limit.
        captCha.setMaxFailedCount(3)
        captCha.setCaptchaListener(object : Captcha.CaptchaListener {
            override fun onFailed(failedCount: Int): String {
                val arrays = intArrayOf(
                    R.mipmap.captcha_1,
                    R.mipmap.captcha_2,
                    R.mipmap.captcha_3,
                    R.mipmap.captcha_4,
                    R.mipmap.captcha_5,
                    R.mipmap.captcha_6,
                    R.mipmap.captcha_7,
                    R.mipmap.captcha_8,
                    R.mipmap.captcha_9,
                    R.mipmap.captcha_10,
                    R.mipmap.captcha_11,
                    R.mipmap.captcha_12
                )

                // IntRange(1, 12) includes both ends, so random is between 1 and 12, and random -
                // 1 indexes the 12-entry array from 0 to 11.
                val random = IntRange(1, 12).random(Random)

                // Each failure loads a randomly chosen image into the captcha before the puzzle is
                // reset.
                captCha.setBitmap(arrays[random - 1])
                // The remaining chances are maxFailedCount - failedCount; with the limit of 3, a
                // first failure shows 2.
                Toast.makeText(this@VerificationCodeAndPasswordActivity, "验证失败，您还有" + (captCha.maxFailedCount - failedCount) + "次机会", Toast.LENGTH_SHORT).show()
                captCha.reset(false)
                return "验证失败"
            }

            override fun onMaxFailed(): String {
                // Reaching the failure limit shows a toast and closes the dialog without
                // requesting an SMS.
                Toast.makeText(this@VerificationCodeAndPasswordActivity, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
                return "可以走了"
            }

            override fun onAccess(time: Long): String {
                // A passed slide closes the dialog first and then requests the SMS code.
                dialog.dismiss()
                sendSmsCode()
                captCha.reset(true)
                return "验证通过"
            }
        })

        // The dialog is shown only when it has a window. That window gets no decor padding, full
        // width, centred gravity and the menu animation style.
        val window = dialog.window
        if (null != window) {
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = ActionBar.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.CENTER
            window.setWindowAnimations(R.style.main_menu_animStyle) //添加动画
            window.attributes = lp
            dialog.show()
        }
    }
    private fun close() {
        finish()
    }
    /**
     * 登入
     */
    private fun login(loginName: String, password: String) {
        /**
         * 将账号，密码存入sp。
         */
        SpUtils.putString("name", loginName)
        // The login name and password are written to SpUtils before the request is made, so they
        // stay stored even if the login fails.
        SpUtils.putString("passw", password)
        val data = LoginParams()
        var domainAlias:String = ""
        // domainAlias is the text after the local: prefix and stays empty otherwise.
        // LoginRequestMapper sends it under the admin key.
        if (loginName.contains("local:")) {
            domainAlias = loginName.substring("local:".length)
        }
        AppConfig.accountIndex = 0//重置账号索引
        // The loading dialog opened here is closed by onComplete after a success, or by
        // onErrorMessage on failure.
        LoadingDialogManager.getInstance().showLoading(this)
        // concatMap hands the empty LoginParams to LoginRequestMapper, which fills it and builds
        // the token request. The language is fixed at zh_CN here, not read from LanguageUtils as
        // in saveNewPassword.
        Observable.just(data).concatMap(LoginRequestMapper(password,loginName , domainAlias, "zh_CN"))
            .compose(ComposeTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<LoginModel>(disposables) {
                override fun onSuccess(loginModel: LoginModel) {
                    ExitHelper.register(this@VerificationCodeAndPasswordActivity)
                    SpUtils.putBoolean(AppConfigKeys.HAS_LOGGED_IN, true)
                    SpUtils.putBoolean(AppConfigKeys.LOGIN_VALID, true)
                    //保存当前类型登录的账号密码
                    if (loginModel.login_type == "local") {
                        SpUtils.putString(AppConfigKeys.LOCAL_LOGIN_NAME, loginModel.login_name)
                        SpUtils.putString(AppConfigKeys.LOCAL_PASSWORD, password)
                    } else if (loginModel.login_type == "enterprise") {
                        SpUtils.putString(AppConfigKeys.ENTERPRISE_LOGIN_NAME, loginModel.login_name)
                        // The enterprise code is read from et_login_enterprise_code at the moment
                        // the reply arrives.
                        SpUtils.putString(AppConfigKeys.ENTERPRISE_CODE, this@VerificationCodeAndPasswordActivity.et_login_enterprise_code.text.toString())
                        SpUtils.putString(AppConfigKeys.ENTERPRISE_PASSWORD, password)
                    }

                    SpUtils.putString(AppConfigKeys.USER_ID, loginModel.user_id)
                    SpUtils.putString(AppConfigKeys.LOGIN_TYPE, loginModel.login_type)
                    SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, loginModel.access_token)
                    SpUtils.putString(AppConfigKeys.REFRESH_TOKEN, loginModel.refresh_token)
                    SpUtils.putInt(AppConfigKeys.EXPIRES_IN, loginModel.expires_in)

                    //存入access_token 过期时间点
                    val expiresOnMillis = System.currentTimeMillis() + loginModel.expires_in * 1000
                    // expires_in is multiplied by 1000 to get milliseconds; for 7200, EXPIRES_AT
                    // is the current time plus 7,200,000 ms.
                    SpUtils.putLong(AppConfigKeys.EXPIRES_AT, expiresOnMillis)
                    // ExitHelper receives the same tokens and identity that were just stored, with
                    // the language fixed to zh_CN, before the screen finishes.
                    ExitHelper.onLoginSuccess(
                        this@VerificationCodeAndPasswordActivity,
                        loginModel.access_token,
                        loginModel.refresh_token,
                        loginModel.user_id,
                        loginModel.login_name,
                        loginModel.login_type,
                        loginModel.name,
                        "zh_CN"
                    )
                    finish()
                }

                override fun onErrorMessage(error: String) {
                    // Without a network connection, only a toast is shown, and the stored validity
                    // flags are left unchanged.
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.show(R.string.please_open_the_network)
                        LoadingDialogManager.getInstance().dismissLoading()
                    } else {
                        LoadingDialogManager.getInstance().dismissLoading()
                        // With a connection, any server error marks the stored login and session
                        // as invalid before the error body is examined.
                        SpUtils.putBoolean(AppConfigKeys.LOGIN_VALID, false)
                        SpUtils.putBoolean(AppConfigKeys.SESSION_VALID, false)
                        // If the error body is not JSON, or the JSON has no error field, the
                        // handler returns silently after the flags have been cleared.
                        val json: JSONObject = runCatching { JsonUtils.toJsonObject(error) }.getOrNull() ?: return
                        val errorType = json.optString("error", null) ?: return
                        // Error types other than the five listed show no message.
                        when (errorType) {
                            "user_not_found", "invalid_grant" -> {
                                // A wrong user or password shows the toast only the first time;
                                // once tv_error is visible, later failures leave the screen as it
                                // is.
                                if (!this@VerificationCodeAndPasswordActivity.tv_error.isShown()) {
                                    ToastUtils.show(R.string.login_user_password_error)
                                    this@VerificationCodeAndPasswordActivity.tv_error.visibility = View.VISIBLE
                                }
                            }
                            "company_not_found" -> ToastUtils.show(R.string.enterprise_code_error)
                            "company_expired" -> ToastUtils.show(R.string.software_has_expired)
                            "company_unavailable" -> ToastUtils.show(R.string.software_is_disabled)
                        }
                    }
                }

                override fun onComplete() {
                    LoadingDialogManager.getInstance().dismissLoading()
                }

            })
    }

}
