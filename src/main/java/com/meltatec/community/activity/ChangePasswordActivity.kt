/*
 * Lets a user whose phone number is passed in the launching intent request an SMS code and set a
 * new password. initData shows the number formatted and locked, and wires every clickable view to
 * onClick. The send button calls sendSmsCode; a 200 reply starts a countdown that keeps the button
 * disabled. The submit button checks the SMS code and the password rule before modifyPassword
 * sends phone, code and new password. A 200 reply posts a sticky event and closes the screen. Both
 * requests compute the same language code from a stored preference, and etPhone carries the number
 * between the steps.
 */
package com.meltatec.community.activity

import android.text.SpannableString
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.networks.HashMapNull
import com.meltatec.community.view.StateButton
import java.util.concurrent.TimeUnit
import unnamed.AppConfig
import unnamed.MessageEvent
import unnamed.ComposeTransformers
import unnamed.LanguageUtils
import unnamed.RegexUtils
import unnamed.ResourceUtils
import unnamed.SimpleTextWatcher
import unnamed.SpUtils
import unnamed.StringUtils
import unnamed.ToastUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class ChangePasswordActivity : BaseActivity(), View.OnClickListener {
    /**
     * Tracks whether the new-password field shows plain text, so each tap on the eye icon flips
     * it.
     */
    private var passwordVisible = false
    /**
     * Set after the first failed password check so later invalid taps stay silent; only a passing
     * check clears it.
     */
    private var normHintShown = false
    /**
     * Starts as the raw intent extra and is replaced by the trimmed field text when the send
     * button is tapped; RegexUtils.getPhoneNumber is applied before each request.
     */
    private var etPhone = ""
    override fun getLayoutId(): Int =
        R.layout.activity_reset_or_change_password

    override fun initView() {}
    override fun initData() {
        // Throws if the activity is started without extras or without a "phone" string.
        etPhone = intent!!.extras!!.getString("phone")!!
        findViewById<View>(R.id.view1).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_return_login).setOnClickListener(this)
        findViewById<StateButton>(R.id.stb_send_sms).setOnClickListener(this)
        findViewById<StateButton>(R.id.stb_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_password_yes).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_remove_phone).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_phone).also {
            it.setText(
                RegexUtils.formatPhone(etPhone)
            )
        }.also {
            it.addTextChangedListener(object : SimpleTextWatcher(it, 5) {}
            )
        }.also {
            // The number cannot be edited by typing, but iv_remove_phone can still clear it.
            it.isFocusable = false
            it.isFocusableInTouchMode = false
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_return_login -> finish()
            R.id.iv_back -> finish()
            R.id.stb_send_sms -> {
                // Re-reads the displayed number, so after iv_remove_phone cleared the field this
                // is empty and only the toast appears.
                etPhone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString().trim()
                if (!StringUtils.isEmpty(etPhone)) {
                    sendSmsCode()
                } else {
                    ToastUtils.showToast("请输入正确手机号")
                }
            }
            R.id.iv_password_yes -> {
                if (!passwordVisible) {
                    passwordVisible = true
                    findViewById<ImageView>(R.id.iv_password_yes).isSelected = true
                    findViewById<EditText>(R.id.et_set_new_password).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    passwordVisible = false
                    findViewById<ImageView>(R.id.iv_password_yes).isSelected = false
                    findViewById<EditText>(R.id.et_set_new_password).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                val et_set_new_password =
                    findViewById<AppCompatEditText>(R.id.et_set_new_password)
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                et_set_new_password.setSelection(et_set_new_password.text.toString().length)
            }
            R.id.iv_remove_phone -> {
                findViewById<AppCompatEditText>(R.id.et_phone).setText("")
                findViewById<ImageView>(R.id.iv_remove_phone).visibility = View.GONE
            }
            R.id.stb_login -> {
                val password =
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString()
                // The SMS code is checked first; an empty code returns before the password is
                // looked at.
                if (findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().isEmpty()) {
                    ToastUtils.showToast(R.string.login_please_sms_code)
                    return
                }
                if (StringUtils.isEmpty(password)) {
                    ToastUtils.showToast(R.string.login_please_new_password)
                } else if (RegexUtils.isPasswordNorm(password)) {
                    findViewById<ImageView>(R.id.iv_norm).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv_norm_content).setTextColor(
                        ResourceUtils.getColor(
                            this,
                            R.color.zcccccc
                        )
                    )
                    findViewById<TextView>(R.id.tv_norm_content).text =
                        StringUtils.getString(R.string.login_password_norm_content)
                    normHintShown = false
                    modifyPassword()
                } else {
                    // On a failing password, the red hint and toast appear once; repeated taps do
                    // nothing until a passing password resets normHintShown.
                    if (!normHintShown) {
                        findViewById<ImageView>(R.id.iv_norm).setVisibility(View.GONE)
                        showNormHint()
                        ToastUtils.showToast(R.string.login_toast_new_password)
                        normHintShown = true
                    }
                }
            }
        }
    }

    /**
     * Builds the norm text plus one trailing space and places the error icon over that space. The
     * span range comes from the TextView's current text length: when it already shows the same
     * norm string of length n, the icon covers index n to n+1, the appended space.
     */
    private fun showNormHint() { // 密码格式的正确提示
        val spannableString =
            SpannableString(StringUtils.getString(R.string.login_password_norm_content) + " ")
        val drawable = ResourceUtils.getDrawable(this, R.drawable.ic_error)
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val span = ImageSpan(drawable)
        spannableString.setSpan(
            span,
            findViewById<TextView>(R.id.tv_norm_content).text.length,
            findViewById<TextView>(R.id.tv_norm_content).text.length + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_norm_content).setTextColor(
            ResourceUtils.getColor(
                this,
                R.color.zfc3d3d
            )
        )
        findViewById<TextView>(R.id.tv_norm_content).text = spannableString
    }

    /**
     * 发送验证码
     */
    private fun sendSmsCode() { // 获取选择语言
        var lang: String? = ""
        val languageSp = SpUtils.getString("morelang")
        // Maps the stored choice: "chinese" gives zh_CN, "english" gives en, "system" or empty
        // follows the device language (for example en_US gives en), and any other value gives
        // zh_CN.
        lang = when (languageSp) {
            "chinese" -> {
                "zh_CN"
            }
            "english" -> {
                "en"
            }
            "system", "" -> if (LanguageUtils.getLanguage(this).contains(
                    "zh"
                )
            ) {
                "zh_CN"
            } else {
                "en"
            }
            else -> {
                "zh_CN"
            }
        }
        // The server message is toasted whatever the code, but only code 200 starts the countdown.
        AppConfig.getInstance().apiService.sendSms(lang, RegexUtils.getPhoneNumber(etPhone))
            .compose(ComposeTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposables) {
                override fun onSuccess(baseModels: BaseModels<Any>) {
                    if (baseModels.code == 200) {
                        startCountdown()
                    }
                    ToastUtils.showToast(baseModels.message)
                }

                override fun onErrorMessage(msg: String) {
                    ToastUtils.showToast(msg)
                }
            })
    }

    private fun startCountdown() {
        // Emits immediately and then every second; take(59) keeps ticks 0 to 58, which map to 60
        // down to 2. The button therefore shows 60 through 2, then onComplete re-enables it with
        // its normal label about 58 seconds after the first tick.
        Observable.interval(
            0, 1, TimeUnit.SECONDS
        )
            .take(1 * 59L)
            .map { aLong: Long -> 60L - aLong }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { findViewById<StateButton>(R.id.stb_send_sms).isEnabled = false }
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Registering the subscription in disposables lets the base activity's shared
                    // container track the countdown together with the network calls.
                    disposables.add(d)
                }

                override fun onNext(aLong: Long) {
                    findViewById<StateButton>(R.id.stb_send_sms).text = aLong.toString()
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {
                    findViewById<StateButton>(R.id.stb_send_sms).isEnabled = true
                    findViewById<StateButton>(R.id.stb_send_sms).text =
                        StringUtils.getString(R.string.login_send_sms_code)
                }
            })
    }

    /**
     * Uses the same language mapping as sendSmsCode.
     */
    private fun modifyPassword() { // 获取选择语言
        var lang: String? = ""
        val languageSp = SpUtils.getString("morelang")
        lang = when (languageSp) {
            "chinese" -> {
                "zh_CN"
            }
            "english" -> {
                "en"
            }
            "system", "" -> if (LanguageUtils.getLanguage(this).contains(
                    "zh"
                )
            ) {
                "zh_CN"
            } else {
                "en"
            }
            else -> {
                "zh_CN"
            }
        }
        // Wraps a fresh request map in an Observable so the phone, the trimmed SMS code and the
        // trimmed new password are read when the chain is subscribed. The map is then handed to
        // changePassword.
        Observable.just(object : HashMapNull() {})
            .concatMap { map ->
                map["phone"] = RegexUtils.getPhoneNumber(
                    etPhone
                )
                map["phoneCode"] =
                    findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().trim()
                map["newPwd"] =
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().trim()
                AppConfig.getInstance().apiService.changePassword(lang, map)
            }
            .compose(ComposeTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposables) {
                override fun onSuccess(baseModels: BaseModels<Any>) {
                    if (baseModels.code == 200) {
                        ToastUtils.showToast("修改成功，请重新登录")
                        // Sticky posting keeps the 200 event available to subscribers that
                        // register after this activity finishes.
                        EventBus.getDefault().postSticky(MessageEvent(200))
                        finish()
                    } else {
                        // On a non-200 reply the screen stays open and shows the server message,
                        // so the user can correct the code or password and submit again.
                        ToastUtils.showToast(baseModels.message)
                    }
                }

                override fun onErrorMessage(msg: String) {}
            })
    }

}
