// Stand-in for the synthetic view accessors that the removed kotlin-android-extensions plugin
// generated for res/layout/activity_login3.xml: the views LoginActivity uses, typed as it uses them.
package kotlinx.android.synthetic.main.activity_login3

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meltatec.community.R
import com.meltatec.community.view.StateButton
import kotlinx.android.synthetic.ViewCache

/**
 * Each getter goes through ViewCache on every read: the first read finds the view by id in this
 * activity's window, and later reads return the kept object. An id missing from the layout gives
 * null, which fails at the access because of the non-null type.
 */
val Activity.constraintLayout: ConstraintLayout get() = ViewCache.find(this, R.id.constraintLayout)
val Activity.et_login_enterprise_code: EditText get() = ViewCache.find(this, R.id.et_login_enterprise_code)
val Activity.et_password: EditText get() = ViewCache.find(this, R.id.et_password)
val Activity.et_start_pic: ImageView get() = ViewCache.find(this, R.id.et_start_pic)
val Activity.iv_logo: ImageView get() = ViewCache.find(this, R.id.iv_logo)
/**
 * The same property name is declared for activity_reset_or_change_password; which one a caller
 * reaches depends on the package it imports.
 */
val Activity.iv_password_yes: ImageView get() = ViewCache.find(this, R.id.iv_password_yes)
val Activity.iv_remove_phone: ImageView get() = ViewCache.find(this, R.id.iv_remove_phone)
/**
 * The view is cast to the declared type at the access, so a layout view of another class fails
 * there with ClassCastException.
 */
val Activity.iv_user: EditText get() = ViewCache.find(this, R.id.iv_user)
val Activity.loginProgressBar: ProgressBar get() = ViewCache.find(this, R.id.loginProgressBar)
val Activity.more_language: TextView get() = ViewCache.find(this, R.id.more_language)
val Activity.select_phone_number: TextView get() = ViewCache.find(this, R.id.select_phone_number)
val Activity.select_pic: ImageView get() = ViewCache.find(this, R.id.select_pic)
/**
 * Typed StateButton, so its pressed and normal background colours can be set through the setters.
 */
val Activity.stb_login: StateButton get() = ViewCache.find(this, R.id.stb_login)
val Activity.tv_account_switch: TextView get() = ViewCache.find(this, R.id.tv_account_switch)
val Activity.tv_chang_login: TextView get() = ViewCache.find(this, R.id.tv_chang_login)
val Activity.tv_enterprise_add: TextView get() = ViewCache.find(this, R.id.tv_enterprise_add)
val Activity.tv_error: TextView get() = ViewCache.find(this, R.id.tv_error)
val Activity.tv_forget_password: TextView get() = ViewCache.find(this, R.id.tv_forget_password)
val Activity.tv_login_agree: TextView get() = ViewCache.find(this, R.id.tv_login_agree)
val Activity.tv_login_agree_select: TextView get() = ViewCache.find(this, R.id.tv_login_agree_select)
/**
 * Typed as a plain View, so only View members are reachable without a cast.
 */
val Activity.view5: View get() = ViewCache.find(this, R.id.view5)
