/*
 * Language screen. The back row closes it, and each of the three rows passes its type to
 * chooseLanguage, which either just closes the screen or saves and applies the language and
 * restarts at LoginActivity. The click listeners are set in initData; initView has nothing to do.
 */
package com.meltatec.community.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import unnamed.ActivityJumper
import unnamed.ActivityStack
import unnamed.LanguageUtils

/**
 * 多语言
 * The choice is saved as SP "morelang" (system / chinese / english, LanguageUtils types 0 / 2 / 1)
 * and applied; the login screen that opened this one is then opened again in that language.
 */
class MoreLanguageActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_more_language

    override fun initView() {
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ml_iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.ml_system).setOnClickListener(this)
        findViewById<TextView>(R.id.ml_chinese).setOnClickListener(this)
        findViewById<TextView>(R.id.ml_english).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ml_iv_back -> finish()
            R.id.ml_system -> chooseLanguage(0)
            R.id.ml_english -> chooseLanguage(1)
            R.id.ml_chinese -> chooseLanguage(2)
        }
    }

    private fun chooseLanguage(type: Int) {
        // Picking the language already in effect changes nothing, so no screens are restarted.
        if (LanguageUtils.isLanguageApplied(this, type)) {
            finish()
            return
        }
        LanguageUtils.saveLanguage(this, type)
        LanguageUtils.applyLanguage(this, type)
        // The stack is cleared before LoginActivity starts, so the login screen opened next is
        // created after the new language was applied.
        ActivityStack.getInstance().finishAll()
        ActivityJumper.startActivity(this, LoginActivity::class.java)
    }
}
