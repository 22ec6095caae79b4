package com.meltatec.community.activity

import android.os.CountDownTimer

import com.meltatec.community.model.WebModel

import unnamed.AppConfig
import unnamed.ComposeTransformers
import okhttp3.RequestBody

/**
 * 定时:调用领取定时任务积分方法的倒计时器
 * @param activity WebViewActivity
 * @param taskId String
 * @param body 请求体
 * @property model WebModel
 */
class RewardCountdownTimer(
    val activity: WebViewActivity,
    val taskId: String,
    val body: RequestBody,
    val model: WebModel,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        cancel()
        AppConfig.uploading = 1
        AppConfig.getInstance().apiService.receiveTaskReward(
            AppConfig.lang,
            taskId,
            body
        )
            .compose(ComposeTransformers.applySchedulers(activity))
            .subscribe(TaskRewardObserver(this, activity.disposables))
    }

    override fun onTick(millisUntilFinished: Long) {
    }
}
