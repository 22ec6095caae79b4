/*
 * Receives the results of JPush tag, tag-check, alias and mobile-number operations and passes each
 * one to the NotificationHelper singleton before handing it to the base receiver. The dismiss
 * callback only defers to the base receiver.
 */
package com.meltatec.community.service

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import unnamed.NotificationHelper

/**
 * 推送结果广播
 */
class MyJPushMessageReceiver : JPushMessageReceiver() {
    /**
     * The helper is called before super, so it sees the result first. The three overrides below
     * keep the same order.
     */
    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        NotificationHelper.getInstance().onTagResult(context, jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        NotificationHelper.getInstance().onCheckTagResult(context, jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        NotificationHelper.getInstance().onAliasResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        NotificationHelper.getInstance().onMobileNumberResult(context, jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

    /**
     * Adds nothing to the base receiver's handling of a dismissed notification.
     */
    override fun onNotifyMessageDismiss(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageDismiss(context, notificationMessage)
    }

}
