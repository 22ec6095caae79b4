/*
 * Waits out the countdown, doing nothing on each tick, then submits the task through the API
 * service. The response goes to an AwardObserver, which reads this timer's activity and model to
 * update the pages.
 */
package com.meltatec.community.activity

import android.os.CountDownTimer

import com.meltatec.community.model.WebModel

import unnamed.ComposeTransformers
import unnamed.AppConfig
import okhttp3.RequestBody

/**
 * 定时:调用领取定时任务积分方法的倒计时器
 * @param activity WebViewActivity
 * @param taskId String
 * @param requestParams 请求体
 * @property model WebModel
 */
class AwardCountDownTimer(val activity: WebViewActivity, val taskId: String, val requestParams: RequestBody, val model: WebModel, countdownMillis: Long, countDownInterval: Long) : CountDownTimer(countdownMillis, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        cancel()
        // Marks a submission as in flight; AwardObserver sets it back to 0 on both success and
        // error.
        AppConfig.uploading = 1
        AppConfig.getInstance().apiService.submitTask(AppConfig.lang, taskId, requestParams)
                .compose(ComposeTransformers.applySchedulers(activity))
                .subscribe(AwardObserver(this, activity.disposables))
    }
}
