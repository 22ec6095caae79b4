/*
 * Collects a phone number with a country area code and asks the server whether it can be activated
 * before moving on to VerificationCodeAndPasswordActivity. initData wires the clicks and the text
 * watcher, picks the logo from the saved "morelang" preference, and then calls loadCountryCodes in
 * every branch. loadCountryCodes fills three parallel lists from the server response. Those lists
 * are handed to MobileNumberSelectionActivity when the area code is tapped, and the length list is
 * checked when Next is tapped. onResume redraws the area code from SpUtils, and verifyPhone sends
 * the number together with that code.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.CountryCodeModel
import com.meltatec.community.networks.HashMapNull
import com.meltatec.community.utlis.NetworkUtils
import com.meltatec.community.view.StateButton
import org.json.JSONException
import unnamed.ActivityJumper
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.ComposeTransformers
import unnamed.JsonUtils
import unnamed.LanguageUtils
import unnamed.RegexUtils
import unnamed.SimpleTextWatcher
import unnamed.SpUtils
import unnamed.StatusBarUtils
import unnamed.StringUtils
import unnamed.ToastUtils
import io.reactivex.Observable

class RegisterActivity : BaseActivity(), View.OnClickListener {

    /**
     * Response code that verifyPhone treats as "phone already exists"; it shows login_phone_exist
     * instead of the server message.
     */
    val phoneExistCode = 6007

    //区号列表
    val countryCodes: ArrayList<String> = ArrayList()
    //区号名称列表
    val countryNames: ArrayList<String> = ArrayList()
    //手机号码长度列表
    val countryPhoneLengths: ArrayList<Int> = ArrayList()

    override fun getLayoutId(): Int = R.layout.activity_register

    override fun initView() {

    }

    override fun initData() {

        StatusBarUtils.setStatusBarColor(this, R.color.status_text)
        StatusBarUtils.setStatusBarLightMode(this, true, false)

        findViewById<StateButton>(R.id.rs_stb_next).setOnClickListener(this)
        findViewById<ImageView>(R.id.rs_iv_remove_phone).setOnClickListener(this)
        findViewById<ImageView>(R.id.rs_iv_back).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.rs_iv_user).addTextChangedListener(object :
            SimpleTextWatcher(findViewById(R.id.rs_iv_user), 3,
                findViewById(R.id.rs_iv_remove_phone)
            ) {
            override fun afterTextChanged(s: Editable) {
                // The base SimpleTextWatcher handling, built with the field, 3 and the clear icon,
                // still runs before the icon swap below.
                super.afterTextChanged(s)
                val drawable: Drawable
                // Shows the active phone icon while the field has text and the default icon when
                // it is empty, each sized by setBounds to its minimum width and height.
                if (findViewById<AppCompatEditText>(R.id.rs_iv_user).text.toString() != ""
                    && findViewById<AppCompatEditText>(R.id.rs_iv_user).text != null
                ) {
                    drawable = resources.getDrawable(R.drawable.ic_phonenumber_ac)
                    drawable.setBounds(
                        0,
                        0,
                        drawable.getMinimumWidth(),
                        drawable.getMinimumHeight()
                    )
                    findViewById<ImageView>(R.id.rs_et_start_pic).setImageDrawable(drawable)
                } else {
                    drawable = resources.getDrawable(R.drawable.ic_phonenumber_de)
                    drawable.setBounds(
                        0,
                        0,
                        drawable.getMinimumWidth(),
                        drawable.getMinimumHeight()
                    )
                    findViewById<ImageView>(R.id.rs_et_start_pic).setImageDrawable(drawable)
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every change, before afterTextChanged. Next is enabled in the primary
                // colour while the field has text and disabled in the b5ddff colour when it is
                // empty.
                if (findViewById<AppCompatEditText>(R.id.rs_iv_user).text.toString() != "") {
                    findViewById<StateButton>(R.id.rs_stb_next).setNormalBackgroundColor(resources.getColor(R.color.colorPrimary))
                    findViewById<StateButton>(R.id.rs_stb_next).setPressedBackgroundColor(resources.getColor(R.color.colorPrimary))
                    findViewById<StateButton>(R.id.rs_stb_next).setEnabled(true);
                } else {
                    findViewById<StateButton>(R.id.rs_stb_next).setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(R.id.rs_stb_next).setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(R.id.rs_stb_next).setEnabled(false);
                }
            }
        })
        findViewById<ImageView>(R.id.rs_select_pic).setOnClickListener(this)
        findViewById<TextView>(R.id.rs_select_phone_number).setOnClickListener(this)


        // "chinese" and "english" choose the logo directly. "system" or an empty value falls back
        // to the device language, where any value containing "zh" gets logo_slogan. Any other
        // value keeps the layout's logo. Every branch loads the country codes.
        when (SpUtils.getString("morelang")) {
            "chinese" -> {
                findViewById<ImageView>(R.id.rs_iv_logo).setImageResource(R.drawable.logo_slogan)
                loadCountryCodes()
            }
            "english" -> {
                findViewById<ImageView>(R.id.rs_iv_logo).setImageResource(R.drawable.im_logoslogan)
                loadCountryCodes()
            }
            "system", "" -> {

                val curLanguage = LanguageUtils.getLanguage(this)
                if (curLanguage.contains("zh")) {
                    findViewById<ImageView>(R.id.rs_iv_logo).setImageResource(R.drawable.logo_slogan)
                } else {
                    findViewById<ImageView>(R.id.rs_iv_logo).setImageResource(R.drawable.im_logoslogan)
                }
                loadCountryCodes()
            }
            else -> {
                loadCountryCodes()
            }
        }

    }

    /**
     * 获取区号
     */
    private fun loadCountryCodes() {
        // Offline, only a string_country_code toast is shown and the lists stay empty, which later
        // skips the length check in onClick and sends empty lists to the selection screen.
        if (NetworkUtils.isConnected()) {
            AppConfig.loadingState = 2
            // An empty HashMapNull is emitted once and concatMap passes it to CountryCodeFetcher,
            // whose String result is the raw JSON parsed below. loadingState 2 is reset to 0 in
            // onSuccess and onErrorMessage.
            Observable.just(HashMapNull())
                .concatMap(CountryCodeFetcher)
                .compose(ComposeTransformers.applySchedulers<String>(this))
                .subscribe(object : BaseObserver<String?>(disposables) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: String?) {
                        AppConfig.loadingState = 0
                        try {
                            // The body is read as code plus resultData, where resultData is itself
                            // a JSON string holding a "list" array. Each element becomes a
                            // CountryCodeModel whose code, name and phone length are appended at
                            // the same index of the three lists.
                            if (JsonUtils.toJsonObject(data).getString("code") == "200") {
                                val gson = Gson()
                                val resultData: String =
                                    JsonUtils.toJsonObject(data).getString("resultData")
                                val elements: JsonElement = JsonParser().parse(
                                    JsonUtils.toJsonObject(resultData)
                                        .getString("list")
                                )
                                val jsonArray: JsonArray = elements.asJsonArray
                                for (jsonElement: JsonElement in jsonArray) {
                                    val bean: CountryCodeModel = gson.fromJson(
                                        jsonElement, CountryCodeModel::class.java
                                    )
                                    countryCodes.add(bean.countryCode)
                                    countryNames.add(bean.countryName)
                                    countryPhoneLengths.add(bean.phoneLength)
                                }
                            } else {
                                // On a non-200 code the toast shows the code value itself, and the
                                // lists are left unchanged.
                                ToastUtils.showToast(JsonUtils.toJsonObject(data)
                                    .getString("code"))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onErrorMessage(message: String?) {
                        AppConfig.loadingState = 0
                    }
                })
        } else {
            ToastUtils.showToast(
                resources.getString(
                    R.string.string_country_code
                )
            )
        }
    }

    override fun onClick(v: View) {
        var phoneNo: String
        when (v.id) {
            R.id.rs_iv_back -> {
                finish()
            }
            R.id.rs_select_pic,
            R.id.rs_select_phone_number -> {//选择区号

                // Only the code and name lists are passed, under "countryCodeSum" and
                // "countryNameSum"; the displayed area code is refreshed later in onResume.
                val bundle = Bundle()
                val _intent = Intent(this, MobileNumberSelectionActivity::class.java)
                bundle.putStringArrayList(
                    "countryCodeSum",
                    countryCodes
                )
                bundle.putStringArrayList(
                    "countryNameSum",
                    countryNames
                )
                _intent.putExtras(bundle)
                startActivity(_intent)
            }
            R.id.rs_stb_next -> {//获取验证码
                phoneNo = findViewById<AppCompatEditText>(R.id.rs_iv_user).text.toString().trim()
                // A toast and return happen only when the number is non-empty, passes
                // RegexUtils.isMobile, the length list is loaded, and the number is longer than
                // the length at index MOBILE_CODE_COUNTRY (default 0). For example, with 11 at
                // that index, a 12-digit number that passes isMobile stops here, while other input
                // goes on to verifyPhone.
                if (!StringUtils.isEmpty(phoneNo) && RegexUtils.isMobile(phoneNo) &&
                    countryPhoneLengths.size > 0 &&
                    phoneNo.length > countryPhoneLengths[SpUtils.getInt(AppConfigKeys.MOBILE_CODE_COUNTRY, 0)]
                ) {
                    ToastUtils.showToast(
                        resources.getString(R.string.string_photo_number_login)
                    )
                    return
                }
                val areaCode = findViewById<TextView>(R.id.rs_select_phone_number)
                // The "+" is stripped from the displayed code, so "+86" is sent as "86".
                verifyPhone(phoneNo, areaCode.text.toString().replace("+", ""))
            }
            R.id.rs_iv_remove_phone -> {
                findViewById<AppCompatEditText>(R.id.rs_iv_user).setText("")
                val view = findViewById<ImageView>(R.id.rs_iv_remove_phone)
                view.visibility = View.GONE
            }
        }
    }

    private fun verifyPhone(areaPhone: String, areaCode: String) {
        // The query is joined by plain concatenation, e.g. areaCode=86&mobile=<number>, and
        // appended to AppConfig.baseUrl plus the activate/verify path to form the full request
        // URL.
        val query: String = StringBuilder()
            .append("areaCode=")
            .append(areaCode)
            .append("&mobile=")
            .append(areaPhone)
            .toString()
        val commonMemberActivate =
            AppConfig.baseUrl + "/odms/common/member/activate/verify?" + query
        AppConfig.getInstance()
            .apiService
            .verifyActivateCode(commonMemberActivate)
            .compose(ComposeTransformers.applySchedulers<BaseModels<Any?>>(this))
            .subscribe(object : BaseObserver<BaseModels<Any?>>(disposables) {

                override fun onSuccess(`object`: BaseModels<Any?>) {
                    // Code 200 opens the code-and-password screen with areaCode and phoneNo in the
                    // bundle. phoneExistCode shows a fixed message, and any other code shows the
                    // server's message. loadingState is not touched by this request.
                    if (`object`.code == 200) {
                        val bundle = Bundle()
                        bundle.putString("areaCode", areaCode)
                        bundle.putString("phoneNo", areaPhone)
                        ActivityJumper.startActivity(
                            this@RegisterActivity,
                            VerificationCodeAndPasswordActivity::class.java as Class<Any?>,
                            bundle
                        )
                    } else if (phoneExistCode == `object`.code) {
                        ToastUtils.showToast(R.string.login_phone_exist)
                    }else {
                        ToastUtils.showToast(`object`.message)
                    }
                }

                // This callback's message is not shown, while showError and onError toast their
                // error text.
                override fun onErrorMessage(message: String?) {

                }

                override fun showError(error: ExceptionReason?) {
                    ToastUtils.showToast(error.toString())
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(e.localizedMessage)
                }
            })
    }

    /**
     * Runs on first show and on every return, so the label shows whatever is saved under
     * COUNTRY_CODE, defaulting to "+86". verifyPhone reads this label when Next is tapped.
     */
    override fun onResume() {
        super.onResume()
        val areaCode = findViewById<TextView>(R.id.rs_select_phone_number)
        areaCode.text = SpUtils.getString(AppConfigKeys.COUNTRY_CODE,"+86")
    }
}
