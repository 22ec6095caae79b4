// Stand-in for Meizu push (com.meizu.cloud.pushsdk.MzPushMessageReceiver), a host push service that
// can't be had here: the receiver whose callbacks the app overrides, and the dispatch Meizu push does
// to it. The push service's broadcasts: ACTION_MESSAGE with EXTRA_METHOD "message" (extra "message")
// or "notification_arrived" / "notification_clicked" (extras "title", "content",
// "self_define_content"); ACTION_REGISTER_FEEDBACK (extra "push_id"); ACTION_UNREGISTER_FEEDBACK
// (extra "success", boolean).
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";
    public static final String EXTRA_METHOD = "method";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        if (action.equals(ACTION_REGISTER_FEEDBACK)) {
            onRegister(context, intent.getStringExtra("push_id"));
        } else if (action.equals(ACTION_UNREGISTER_FEEDBACK)) {
            onUnRegister(context, intent.getBooleanExtra("success", false));
        } else if (action.equals(ACTION_MESSAGE)) {
            String method = String.valueOf(intent.getStringExtra(EXTRA_METHOD));
            MzPushMessage message = new MzPushMessage(intent.getStringExtra("title"), intent.getStringExtra("content"),
                    intent.getStringExtra("self_define_content"));
            switch (method) {
                case "message": onMessage(context, intent.getStringExtra("message")); break;
                case "notification_arrived": onNotificationArrived(context, message); break;
                case "notification_clicked": onNotificationClicked(context, message); break;
                default: break;
            }
        }
    }

    public void onMessage(Context context, String message) {
    }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }

    /**
     * Like the other status callbacks below and onUpdateNotificationBuilder, this runs in this
     * stub only when called directly.
     */
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    public void onRegister(Context context, String pushId) {
    }

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    public void onUnRegister(Context context, boolean success) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    }
}
