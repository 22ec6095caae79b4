package com.meltatec.community.activity

import android.os.CountDownTimer

import com.meltatec.community.model.WebModel

import unnamed.AppConfig
import unnamed.ComposeTransformers
import unnamed.oc0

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
    val body: oc0,
    val model: WebModel,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        cancel()
        AppConfig.taskRewardState = 1
        AppConfig.instance().apiService.receiveTaskReward(
            AppConfig.lang,
            taskId,
            body
        )
            .compose(ComposeTransformers.forActivity(activity))
            .subscribe(TaskRewardObserver(this, activity.disposables))
    }

    override fun onTick(millisUntilFinished: Long) {
    }
}
