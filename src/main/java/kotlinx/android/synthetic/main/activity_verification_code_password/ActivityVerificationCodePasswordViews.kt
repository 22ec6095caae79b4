// Stand-in for the synthetic view accessors that the removed kotlin-android-extensions plugin
// generated for res/layout/activity_verification_code_password.xml: the views VerificationCodeAndPasswordActivity uses, typed as it uses them.
package kotlinx.android.synthetic.main.activity_verification_code_password

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.meltatec.community.R
import com.meltatec.community.view.StateButton
import kotlinx.android.synthetic.ViewCache

/**
 * Each property looks its view up through ViewCache: the first read calls findViewById on the
 * activity, and later reads get the same object back from the cache, even after the view has left
 * the tree.
 */
val Activity.et_code: EditText get() = ViewCache.find(this, R.id.et_code)
val Activity.et_login_enterprise_code: EditText get() = ViewCache.find(this, R.id.et_login_enterprise_code)
val Activity.et_password: EditText get() = ViewCache.find(this, R.id.et_password)
val Activity.et_start_pic: ImageView get() = ViewCache.find(this, R.id.et_start_pic)
val Activity.iv_password_yes: ImageView get() = ViewCache.find(this, R.id.iv_password_yes)
val Activity.iv_remove_phone: ImageView get() = ViewCache.find(this, R.id.iv_remove_phone)
val Activity.stb_login: StateButton get() = ViewCache.find(this, R.id.stb_login)
val Activity.stb_send_sms: StateButton get() = ViewCache.find(this, R.id.stb_send_sms)
val Activity.tv_error: TextView get() = ViewCache.find(this, R.id.tv_error)
/**
 * vp_iv_back is also declared, with the same id and type, in the activity_validate_password
 * package; a file reads whichever one it imports.
 */
val Activity.vp_iv_back: ImageView get() = ViewCache.find(this, R.id.vp_iv_back)
