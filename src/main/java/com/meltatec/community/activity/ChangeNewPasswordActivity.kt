/*
 * Lets a user type a new password twice and submit it to the user-center server. Two text watchers
 * show each field's clear icon only while that field has non-blank text, and enable the done
 * button only when both trimmed entries reach six characters. The done click hides the keyboard,
 * requires both entries to match, then calls requestChangePassword, which posts a JSON body with
 * the stored user id, the new password and a Basic authorization value. A response code of 200
 * saves the new password locally and closes the screen; any other code shows the server message.
 */
package com.meltatec.community.activity

import android.util.Base64
import android.view.View
import com.meltatec.community.MyApplication
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.utlis.KeyboardUtils
import kotlinx.android.synthetic.main.activity_change_new_password.*
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.ApiService
import unnamed.ComposeTransformers
import unnamed.JsonUtils
import unnamed.LanguageUtils
import unnamed.SimpleTextWatcher
import unnamed.SpUtils
import unnamed.StatusBarUtils
import unnamed.ToastUtils
import okhttp3.RequestBody
import okhttp3.MediaType

class ChangeNewPasswordActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_change_new_password
    }

    override fun initView() {

    }

    override fun initData() {
        StatusBarUtils.setStatusBarColor(this, R.color.status_text)
        StatusBarUtils.setStatusBarLightMode(this, true, false)
        iv_back2.setOnClickListener(this)
        stb_done.setOnClickListener(this)
        new_pass_remove.setOnClickListener(this)
        new_pass_remove_con.setOnClickListener(this)

        new_pass_et.addTextChangedListener(object : SimpleTextWatcher(new_pass_et, 3) {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                super.onTextChanged(s, start, before, count)
                // Visibility follows the trimmed text, so a field holding only spaces keeps its
                // clear icon hidden.
                new_pass_remove.visibility =
                    if (new_pass_et.text.toString().trim().isNotEmpty())
                        View.VISIBLE else View.INVISIBLE

                // Both fields are checked, not just this one, so an edit in either field
                // re-evaluates the button; for example trimmed lengths 6 and 5 leave it disabled,
                // while 6 and 6 enable it.
                if (new_pass_et.text.toString().trim().length >= 6 &&
                    new_pass_et_con.text.toString().trim().length >= 6
                ) {
                    stb_done.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_done.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_done.isEnabled = true
                } else {
                    stb_done.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_done.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_done.isEnabled = false
                }
            }
        })
        // Mirrors the first watcher for the confirmation field with the same enable rule, so the
        // button state never depends on which field was edited last.
        new_pass_et_con.addTextChangedListener(object : SimpleTextWatcher(new_pass_et_con, 3) {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                super.onTextChanged(s, start, before, count)
                new_pass_remove_con.visibility =
                    if (new_pass_et_con.text.toString().trim().isNotEmpty())
                        View.VISIBLE else View.INVISIBLE

                if (new_pass_et.text.toString().trim().length >= 6 &&
                    new_pass_et_con.text.toString().trim().length >= 6
                ) {
                    stb_done.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_done.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_done.isEnabled = true
                } else {
                    stb_done.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_done.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_done.isEnabled = false
                }
            }
        })

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back2 -> {
                finish()
            }
            R.id.new_pass_remove -> {
                // Setting empty text also fires this field's watcher, which disables the done
                // button because the field drops below six characters.
                new_pass_et.setText("")
                new_pass_remove.visibility = View.INVISIBLE
            }
            R.id.new_pass_remove_con -> {
                new_pass_et_con.setText("")
                new_pass_remove_con.visibility = View.INVISIBLE
            }
            R.id.stb_done -> {
                KeyboardUtils.hideSoftInputForActivity(this)
                val password = new_pass_et.text.toString().trim()
                val password_con = new_pass_et_con.text.toString().trim()
                // The comparison is case-sensitive on trimmed values, so "abc123" and "ABC123" are
                // rejected with a toast and no request is sent.
                if (!password.equals(password_con, false)) {
                    ToastUtils.show(R.string.login_password_not_equal)
                    return
                }
                // No length check is needed here because a disabled button receives no clicks, and
                // it is only enabled when both entries have at least six characters.
                requestChangePassword(password = password)
            }
        }
    }

    fun requestChangePassword(password: String?) {
        val url: String =
            AppConfig.baseUrl +
                    "/usercenter/api/authenticate/modifypwdNew"

        val lang: String = LanguageUtils.getLanguage(MyApplication.appContext)
        val userId = SpUtils.getString(AppConfigKeys.USER_ID)

        // the new password is read from the input field again
        val newPwd = new_pass_et.text.toString().trim()

        // The Base64 bytes are turned back into a String below and sent as the JSON field named
        // authorization, not as an HTTP header.
        val authKes = Base64.encode(
            "CLIENT_ID:CLIENT_SECRET".toByteArray(Charsets.UTF_8),
            Base64.DEFAULT
        )

        val jsonBody = JsonUtils.toJson(
            mapOf(
                "userId" to userId,
                "newPwd" to newPwd,
                "authorization" to "Basic ${String(authKes, Charsets.UTF_8)}"
            )
        )
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonBody
        )
        // Sets the shared request type before the service is fetched; the value stays on AppConfig
        // for later requests.
        AppConfig.requestType = 1
        val service: ApiService = AppConfig.getInstance().apiService
        // The call runs through the scheduler transformer, and the observer is given the
        // activity's disposables.
        service
            .request(lang, url, body)
            .compose(ComposeTransformers.applySchedulers(MyApplication.appContext))
            .subscribe(object : BaseObserver<BaseModels<Any?>>(disposables) {
                public override fun onSuccess(modelJson: BaseModels<Any?>) {
                    // Only code 200 counts as success; the value saved is newPwd, the text
                    // actually sent, not the password parameter.
                    if (modelJson.code == 200) {
                        //成功
                        SpUtils.putString(
                            AppConfigKeys.PASSWORD,
                            newPwd
                        )
                        ToastUtils.showToast("修改密码成功")
                        finish()
                    } else {
                        ToastUtils.showToast(modelJson.message)
                    }
                }

                // Errors are dropped by this override, so a failed request leaves the screen open
                // with no message from this handler.
                public override fun onErrorMessage(msg: String?) {}
            })
    }


}
