/*
 * Lets a signed-in user move the account to a new phone number, confirmed by an SMS code. initData
 * wires the clicks and the two input watchers, then loads the country-code list. Tapping send
 * opens a slider captcha; only a pass calls requestSmsCode, and a 200 reply there starts a
 * countdown that keeps the send button disabled. The confirm button checks both fields before
 * submitNewPhone posts the change; on success logoutAndOpenLogin saves a new login name and
 * reopens the login screen. The three country lists are filled by loadCountryCodes and handed to
 * the selection screen, and every subscription is added to disposables.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.meltatec.community.MyApplication
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.CountryCodeModel
import com.meltatec.community.networks.HashMapNull
import com.meltatec.community.utlis.NetworkUtils
import com.meltatec.community.view.StateButton
import com.luozm.captcha.Captcha

import java.util.concurrent.TimeUnit

import org.json.JSONException

import unnamed.ActivityStack
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AppConfigKeys
import unnamed.ComposeTransformers
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import unnamed.AppConfig
import unnamed.JsonUtils
import unnamed.LanguageUtils
import okhttp3.MediaType
import io.reactivex.Observable
import io.reactivex.Observer
import unnamed.RegexUtils
import okhttp3.RequestBody
import unnamed.SimpleTextWatcher
import unnamed.SpUtils
import unnamed.StatusBarUtils
import unnamed.StringUtils
import unnamed.ToastUtils

class ChangePhoneActivity : BaseActivity(), View.OnClickListener {
    /**
     * The three lists are parallel: each country appends one entry to each list in the same pass,
     * so the same index refers to the same country in all three.
     */
    val countryCodes: ArrayList<String> = ArrayList<String>()
    val countryNames: ArrayList<String> = ArrayList<String>()
    val phoneLengths: ArrayList<Int> = ArrayList<Int>()
    
    /**
     * Strips spaces from the phone and "+" from the area code, so "+86" with "138 0000 0000" is
     * sent as areaCode "86" and phone "13800000000", along with the trimmed code and the stored
     * user id.
     */
    fun submitNewPhone() {
        val phone = (findViewById(R.id.et_phone) as AppCompatEditText).text.toString().replace(" ", "", false)
        val countryCode = (findViewById(R.id.select_phone_number) as TextView).text.toString().replace("+", "", false)
        val code = (findViewById(R.id.et_sms_code) as AppCompatEditText).text.toString().trim()
        val userId = SpUtils.getString(AppConfigKeys.USER_ID)
        val lang = LanguageUtils.getLanguage(MyApplication.globalContext)
        val url = AppConfig.baseUrl + "/odms/api/account/updatephoneNew"
        val toJson = JsonUtils.toJson(mapOf(
            "areaCode" to countryCode,
            "code" to code,
            "phone" to phone,
            "userId" to userId
        ))
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson)
        // Set to 1 before each request started in this screen; loadCountryCodes sets 2 instead and
        // sets 0 when its reply arrives.
        AppConfig.loadingState = 1
        AppConfig.getInstance().apiService.postWithLang(lang, url, requestBody)
            .compose(ComposeTransformers.applySchedulers(MyApplication.globalContext))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposables) {
                override fun onSuccess(data: BaseModels<Any>) {
                    if (data.code == 200) {
                        // The saved login name takes the form local:<phone>:<area code>, for
                        // example "local:13800000000:86".
                        logoutAndOpenLogin("local:${phone}:${countryCode}")
                    } else {
                        ToastUtils.showToast(data.message)
                    }
                }
                override fun onErrorMessage(msg: String?) {}
            })
    }

    /**
     * Runs only while a network is connected; otherwise the user gets a toast and the lists stay
     * empty.
     */
    private fun loadCountryCodes() {
        if (NetworkUtils.isConnected()) {
            AppConfig.loadingState = 2
            // CountryCodeFetcher ignores the empty map; it only turns this single emission into the
            // country-code request.
            Observable.just(HashMapNull()).concatMap(CountryCodeFetcher)
                .compose(ComposeTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<String>(disposables) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: String?) {
                    AppConfig.loadingState = 0
                    try {
                        // The reply's code field is compared as text, so a match needs the string
                        // "200".
                        if (JsonUtils.toJsonObject(data).getString("code") == "200") {
                            val gson = Gson()
                            // resultData is read as text and parsed a second time to reach list,
                            // which Gson then reads as a JSON array of CountryCodeModel entries.
                            val list = JsonUtils.toJsonObject(JsonUtils.toJsonObject(data).getString("resultData")).getString("list")
                            for (bean in JsonParser().parse(list).asJsonArray) {
                                val model = gson.fromJson(bean, CountryCodeModel::class.java)
                                this@ChangePhoneActivity.countryCodes.add(model.countryCode)
                                this@ChangePhoneActivity.countryNames.add(model.countryName)
                                // Entries are appended and never cleared, so each successful load
                                // adds to what is already in the lists.
                                this@ChangePhoneActivity.phoneLengths.add(model.phoneLength.toInt())
                            }
                        } else {
                            // On a non-200 reply the toast shows the code value itself, not a
                            // message.
                            ToastUtils.showToast(JsonUtils.toJsonObject(data).getString("code"))
                        }
                    } catch (e: JSONException) {
                        // A malformed reply is only logged; any entries appended before the
                        // failure stay in the lists.
                        e.printStackTrace()
                    }
                }
                    // Only the loading state is reset here; no message is shown.
                    override fun onErrorMessage(msg: String?) {
                        AppConfig.loadingState = 0
                    }
            })
        } else {
            ToastUtils.showToast(getResources().getString(R.string.string_country_code))
        }
    }

    // Keeps the user info under the user id, stores the new login name and returns to the login screen.
    private fun logoutAndOpenLogin(value: String) {
        // The stored user info is copied under a key equal to the user id, and only when both
        // values are non-empty.
        val userId = SpUtils.getString(AppConfigKeys.USER_ID)
        val userInfo = SpUtils.getString(AppConfigKeys.USER_INFO)
        if (userId.length > 0 && userInfo.length > 0) {
            SpUtils.putString(userId, userInfo)
        }
        // The saved password is stored again under "passw", next to the new name under "name".
        val passwordValue = SpUtils.getString(AppConfigKeys.PASSWORD)
        AppConfig.loginAction = "login"
        SpUtils.putString("name", value)
        SpUtils.putString("passw", passwordValue)
        // Every activity on the stack is finished, this one included, before the login screen
        // starts, so that screen is left as the only one open.
        ActivityStack.getInstance().finishAll()
        val loginIntent = Intent(this@ChangePhoneActivity, LoginActivity::class.java)
        startActivity(loginIntent)
    }

    /**
     * Asks the server to send a code to the entered number. On a 200 reply it starts the
     * countdown. The server message is shown whatever the reply code. On failure, the no-network
     * bar appears only when there is truly no connection.
     */
    private fun requestSmsCode() {
        val countryCode = (findViewById(R.id.select_phone_number) as TextView).text.toString().replace("+", "", false)
        val phone = (findViewById(R.id.et_phone) as AppCompatEditText).text.toString().replace(" ", "", false)
        // The values are joined into the query without encoding, for example
        // ...phonecodeNew?areaCode=86&mobile=13800000000.
        val url = AppConfig.baseUrl + "/odms/common/updatephone/phonecodeNew?areaCode=" + countryCode + "&mobile=" + phone
        AppConfig.loadingState = 1
        AppConfig.getInstance().apiService.getPhoneCode(url)
            .compose(ComposeTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(disposables) {
                override fun onErrorMessage(msg: String?) {
                    if (!NetworkUtils.isConnected()) {
                        (this@ChangePhoneActivity.findViewById(R.id.ll_not_network) as LinearLayout).visibility = View.VISIBLE
                    }
                }

                override fun onSuccess(data: BaseModels<Any>) {
                    if (data.code == 200) {
                        this@ChangePhoneActivity.startSendCountdown()
                    }
                    ToastUtils.showToast(data.message)
                }
            })
    }

    /**
     * Builds a new full-width dialog on each tap. The captcha allows three failures. A pass closes
     * the dialog and requests the SMS code. Reaching the limit closes it without any request.
     */
    private fun showCaptchaDialog() {
        val captchaView = LayoutInflater.from(this).inflate(R.layout.include_captcha_view, null)
        val captchaDialog = Dialog(this, R.style.DialogTheme)
        captchaDialog.setContentView(captchaView)
        val captcha = captchaView.findViewById(R.id.captCha) as Captcha
        val closeButton = captchaView.findViewById(R.id.ic_close) as ImageView
        closeButton.setOnClickListener(DismissClickListener(captchaDialog))
        // Together with failCount this drives the remaining-tries toast: after the first failure
        // it shows 3 - 1 = 2.
        captcha.setMaxFailedCount(3)
        captcha.setCaptchaListener(object : Captcha.CaptchaListener {
            override fun onFailed(failCount: Int): String {
                // The draw covers 1 through 12 inclusive; 1 falls to the else branch, so each of
                // the twelve images can appear after a failure.
                captcha.setBitmap(when ((1..12).random()) {
                    2 -> R.mipmap.captcha_2
                    3 -> R.mipmap.captcha_3
                    4 -> R.mipmap.captcha_4
                    5 -> R.mipmap.captcha_5
                    6 -> R.mipmap.captcha_6
                    7 -> R.mipmap.captcha_7
                    8 -> R.mipmap.captcha_8
                    9 -> R.mipmap.captcha_9
                    10 -> R.mipmap.captcha_10
                    11 -> R.mipmap.captcha_11
                    12 -> R.mipmap.captcha_12
                    else -> R.mipmap.captcha_1
                })
                Toast.makeText(this@ChangePhoneActivity, "验证失败，您还有" + (captcha.getMaxFailedCount() - failCount) + "次机会", Toast.LENGTH_SHORT).show()
                // With reset(false) the captcha can be tried again on the new image.
                captcha.reset(false)
                return "验证失败"
            }

            override fun onAccess(time: Long): String {
                captchaDialog.dismiss()
                requestSmsCode()
                // Called after the dialog is dismissed and the request is sent; the dialog itself
                // is not reused.
                captcha.reset(true)
                return "验证通过"
            }

            override fun onMaxFailed(): String {
                Toast.makeText(this@ChangePhoneActivity, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT).show()
                captchaDialog.dismiss()
                return "可以走了"
            }
        })
        val dialogWindow = captchaDialog.window
        // The dialog is styled and shown only when it has a window; with none, the tap has no
        // visible effect.
        if (dialogWindow != null) {
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            val dialogParams = dialogWindow.attributes
            dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT
            dialogParams.gravity = Gravity.CENTER
            dialogWindow.setWindowAnimations(R.style.main_menu_animStyle)
            dialogWindow.attributes = dialogParams
            captchaDialog.show()
        }
    }

    /**
     * Closes the given dialog on any click; used by the captcha's close icon.
     */
    class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * The area code is read again on every resume, so a value saved while another screen was open
     * appears here; with nothing saved it shows +86.
     */
    override fun onResume() {
        super.onResume()
        (findViewById(R.id.select_phone_number) as TextView).text = SpUtils.getString(AppConfigKeys.AREA_CODE, "+86")
    }

    override fun initView() {

    }

    /**
     * initData sets the status bar first and wires listeners. The country-code load starts last,
     * after all views have their handlers.
     */
    override fun initData() {
        StatusBarUtils.setStatusBarColor(this, R.color.status_text)
        StatusBarUtils.setStatusBarLightMode(this, true, false)
        (findViewById(R.id.iv_back) as ImageView).setOnClickListener(this)
        (findViewById(R.id.select_phone_number) as TextView).setOnClickListener(this)
        (findViewById(R.id.rp_select_pic) as ImageView).setOnClickListener(this)
        (findViewById(R.id.et_phone) as AppCompatEditText).addTextChangedListener(object : SimpleTextWatcher(findViewById(R.id.et_phone) as AppCompatEditText, 5) {
            override fun afterTextChanged(editable: Editable) {
                super.afterTextChanged(editable)
                // The confirm button is enabled only when both fields have non-blank text. Both
                // watchers apply this same check, so typing in either field updates the button.
                if ((findViewById(R.id.et_phone) as AppCompatEditText).text.toString().trim().length > 0 && (findViewById(R.id.et_sms_code) as AppCompatEditText).text.toString().trim().length > 0) {
                    (findViewById(R.id.stb_login) as StateButton).setNormalBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
                    (findViewById(R.id.stb_login) as StateButton).setPressedBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
                    (findViewById(R.id.stb_login) as StateButton).isEnabled = true
                    return
                }
                (findViewById(R.id.stb_login) as StateButton).setNormalBackgroundColor(getResources().getColor(R.color.b5ddff))
                (findViewById(R.id.stb_login) as StateButton).setPressedBackgroundColor(getResources().getColor(R.color.b5ddff))
                (findViewById(R.id.stb_login) as StateButton).isEnabled = false
            }
        })
        (findViewById(R.id.et_sms_code) as AppCompatEditText).addTextChangedListener(object : SimpleTextWatcher(findViewById(R.id.et_sms_code) as AppCompatEditText, 3) {
            override fun afterTextChanged(editable: Editable) {
                super.afterTextChanged(editable)
                if ((findViewById(R.id.et_phone) as AppCompatEditText).text.toString().trim().length > 0 && (findViewById(R.id.et_sms_code) as AppCompatEditText).text.toString().trim().length > 0) {
                    (findViewById(R.id.stb_login) as StateButton).setNormalBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
                    (findViewById(R.id.stb_login) as StateButton).setPressedBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
                    (findViewById(R.id.stb_login) as StateButton).isEnabled = true
                    return
                }
                (findViewById(R.id.stb_login) as StateButton).setNormalBackgroundColor(getResources().getColor(R.color.b5ddff))
                (findViewById(R.id.stb_login) as StateButton).setPressedBackgroundColor(getResources().getColor(R.color.b5ddff))
                (findViewById(R.id.stb_login) as StateButton).isEnabled = false
            }
        })
        (findViewById(R.id.iv_remove_phone) as ImageView).setOnClickListener(this)
        (findViewById(R.id.stb_send_sms) as StateButton).setOnClickListener(this)
        (findViewById(R.id.stb_login) as StateButton).setOnClickListener(this)
        // Started on every initData call; the parsed results are appended to the three lists.
        loadCountryCodes()
    }

    // Disables the send button and counts the seconds down until a new code may be requested.
    private fun startSendCountdown() {
        // With no initial delay, the interval emits 0 to 58 (59 items). Each is mapped to 60 minus
        // elapsed, so the label shows 60 down to 2. Completion comes right after the last tick.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(59)
            .map(CountdownMapper(60L))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object : Consumer<Disposable> {
                // Disabling in doOnSubscribe takes effect before the first tick, so the button
                // cannot be tapped twice while the countdown starts.
                override fun accept(disposable: Disposable) {
                    (findViewById(R.id.stb_send_sms) as StateButton).isEnabled = false
                }
            })
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Held in disposables with this screen's other subscriptions.
                    disposables.add(d)
                }

                override fun onNext(secondsLeft: Long) {
                    (findViewById(R.id.stb_send_sms) as StateButton).text = secondsLeft.toString()
                }

                override fun onError(error: Throwable) {}

                // After the last tick, the button is enabled again and its label returns to the
                // send-code text.
                override fun onComplete() {
                    (findViewById(R.id.stb_send_sms) as StateButton).isEnabled = true
                    (findViewById(R.id.stb_send_sms) as StateButton).text = StringUtils.getString(R.string.login_send_sms_code)
                }
            })
    }

    /**
     * Supplies the layout that the base class inflates for this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_change_phone
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back -> finish()
            // Clears the phone field and hides its clear icon.
            R.id.iv_remove_phone -> {
                (findViewById(R.id.et_phone) as AppCompatEditText).setText("")
                (findViewById(R.id.iv_remove_phone) as ImageView).visibility = View.GONE
            }
            // Both the area code text and its icon open the selection screen with the codes and
            // names; if loading has not finished, the lists may be empty.
            R.id.select_phone_number, R.id.rp_select_pic -> {
                val countryBundle = Bundle()
                val countryIntent = Intent(this, MobileNumberSelectionActivity::class.java)
                countryBundle.putStringArrayList("countryCodeSum", countryCodes)
                countryBundle.putStringArrayList("countryNameSum", countryNames)
                countryIntent.putExtras(countryBundle)
                startActivity(countryIntent)
            }
            // The phone is checked first, after normalising it with getPhoneNumber. The SMS code
            // is only checked for being non-empty and is not trimmed here, but submitNewPhone
            // trims it before sending.
            R.id.stb_login -> 
                if (!RegexUtils.isMobile(RegexUtils.getPhoneNumber((findViewById(R.id.et_phone) as AppCompatEditText).text.toString().trim()))) {
                    ToastUtils.showToast("请输入正确手机号")
                    return
                } else if ((findViewById(R.id.et_sms_code) as AppCompatEditText).text.toString().length == 0) {
                    ToastUtils.showToast(R.string.login_please_sms_code)
                    return
                } else {
                    submitNewPhone()
                    return
                }
            // No SMS request is made directly; it happens only after the captcha is passed.
            R.id.stb_send_sms -> {         
                //获取验证码
                showCaptchaDialog()

            }
        }

    }

    /**
     * Turns elapsed ticks into seconds left, for example 60 - 0 = 60 on the first tick and 60 - 58
     * = 2 on the last.
     */
    private class CountdownMapper(private val limit: Long) : Function<Long, Long> {
        override fun apply(elapsed: Long): Long {
            return limit - elapsed
        }
    }
}
