// Stand-in for the synthetic view accessors that the removed kotlin-android-extensions plugin
// generated for res/layout/activity_validate_password.xml: the views ValidatePasswordActivity uses, typed as it uses them.
package kotlinx.android.synthetic.main.activity_validate_password

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import com.meltatec.community.R
import com.meltatec.community.view.StateButton
import kotlinx.android.synthetic.ViewCache

val Activity.vp_et_password: EditText get() = ViewCache.find(this, R.id.vp_et_password)
val Activity.vp_iv_back: ImageView get() = ViewCache.find(this, R.id.vp_iv_back)
val Activity.vp_next: StateButton get() = ViewCache.find(this, R.id.vp_next)
val Activity.vp_password_yes: ImageView get() = ViewCache.find(this, R.id.vp_password_yes)
val Activity.vp_remove_phone: ImageView get() = ViewCache.find(this, R.id.vp_remove_phone)
