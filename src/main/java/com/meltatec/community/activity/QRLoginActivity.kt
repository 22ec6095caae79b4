/*
 * Confirms a login that was started by scanning a QR code. The scanned code arrives in the
 * launching intent's extras under AppConfigKeys.QR_CODE, and the confirm button sends it to
 * apiService.loginByQrCode. The request runs through ComposeTransformers.applySchedulers and is
 * observed by the nested LoginObserver, which keeps the activity so it can read strings and close
 * the page. AppConfig.loadingState is set to 1 just before the request and set back to 0 in every
 * observer callback shown. Cancel, exit and a completed response all end in closeActivity.
 */
package com.meltatec.community.activity

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.ComposeTransformers
import io.reactivex.disposables.CompositeDisposable
import unnamed.StatusBarUtils
import unnamed.ToastUtils
import unnamed.ViewIds

/**
 * 二维码登录
 * 扫描成功后进行登录确认
 */
class QRLoginActivity : BaseActivity() {

    override fun initData() {

        StatusBarUtils.setStatusBarColor(this, R.color.status_text)
        StatusBarUtils.setStatusBarLightMode(this, true, false)

        /**
         * 确认登录
         */
        findViewById<Button>(ViewIds.qr_login_confirm).setOnClickListener {
            loginWithScannedCode()
        }

        /**
         * 取消登录
         */
        findViewById<TextView>(ViewIds.qr_login_cancel).setOnClickListener {
            closeActivity()
        }

        /**
         * 关闭
         */
        findViewById<ImageView>(ViewIds.qr_login_exit).setOnClickListener {
            closeActivity()
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_qr_login

    override fun initView() {

    }

    /**
     * 发送操作命令
     */
    private fun loginWithScannedCode() {
        // If the extras or the code string are missing, the let block is skipped, so tapping
        // confirm does nothing and loadingState is left unchanged.
        intent.extras?.getString(AppConfigKeys.QR_CODE)?.let {
            AppConfig.loadingState = 1
            AppConfig
                .getInstance()
                .apiService.loginByQrCode(it)
                .compose(ComposeTransformers.applySchedulers(this))
                .subscribe(LoginObserver(disposables, this))
        }
    }

    /**
     * 处理登录信息结果
     */
    class LoginObserver(disposables: CompositeDisposable?, private val activity: QRLoginActivity) :
        BaseObserver<BaseModels<Any?>>(disposables) {
        override fun onErrorMessage(message: String?) {
            AppConfig.loadingState = 0
            ToastUtils.showToast(activity.resources.getString(R.string.login_failure))
        }

        override fun showError(error: ExceptionReason?) {
            AppConfig.loadingState = 0
            ToastUtils.showToast(activity.resources.getString(R.string.login_failure))
        }

        override fun onSuccess(`object`: BaseModels<Any?>) {
            AppConfig.loadingState = 0
            // Only code 200 counts as success and any other code shows the failure toast. The page
            // closes in both cases, unlike the error callbacks, which leave it open.
            if (`object`.code == 200) {
                ToastUtils.showToast(activity.resources.getString(R.string.login_success))
            } else {
                ToastUtils.showToast(activity.resources.getString(R.string.login_failure))
            }
            //关闭当前页面
            activity.closeActivity()
        }

        override fun onError(e: Throwable) {
            AppConfig.loadingState = 0
            ToastUtils.showToast(activity.resources.getString(R.string.login_failure))
        }
    }

    /**
     * 关闭
     */
    private fun closeActivity(){
        finish()
    }
}
