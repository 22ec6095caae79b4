// Stand-in for the synthetic view accessors that the removed kotlin-android-extensions plugin
// generated for res/layout/activity_change_new_password.xml: the views ChangeNewPasswordActivity uses, typed as it uses them.
package kotlinx.android.synthetic.main.activity_change_new_password

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import com.meltatec.community.R
import com.meltatec.community.view.StateButton
import kotlinx.android.synthetic.ViewCache

val Activity.iv_back2: ImageView get() = ViewCache.find(this, R.id.iv_back2)
val Activity.new_pass_et: EditText get() = ViewCache.find(this, R.id.new_pass_et)
val Activity.new_pass_et_con: EditText get() = ViewCache.find(this, R.id.new_pass_et_con)
val Activity.new_pass_remove: ImageView get() = ViewCache.find(this, R.id.new_pass_remove)
val Activity.new_pass_remove_con: ImageView get() = ViewCache.find(this, R.id.new_pass_remove_con)
val Activity.stb_done: StateButton get() = ViewCache.find(this, R.id.stb_done)
