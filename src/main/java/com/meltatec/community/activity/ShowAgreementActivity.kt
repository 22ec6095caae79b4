/*
 * Shows the user-agreement dialog on launch until the user accepts it, then hands off to
 * StartActivity. onCreate reads the NEED_SHOW_AGREEMENT flag through loadAgreedFlag, and
 * checkAgreement either shows the dialog or forwards at once. The dialog text comes from
 * buildAgreementText, which marks two fixed character ranges as links that open
 * WebviewAgreementActivity. Accepting stores the flag as false and starts StartActivity with any
 * click2url extra. Declining shows a second dialog that either reopens the agreement or kills the
 * process.
 */
package com.meltatec.community.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.community.R
import unnamed.ActivityJumper
import unnamed.ActivityStack
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.AppStatusManager
import unnamed.ConfirmDialog
import unnamed.LanguageUtils
import unnamed.SpUtils
import unnamed.StringUtils

/**
 * 显示用户协议界面
 */
class ShowAgreementActivity : AppCompatActivity() {
    /**
     * Mirrors NEED_SHOW_AGREEMENT, so true means the agreement dialog must be shown. It defaults
     * to true, matching the default read in loadAgreedFlag.
     */
    private var agreed: Boolean = true
    /**
     * Holds the click2url extra from the launching intent. It is handed to StartActivity on both
     * exit paths, so the link survives the agreement step.
     */
    private var clickUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.Companion.getInstance().addActivity(this)
        setContentView(getLayoutId())
        if (intent.getStringExtra("click2url") != null) {
            clickUrl = intent.getStringExtra("click2url")
        }
        // loadAgreedFlag must run before checkAgreement, because checkAgreement branches on
        // agreed.
        loadAgreedFlag()
        checkAgreement()

        AppStatusManager.getInstance().setAppStatus(1)
    }

    /**
     * 构建用户协议SpannableStringBuilder
     */
    fun buildAgreementText(): SpannableStringBuilder {
        // 提示信息
        val str1 = resources.getString(R.string.dialog_message)
        // Chooses which offsets to use. A stored morelang value wins; with none stored, the system
        // language picks chinese or english. Any stored value other than english, including
        // system, gets the Chinese offsets.
        var languageSettingS = SpUtils.getString("morelang")
        if (StringUtils.isEmpty(languageSettingS)) {
            val languageSystem = LanguageUtils.getSystemLanguage(this)
            if (languageSystem.contains("zh")) {
                languageSettingS = "chinese"
            } else {
                languageSettingS = "english"
            }
        }
        val agreementFileUrl = AppConfig.AGREEMENT_FILE_URL
        // 服务协议
        val url1 = AppConfig.SERVICE_AGREEMENT_URL
        // 隐私政策
        val url2 = AppConfig.PRIVACY_POLICY_URL
        // Each link opens WebviewAgreementActivity with its own bundle holding the URL, a title
        // and show set to true.
        val bundle = Bundle()
        val bundle1 = Bundle()
        bundle.putString("webUrl", url1)
        // 需要显示webView标题名称
        bundle.putString("title", "服务协议")
        bundle1.putString("webUrl", url2)
        bundle1.putString("title", "隐私政策")
        bundle.putBoolean("show", true)
        bundle1.putBoolean("show", true)

        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(str1)
        val clickableSpan1 = object: ClickableSpan() {
            override fun onClick(view: View) {
                ActivityJumper.startActivity(this@ShowAgreementActivity, WebviewAgreementActivity::class.java,
                    bundle
                )
            }
        }
        // 两个链接在提示文本中的位置，英文文本位置不同
        var start1 = 47
        var end1 = 53
        var start2 = 54
        var end2 = 60

        // The ranges are fixed character offsets into dialog_message and must match the localized
        // text, since setSpan throws when an end exceeds the text length. In the English case, end
        // is exclusive, so the first link covers characters 144 to 173 and the second covers 178
        // to 205.
        if ("english" == languageSettingS) {
            start1 = 144
            end1 = 174
            start2 = 178
            end2 = 206
        }

        // Each range gets both a click span and a color span, so the linked words are recolored as
        // well as clickable.
        spannableStringBuilder.setSpan(clickableSpan1,
            start1,
            end1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#580EFF")),
            start1,
            end1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityJumper.startActivity(this@ShowAgreementActivity,
                    WebviewAgreementActivity::class.java, bundle1
                )
            }
        }
        spannableStringBuilder.setSpan(clickableSpan2,
            start2,
            end2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#580EFF")),
            start2,
            end2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableStringBuilder
    }

    /**
     * 检测用户用协议
     */
    fun checkAgreement() {
        // 需要确认协议时显示协议对话框
        if (agreed) {
            showAgreementDialog()
        } else {
            // 否则跳转到起始页面
            setIntent(Intent(this, StartActivity::class.java))
            // setIntent is called first so that the intent property read by startActivity below is
            // the new StartActivity intent, carrying click2url when present.
            if (clickUrl != null) {
                getIntent().putExtra("click2url", clickUrl)
            }
            startActivity(intent)
            finish()
        }
    }

    /**
     * 显示不同意协议时的提示Dialog
     */
    private fun showNotAgreeDialog() {
        val notAgreetitle = resources.getString(R.string.dialog_notAgreetitle)
        val notAgreetext = resources.getString(R.string.dialog_notAgree)
        val agreen = resources.getString(R.string.dialog_notAgreeyesbutton)
        val disagreen = resources.getString(R.string.dialog_notAgreenobutton)
        ConfirmDialog().showDialog(this, notAgreetitle, notAgreetext, agreen, disagreen,
            object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    showAgreementDialog()
                }

                override fun onCancel() {
                    // Declining on the second dialog ends the app by killing this process.
                    Process.killProcess(Process.myPid())
                }
            })
    }

    /**
     * 显示用户协议Dialog
     */
    private fun showAgreementDialog() {
        val title = resources.getString(R.string.dialog_title)
        val spannableStringBuilder = buildAgreementText()
        val confirmDialog = ConfirmDialog()
        val agreentext = resources.getString(R.string.dialog_yesbutton)
        val disagreentext = resources.getString(R.string.dialog_nobutton)
        confirmDialog.showSpannableDialog(this, title, spannableStringBuilder, agreentext, disagreentext,
            object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    Toast.makeText(this@ShowAgreementActivity, R.string.dialog_agreetext, Toast.LENGTH_LONG).show()
                    // Persisting false makes the next launch skip the dialog, because
                    // loadAgreedFlag will then read false and checkAgreement forwards straight to
                    // StartActivity.
                    SpUtils.putBoolean(AppConfigKeys.NEED_SHOW_AGREEMENT, false)

                    val bundle = Bundle()
                    // click2url is put into the bundle even when it is null.
                    bundle.putString("click2url", clickUrl)
                    ActivityJumper.startActivity(this@ShowAgreementActivity, StartActivity::class.java, bundle)
                    finish()
                }

                override fun onCancel() {
                    showNotAgreeDialog()
                }
            })
    }

    /**
     * 加载是否需要显示用户协议
     */
    fun loadAgreedFlag() {
        // Defaults to true, so a first launch with nothing stored shows the agreement.
        agreed = SpUtils.getBoolean(AppConfigKeys.NEED_SHOW_AGREEMENT, true)
    }

    fun getLayoutId(): Int {
        return R.layout.activity_open_click
    }
}
