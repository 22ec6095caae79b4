package com.meltatec.community.activity

import android.os.CountDownTimer

import com.meltatec.community.model.WebModel

import unnamed.ActivityTransformer
import unnamed.ApiConfig
import unnamed.AwardRequestParams

class AwardCountDownTimer(val activity: WebViewActivity, val taskId: String, val requestParams: AwardRequestParams, val model: WebModel, countdownMillis: Long, countDownInterval: Long) : CountDownTimer(countdownMillis, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        cancel()
        ApiConfig.isUploading = 1
        ApiConfig.instance().apiService.submitTask(ApiConfig.lang, taskId, requestParams)
                .compose(ActivityTransformer.bind(activity))
                .subscribe(AwardObserver(this, activity.disposables))
    }
}
