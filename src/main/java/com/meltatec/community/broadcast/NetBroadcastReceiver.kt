package com.meltatec.community.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.utlis.NetworkUtils
import unnamed.ActivityStack

/**
 * Registered by HomeActivity for Wi-Fi and connectivity changes: tells the three web tabs the
 * network state, "1" connected or "0" not (the page's listenInternet callback).
 */
class NetBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val home = context as? HomeActivity
            ?: ActivityStack.getInstance().getActivity(HomeActivity::class.java) as HomeActivity?
            ?: return
        home.setFragmentsUnread(if (NetworkUtils.isConnected()) 1 else 0)
    }
}
