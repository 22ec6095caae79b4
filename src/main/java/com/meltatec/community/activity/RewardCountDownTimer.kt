/*
 * Drives the reward countdown panel on the WebViewActivity. Each tick updates the progress bar and
 * the seconds label. Finishing clears the activity's busy flag, hides the panel and records the
 * charge for its webModel.
 */
package com.meltatec.community.activity

import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.meltatec.community.R
import unnamed.DebugLog

class RewardCountDownTimer(
    private val adjustedTotal: Long,
    private val base: Int,
    private val interval2: Long,
    total: Long,
    interval: Long,
    private val chromeClient: WebViewChromeClientImpl,
    private val title: String?
) : CountDownTimer(total, interval.toLong()) {
    override fun onFinish() {
        with(chromeClient.activity) {
            isBusy = false
            findViewById<ViewGroup>(R.id.count_view).visibility = View.GONE
            recordCharge(webModel!!)
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        val p2 = 100L
        val percentage = millisUntilFinished * p2 / adjustedTotal
        DebugLog.log(percentage.toString())
        // With countTime 10, adjustedTotal is 10500 and base is 5, so at 5250 ms left the
        // percentage is 50 and the progress is 55.
        val progress = p2 - percentage + base
        chromeClient.activity.findViewById<ProgressBar>(R.id.count_progress).progress = progress.toInt()
        val maxCount = (millisUntilFinished / 1000).toInt()
        chromeClient.activity.findViewById<TextView>(R.id.count_title).text = "··再浏览${maxCount}秒··"
        // Once less than a second remains, the timer finishes and cancels itself at once.
        if (maxCount <= 0) {
            onFinish()
            this.cancel()
        }

    }
}
