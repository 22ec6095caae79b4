/*
 * Handles the reply to the task submission started by AwardCountDownTimer. In either outcome it
 * hides the upload progress bar and clears AppConfig.uploading. On code 200 it runs the model's
 * JavaScript callback in the page below the current one and shows a points toast; any other code
 * only shows a toast asking the user to claim the reward from system tasks.
 */
package com.meltatec.community.activity

import android.view.View
import android.widget.ProgressBar

import com.meltatec.community.R
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.view.X5WebView

import unnamed.ActivityStack
import io.reactivex.disposables.CompositeDisposable
import unnamed.AppConfig
import unnamed.ToastUtils

class AwardObserver(private val timer: AwardCountDownTimer, scope: CompositeDisposable?) : BaseObserver<BaseModels<Any>>(scope) {
    override fun onSuccess(awardData: BaseModels<Any>) {
        timer.activity.findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.GONE
        AppConfig.uploading = 0
        if (200 == awardData.code) {
            val activityCollector = ActivityStack.getInstance()
            val activityStack = activityCollector.stack
            if (activityStack.size > 1) {
                // Second entry from the top of the stack, below the current activity; with a
                // single activity no callback is sent.
                val activity = activityStack[activityStack.size - 2]
                // For example, callback refresh and businessId 42 give refresh('42').
                val s = timer.model.callback + "('" + timer.model.params.businessId + "')"
                // Only WebViewActivity and HomeActivity receive the call; other activity types are
                // skipped.
                if (activity is WebViewActivity) {
                    activity.findViewById<X5WebView>(R.id.webView).evaluateJavascript(s, IgnoreScriptResult)
                } else if (activity is HomeActivity) {
                    activity.findViewById<X5WebView>(R.id.webView).evaluateJavascript(s, IgnoreScriptResult)
                }
            }
            val currActivity = timer.activity
            WebViewActivity.showPointsToastFor(currActivity, timer.model.params.completeValue)
        } else {
            ToastUtils.showToast("请前往系统任务领取任务奖励")
        }
    }

    /**
     * Errors only reset the progress bar and the upload flag, with no toast.
     */
    override fun onErrorMessage(errorMessage: String?) {
        timer.activity.findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.GONE
        AppConfig.uploading = 0
    }

}
