/*
 * Observes the reward-claim request made for an AwardCountDownTimer. On either outcome it hides
 * the upload progress bar in the timer's activity and sets AppConfig.uploading back to 0. On
 * success with code 200, it calls the timer model's JavaScript callback with the task's businessId
 * in the web view of the activity just below the top of ActivityStack, then shows the point
 * animation for completeValue. Any other code only shows a toast.
 */
package com.meltatec.community.activity

import android.view.View
import android.widget.ProgressBar

import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.view.X5WebView

import unnamed.ActivityStack
import unnamed.AppConfig
import io.reactivex.disposables.CompositeDisposable
import unnamed.ToastUtils
import unnamed.ViewIds

/**
 * 定时:调用领取定时任务积分方法的观察者
 * @param disposables CompositeDisposable
 * 监听领取积分请求的onSuccess方法
 */
internal class TaskRewardObserver(
    /**
     * 倒计时器
     */
    private val timer: AwardCountDownTimer,
    disposables: CompositeDisposable
) : BaseObserver<BaseModels<Any>>(disposables) {
    /**
     * Only resets the upload state; the message argument is not read here.
     */
    override fun onErrorMessage(message: String?) {
        val viewById = timer.activity.findViewById<ProgressBar>(ViewIds.uploadProgressBar)
        viewById.visibility = View.GONE
        AppConfig.uploading = 0
    }

    override fun onSuccess(awardData: BaseModels<Any>) {
        val viewById = timer.activity.findViewById<ProgressBar>(ViewIds.uploadProgressBar)
        viewById.visibility = View.GONE
        AppConfig.uploading = 0
        //走js通知
        if (200 == awardData.code) {
            // The !! calls throw if ActivityStack has no instance or no list. The size check is
            // needed because index size - 2 would be -1 with a single activity; with three
            // activities, index 1 is used, the one under the current top.
            var activityStack = ActivityStack.instanceOrNull()!!.activities()!!
            if (activityStack.size > 1) {
                val topActivity = activityStack[activityStack.size - 2]
                val jsString =
                    timer.model.callback + "('" + timer.model.params.businessId + "')"
                // Only WebViewActivity and HomeActivity receive the call; another activity type at
                // that index is skipped, but the animation below still runs.
                if (topActivity is WebViewActivity) {
                    val viewById1 = topActivity.findViewById<X5WebView>(ViewIds.webView)
                    viewById1.evaluateJavascript(jsString, IgnoreScriptResult)
                } else if (topActivity is HomeActivity) {
                    val viewById1 = topActivity.findViewById<X5WebView>(ViewIds.webView)
                    viewById1.evaluateJavascript(jsString, IgnoreScriptResult)
                }
            }
            //显示动画
            WebViewActivity.showPointAnimation(
                timer.activity,
                timer.model.params.completeValue
            )


        } else {
            ToastUtils.show("请前往系统任务领取任务奖励")
        }
    }
}
