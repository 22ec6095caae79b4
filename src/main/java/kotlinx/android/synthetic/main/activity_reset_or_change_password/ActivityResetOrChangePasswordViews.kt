// Stand-in for the synthetic view accessors that the removed kotlin-android-extensions plugin
// generated for res/layout/activity_reset_or_change_password.xml: the views ResetPasswordActivity uses, typed as it uses them.
package kotlinx.android.synthetic.main.activity_reset_or_change_password

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.meltatec.community.R
import com.meltatec.community.view.StateButton
import kotlinx.android.synthetic.ViewCache

/**
 * These getters find and keep their views through ViewCache exactly as the login layout's getters
 * do, each one keyed by its R.id in the activity's window.
 */
val Activity.et_phone: EditText get() = ViewCache.find(this, R.id.et_phone)
val Activity.et_set_new_password: EditText get() = ViewCache.find(this, R.id.et_set_new_password)
val Activity.et_sms_code: EditText get() = ViewCache.find(this, R.id.et_sms_code)
val Activity.iv_back: ImageView get() = ViewCache.find(this, R.id.iv_back)
/**
 * The same name as in activity_login3; with one R.id, both declarations would reach the same view
 * in the same cache.
 */
val Activity.iv_password_yes: ImageView get() = ViewCache.find(this, R.id.iv_password_yes)
val Activity.iv_remove_phone: ImageView get() = ViewCache.find(this, R.id.iv_remove_phone)
val Activity.stb_login: StateButton get() = ViewCache.find(this, R.id.stb_login)
/**
 * A StateButton, like stb_login, so both buttons take their pressed and normal background colours
 * from StateButton's setters.
 */
val Activity.stb_send_sms: StateButton get() = ViewCache.find(this, R.id.stb_send_sms)
val Activity.tv_norm_content: TextView get() = ViewCache.find(this, R.id.tv_norm_content)
val Activity.tv_return_login: TextView get() = ViewCache.find(this, R.id.tv_return_login)
