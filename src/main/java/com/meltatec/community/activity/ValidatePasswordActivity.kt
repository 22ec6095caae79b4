/*
 * Screen that makes the signed-in user re-enter their password before going on to
 * ChangePhoneActivity. initData wires this activity as the click handler for the back, next, clear
 * and visibility controls, and adds a text watcher that sets the next button's state and the clear
 * icon's visibility as the input changes. Tapping next sends the trimmed password and the stored
 * user id to the account check endpoint. A reply with code 200 saves the password under
 * validatedPassword and opens ChangePhoneActivity; any other code shows the server's message as a
 * toast.
 */
package com.meltatec.community.activity

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.meltatec.community.MyApplication
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import kotlinx.android.synthetic.main.activity_validate_password.*
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.ComposeTransformers
import unnamed.ActivityJumper
import unnamed.LanguageUtils
import unnamed.SimpleTextWatcher
import unnamed.SpUtils
import unnamed.StatusBarUtils
import unnamed.ToastUtils

class ValidatePasswordActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_validate_password
    }
    override fun initView() {
    }

    override fun initData() {
        StatusBarUtils.setStatusBarColor(this, R.color.status_text)
        StatusBarUtils.setStatusBarLightMode(this, true, false)
        vp_iv_back.setOnClickListener(this)
        vp_next.setOnClickListener(this)
        vp_remove_phone.setOnClickListener(this)
        vp_password_yes.setOnClickListener(this)
        // The toggle starts selected so the password is shown in plain text, which matches the
        // transformation set next and the selected branch in onClick.
        vp_password_yes.isSelected = true
        vp_et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
        vp_et_password.addTextChangedListener(object :SimpleTextWatcher(vp_et_password,3){
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Length is measured after trimming, so "  12345 " counts as 5 and keeps next
                // disabled, while "123456" enables it with the dark colour.
                var phoneLength = vp_et_password.text.toString().trim().length
                if (phoneLength >= 6){
                    vp_next.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    vp_next.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    vp_next.setEnabled(true)
                }else{
                    vp_next.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    vp_next.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    vp_next.setEnabled(false)
                }
                // The clear icon uses INVISIBLE rather than GONE, so it keeps its space in the
                // layout when hidden.
                vp_remove_phone.visibility =  if (vp_et_password.text.toString().trim().length > 0) View.VISIBLE else View.INVISIBLE
            }
        })
    }
    override fun onClick(view:View) {
        when(view.id){
            R.id.vp_iv_back ->{
                goBack()
            }
            R.id.vp_next -> {
                checkPassword(vp_et_password.text.toString().trim())
            }
            R.id.vp_remove_phone ->{
                vp_et_password.setText("")
                vp_remove_phone.visibility = View.INVISIBLE
            }
            R.id.vp_password_yes ->{
                // Each tap flips the selected state, and the branch below picks plain text when
                // selected and masked dots otherwise.
                vp_password_yes.isSelected = !vp_password_yes.isSelected
                if (vp_password_yes.isSelected){
                    vp_et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    vp_et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Puts the caret back at the end of the text after the transformation method is
                // swapped.
                vp_et_password.setSelection(vp_et_password.text.toString().length)
            }
        }
    }

    fun goBack(){
        finish()
    }
    /**
     * 检查密码是否正确
     */
    fun checkPassword(password:String){
        val userId = SpUtils.getString(AppConfigKeys.userIdKey)
        val url = AppConfig.baseUrl + "/odms/api/account/checkpassword"
        AppConfig.pageType = 1
        // The password and userId go in a form map along with the current app language; the reply
        // reaches onSuccess through BaseObserver, which is registered with this activity's
        // disposables.
        AppConfig.getInstance().apiService.postParams(url, LanguageUtils.getLanguage(MyApplication.appContext), mapOf("password" to password, "userId" to userId)).compose(ComposeTransformers.applySchedulers(this)).subscribe(object: BaseObserver<BaseModels<Any>>(disposables) {
            override fun onSuccess(data: BaseModels<Any>) {
                if(data.code == 200){
                    SpUtils.putString(AppConfigKeys.validatedPassword,password)
                    ActivityJumper.startActivity(this@ValidatePasswordActivity,ChangePhoneActivity::class.java)
                }else {
                    ToastUtils.showToast(data.message)
                }
            }

            // Request failures produce no message or other feedback on this screen.
            override fun onErrorMessage(s: String?) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
