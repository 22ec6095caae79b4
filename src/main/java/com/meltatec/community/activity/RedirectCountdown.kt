/*
 * Countdown shown while a page is being browsed. Each tick updates a progress bar and a
 * remaining-seconds label. When it finishes, it marks the page not ready, hides the countdown view
 * and submits the task through WebViewActivity.submitTaskChargeFor.
 */
package com.meltatec.community.activity

import android.os.CountDownTimer
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meltatec.community.R
import unnamed.LogUtils

class RedirectCountdown(
    private val totalMillis: Long,
    private val offset: Int,
    unusedLong: Long,
    millisInFuture: Long,
    countDownInterval: Long,
    private val chrome: WebChromeClientImpl,
    unusedString: String
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        chrome.activity.setPageReady(false)
        chrome.activity.findViewById<ConstraintLayout>(R.id.count_view).visibility = View.GONE
        val activity: WebViewActivity = chrome.activity
        // The !! requires the activity's webModel to be set by the time the countdown ends.
        WebViewActivity.submitTaskChargeFor(activity, activity.webModel!!)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Gives the remaining share of totalMillis in whole percent, so totalMillis must not be 0.
        // For example, 30000 left of 60000 gives 50, and with an offset of 10 the progress becomes
        // 100 - 50 + 10 = 60.
        val percentage = millisUntilFinished * 100L / totalMillis
        LogUtils.log(percentage.toString())
        val progress = (100L - percentage + offset).toInt()
        chrome.activity.findViewById<ProgressBar>(R.id.count_progress).progress = progress
        // Integer division: any remainder under 1000 ms gives 0 seconds, which ends the countdown
        // from this tick.
        val seconds = (millisUntilFinished / 1000).toInt()
        chrome.activity.findViewById<TextView>(R.id.count_title).text = "··再浏览${seconds}秒··"
        // Calls onFinish directly and then cancel(), so the timer stops and does not deliver its
        // own onFinish a second time.
        if (seconds <= 0) {
            onFinish()
            cancel()
        }
    }
}
