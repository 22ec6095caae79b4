/*
 * Drives a password-reset screen: the user enters a phone number, passes a slide captcha dialog,
 * receives an SMS code, then submits a new password with that code. Every button click goes
 * through one onClick dispatcher, and text watchers on the three inputs recheck whether the submit
 * button is enabled. Sending a code runs sendSms, then showCaptchaDialog, then sendSmsCode on
 * captcha success. sendSms stores the normalized number in the shared phone field, which
 * sendSmsCode reads and which login refreshes before submitNewPassword sends it. Network calls are
 * RxJava chains tied to the activity's disposables, and initData also fetches a country-code list
 * into three parallel lists.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.CountryCodeModel
import com.meltatec.community.networks.HashMapNull
import com.meltatec.community.utlis.NetworkUtils
import com.luozm.captcha.Captcha

import kotlinx.android.synthetic.main.activity_reset_or_change_password.*

import org.json.JSONException

import unnamed.AppConfig
import unnamed.ComposeTransformers
import unnamed.JsonUtils
import io.reactivex.Observable
import unnamed.RegexUtils
import unnamed.ResourceUtils
import unnamed.SimpleTextWatcher
import unnamed.StatusBarUtils
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Reset-password screen that is itself the click listener registered in initData for every
 * clickable view.
 */
class ResetPasswordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Whether the new-password field shows plain text; toggled by the eye icon and mirrored in
     * that icon's selected state.
     */
    private var isPasswordVisible: Boolean = false
    /**
     * Set once the password-rule hint has been shown, so later submit taps with an invalid
     * password return silently instead of toasting again; cleared when a valid password is
     * accepted.
     */
    private var isPasswordHintShown: Boolean = false
    /**
     * Created on the first successful SMS send and reused afterwards; cancelled and cleared in
     * onDestroy.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Normalized phone number from the last sendSms or login call; sendSmsCode and
     * submitNewPassword read it rather than the text field.
     */
    var phone: String = ""

    /**
     * Parallel lists filled in server order by loadCountryCodes, so one index across countryCodes,
     * countryNames and phoneLengths describes one country.
     */
    val countryCodes: ArrayList<String> = arrayListOf()
    val countryNames: ArrayList<String> = arrayListOf()
    val phoneLengths: ArrayList<Int> = arrayListOf()

    override fun initView() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_or_change_password
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Routes each registered view id to its action; any other id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_password_yes -> {
                if (!this.isPasswordVisible) {
                    this.isPasswordVisible = true
                    iv_password_yes.isSelected = true
                    et_set_new_password.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    this.isPasswordVisible = false
                    iv_password_yes.isSelected = false
                    et_set_new_password.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                et_set_new_password.setSelection((et_set_new_password.text.toString().length))
            }
            R.id.iv_remove_phone -> {
                et_phone.setText("")
                // The clear button is hidden once the field has been emptied.
                iv_remove_phone.visibility = View.GONE
            }
            R.id.stb_login ->
                login()
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_return_login ->
                finish()
            R.id.stb_send_sms ->
                sendSms()
        }
    }

    /**
     * The typed number is normalized first; an empty result from RegexUtils.getPhoneNumber counts
     * as invalid and only a non-empty number opens the captcha.
     */
    fun sendSms() {
        val account = et_phone.text.toString().trim()
        this.phone = account
        this.phone = RegexUtils.getPhoneNumber(this.phone)
        if (StringUtils.isEmpty(this.phone))
            ToastUtils.show("请输入正确手机号")
        else
            showCaptchaDialog()
    }

    /**
     * Builds a fresh dialog with a captcha view on every call; only a successful slide reaches
     * sendSmsCode.
     */
    private fun showCaptchaDialog() {
        val captchaView = LayoutInflater.from(this).inflate(R.layout.include_captcha_view, null)
        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.setContentView(captchaView)
        val captCha = captchaView.findViewById<View>(R.id.captCha) as Captcha
        val close = captchaView.findViewById<View>(R.id.ic_close) as ImageView
        close.setOnClickListener { dialog.dismiss() }
        // After three failures the captcha calls onMaxFailed instead of onFailed.
        captCha.maxFailedCount = 3
        captCha.setCaptchaListener(object : Captcha.CaptchaListener {
            override fun onFailed(failedCount: Int): String {
                var max = captCha.maxFailedCount
                // Picks one of twelve images at random so each retry shows a new puzzle; a roll of
                // 1 keeps the default captcha_1 because the when has no branch for it.
                var res = IntRange(1, 12).random()
                var bitmap = R.mipmap.captcha_1
                when (res) {
                    2 -> bitmap = R.mipmap.captcha_2
                    3 -> bitmap = R.mipmap.captcha_3
                    4 -> bitmap = R.mipmap.captcha_4
                    5 -> bitmap = R.mipmap.captcha_5
                    6 -> bitmap = R.mipmap.captcha_6
                    7 -> bitmap = R.mipmap.captcha_7
                    8 -> bitmap = R.mipmap.captcha_8
                    9 -> bitmap = R.mipmap.captcha_9
                    10 -> bitmap = R.mipmap.captcha_10
                    11 -> bitmap = R.mipmap.captcha_11
                    12 -> bitmap = R.mipmap.captcha_12
                }
                captCha.setBitmap(bitmap)
                // Remaining attempts are maxFailedCount minus failedCount, e.g. 3 - 1 shows 2
                // after the first failure.
                Toast.makeText(this@ResetPasswordActivity, "验证失败，您还有${max - failedCount}次机会", Toast.LENGTH_SHORT).show()
                captCha.reset(false)
                return "验证失败"
            }

            override fun onMaxFailed(): String {
                Toast.makeText(this@ResetPasswordActivity, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
                return "可以走了"
            }

            // On success the dialog closes, the SMS request starts and the captcha is reset.
            override fun onAccess(time: Long): String {
                dialog.dismiss()
                sendSmsCode()
                captCha.reset(true)
                return "验证通过"
            }
        })
        val window = dialog.window
        // Width, gravity and animation need the window; if it is null the dialog is never shown.
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            //设置重力
            attributes.gravity = Gravity.CENTER
            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = attributes
            dialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running countdown so its callbacks no longer touch the button after the activity
        // is destroyed.
        if (this.countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    /**
     * Sets the status bar, the styled return-to-login link, click listeners and text watchers,
     * then starts loading country codes.
     */
    override fun initData() {
        StatusBarUtils.setStatusBarColor(this, R.color.status_text)
        StatusBarUtils.setStatusBarLightMode(this, true, false)
        var ssb = SpannableStringBuilder()

        ssb.append(StringUtils.getString(R.string.login_account_login))
            .append(StringUtils.getString(R.string.login_go_login))
        val color = ResourceUtils.getColor(this, R.color.zcccccc)
        // Greys only the characters of the first string; e.g. if it has 5 characters the span
        // covers 0 to 5 and the appended go-login text keeps the view's own colour.
        ssb.setSpan(
            ForegroundColorSpan(color),
            0,
            StringUtils.getString(R.string.login_account_login).length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv_return_login.text = ssb
        tv_return_login.setOnClickListener(this)
        stb_send_sms.setOnClickListener(this)
        stb_login.setOnClickListener(this)
        iv_password_yes.setOnClickListener(this)
        iv_remove_phone.setOnClickListener(this)
        iv_back.setOnClickListener(this)

        // Each watcher rechecks the submit button after any edit; the number and the phone field's
        // clear icon are passed to SimpleTextWatcher.
        et_phone.addTextChangedListener(object : SimpleTextWatcher(et_phone, 5, iv_remove_phone) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                updateLoginButton()
            }
        })
        et_sms_code.addTextChangedListener(object : SimpleTextWatcher(et_sms_code, 3) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                updateLoginButton()
            }
        })
        et_set_new_password.addTextChangedListener(object : SimpleTextWatcher(et_set_new_password, 3) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                updateLoginButton()
            }
        })
        loadCountryCodes()
    }

    /**
     * Submit is enabled only when the trimmed phone is non-empty, the SMS code has at least six
     * characters and the trimmed password at least six; e.g. code "12345" keeps it disabled with
     * the b5ddff colour.
     */
    private fun updateLoginButton() {

        if ((et_phone.text.toString().trim().isNotEmpty()) && (et_sms_code.text.toString().length >= 6) && (et_set_new_password.text.toString().trim().length >= 6)) {
            stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            stb_login.isEnabled = true
        } else {
            stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
            stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
            stb_login.isEnabled = false
        }
    }

    private fun loadCountryCodes() {
        // Without a connection no request is made and only a toast is shown.
        if (NetworkUtils.isConnected()) {
            // loadingState is 2 while the request runs and is set back to 0 in both the success
            // and error callbacks.
            AppConfig.loadingState = 2
            // The empty parameter map only starts the chain; concatMap replaces it with the API
            // call.
            Observable.just(HashMapNull())
                .concatMap { AppConfig.getInstance().apiService.getCountryCodes(AppConfig.CRY_CODE_URL) }
                .compose(ComposeTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<String>(disposables) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: String) {
                        AppConfig.loadingState = 0
                        try {
                            // The response is a JSON string; only code "200" leads to parsing
                            // resultData.list, and any other code is shown raw as a toast.
                            if (JsonUtils.toJsonObject(data).getString("code") == "200") {
                                val gson = Gson()
                                val list = JsonUtils.toJsonObject(JsonUtils.toJsonObject(data).getString("resultData")).getString("list")
                                val jsonArray = JsonParser().parse(list).asJsonArray
                                // Items are appended, so calling this twice would leave a second
                                // copy after the first set.
                                jsonArray.forEach {
                                    val countryCodeModel = gson.fromJson<CountryCodeModel>(it, CountryCodeModel::class.java)
                                    countryCodes.add(countryCodeModel.countryCode)
                                    countryNames.add(countryCodeModel.countryName)
                                    phoneLengths.add(countryCodeModel.phoneLength)
                                }
                            } else
                                ToastUtils.show(JsonUtils.toJsonObject(data).getString("code"))
                        } catch (e: JSONException) {
                            // Malformed JSON is only logged; the lists keep whatever was added
                            // before the error.
                            e.printStackTrace()
                        }
                    }

                    override fun onErrorMessage(errorMessage: String) {
                        AppConfig.loadingState = 0
                    }
                })
        } else ToastUtils.show(resources.getString(R.string.string_country_code))
    }

    /**
     * Checks in order the phone, SMS code, password presence and password rule; the first failing
     * check toasts and stops, and only a full pass calls submitNewPassword.
     */
    @SuppressLint("CheckResult")
    private fun login() {
        val account = et_phone.text.toString().trim()
        this.phone = account
        this.phone = RegexUtils.getPhoneNumber(this.phone)
        if (StringUtils.isEmpty(this.phone)) {
            ToastUtils.show("请输入正确手机号")
            return
        }
        val pwd = et_set_new_password.text.toString()
        val code = et_sms_code.text.toString()
        if (code.isEmpty()) {
            ToastUtils.show(R.string.login_please_sms_code)
            return
        }
        // An empty password skips the rule check and falls to the else branch with its toast.
        if (!StringUtils.isEmpty(pwd)) {
            if (!RegexUtils.isPasswordNorm(pwd)) {
                // The first invalid attempt shows the red hint and a toast; later invalid attempts
                // return with no feedback until a valid password clears the flag.
                if (!isPasswordHintShown) {
                    showPasswordNormHint()
                    ToastUtils.show(R.string.login_toast_new_password)
                    isPasswordHintShown = true
                }
                return
            } else {
                // A valid password restores the grey plain hint text, replacing the red text with
                // the error icon.
                tv_norm_content.setTextColor(
                    ResourceUtils.getColor(
                        this@ResetPasswordActivity,
                        R.color.zcccccc
                    )
                )
                tv_norm_content.text =
                    StringUtils.getString(R.string.login_password_norm_content)
                isPasswordHintShown = false
                submitNewPassword()
            }
        } else {
            ToastUtils.show(R.string.login_please_new_password);return
        }
    }

    /**
     * Request map for the password reset, with its map behaviour from HashMapNull.
     */
    private class ModifyPasswordParams : HashMapNull()

    fun sendSmsCode() {
        /**
         * Area code with the plus sign removed, giving "86".
         */
        val areaCode = "+86".replace("+", "")
        val phoneNumber = this.phone
        val lang = "zh_CN"
        val url = AppConfig.baseUrl + "/usercenter/authenticate/phonecodeNew"

        /**
         * The map is filled inside concatMap, so it is built when the chain is subscribed; type is
         * sent as "0".
         */
        Observable.just(SendCodeParams())
            .concatMap {
                it.put("areaCode", areaCode)
                it.put("phone", phoneNumber)
                it.put("type", "0")
                AppConfig.getInstance().apiService.sendPhoneCode(url, lang, it)
            }
            .compose(ComposeTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposables) {
                override fun onSuccess(data: BaseModels<Any>) {
                    // The success code is compared as a number here, unlike the string "200"
                    // checked for country codes.
                    if (200 == data.code) {
                        ToastUtils.show(R.string.errcode_success)
                        // The send button stays disabled for the countdown and is re-enabled in
                        // onFinish.
                        stb_send_sms.isEnabled = false
                        // The timer is created once; later successful sends restart the same
                        // instance from 60 seconds.
                        if (countDownTimer == null) {
                            // Counts 60 seconds in one-second ticks; the label shows whole seconds
                            // left, e.g. 59999 ms gives "59s".
                            countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
                                override fun onFinish() {
                                    stb_send_sms.text =
                                        resources.getString(R.string.login_resend_sms_code)
                                    stb_send_sms.isEnabled = true
                                    cancel()
                                }

                                @SuppressLint("SetTextI18n")
                                override fun onTick(millisUntilFinished: Long) {
                                    stb_send_sms.text = "${millisUntilFinished / 1000}s"
                                }
                            }.start()
                        } else {
                            countDownTimer!!.start()
                        }
                    } else {
                        ToastUtils.show(data.message)
                    }
                }

                override fun onErrorMessage(errorMessage: String) {

                }

            })
    }

    /**
     * Sends the stored phone, area code, trimmed SMS code and trimmed new password; code 200
     * toasts success and closes the screen, any other code shows the server message.
     */
    private fun submitNewPassword() {
        val areaCode = "+86".replace("+", "")
        val lang = "zh_CN"
        val url = AppConfig.baseUrl + "/usercenter/authenticate/forgotPasswordNew"

        Observable.just(ModifyPasswordParams())
            .concatMap {
                it.put("phone", this.phone)
                it.put("areaCode", areaCode)
                it.put("phoneCode", et_sms_code.text.toString().trim())
                it.put("newPwd", et_set_new_password.text.toString().trim())
                AppConfig.getInstance().apiService.forgotPassword(url, lang, it)
            }.compose(ComposeTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposables) {
                override fun onSuccess(data: BaseModels<Any>) {
                    if (200 == data.code) {
                        ToastUtils.showToast(resources.getText(R.string.login_reset_password_success))
                        finish()
                    } else {
                        ToastUtils.show(data.message)
                    }
                }

                override fun onErrorMessage(errorMessage: String) {

                }

            })
    }

    /**
     * Builds the norm text plus a trailing space, turns one character into the error icon and
     * colours the text red.
     */
    private fun showPasswordNormHint() {
        var ssb = SpannableString(
            StringUtils.getString(
                R.string.login_password_norm_content
            ) + " "
        )
        val d = ResourceUtils.getDrawable(this@ResetPasswordActivity, R.drawable.ic_error)
        // An ImageSpan draws nothing sensible without bounds, so the drawable's intrinsic size is
        // set first.
        d!!.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        val span = ImageSpan(d)
        // The icon covers one character starting at the current length of tv_norm_content's text;
        // when the view already shows the norm text, that is the appended space.
        ssb.setSpan(
            span,
            tv_norm_content.text.length,
            tv_norm_content.text.length + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_norm_content.setTextColor(
            ResourceUtils.getColor(
                this@ResetPasswordActivity,
                R.color.zfc3d3d
            )
        )
        tv_norm_content.text = ssb
    }
}
