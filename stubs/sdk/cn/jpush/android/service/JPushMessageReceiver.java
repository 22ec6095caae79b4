// Stand-in for JPush's result receiver (cn.jpush.android.service.JPushMessageReceiver): the
// BroadcastReceiver whose callbacks the app overrides, and the dispatch JPush does to it. JPush
// answers with a broadcast of ACTION_RECEIVE_MESSAGE to the receiver the app's manifest registers;
// its extras: EXTRA_OPERATION ("alias", "tags", "check_tag", "mobile_number" or
// "notification_dismiss"), then for a tag/alias/mobile-number result "sequence" (int),
// "error_code" (int), "alias", "tags" (String[]), "mobile_number", and for a dismissed notification
// "msg_id", "notification_id" (int), "title", "content", "extras". JPushInterface.setAlias and
// deleteAlias answer this way.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String operation = String.valueOf(intent.getStringExtra(EXTRA_OPERATION));
        if (operation.equals("notification_dismiss")) {
            NotificationMessage message = new NotificationMessage();
            message.msgId = intent.getStringExtra("msg_id");
            message.notificationId = intent.getIntExtra("notification_id", 0);
            message.notificationTitle = intent.getStringExtra("title");
            message.notificationContent = intent.getStringExtra("content");
            message.notificationExtras = intent.getStringExtra("extras");
            onNotifyMessageDismiss(context, message);
            return;
        }
        JPushMessage message = new JPushMessage();
        message.setSequence(intent.getIntExtra("sequence", 0));
        message.setErrorCode(intent.getIntExtra("error_code", 0));
        message.setAlias(intent.getStringExtra("alias"));
        String[] tags = intent.getStringArrayExtra("tags");
        message.setTags(tags == null ? null : new LinkedHashSet<>(Arrays.asList(tags)));
        message.setMobileNumber(intent.getStringExtra("mobile_number"));
        switch (operation) {
            case "alias": onAliasOperatorResult(context, message); break;
            case "tags": onTagOperatorResult(context, message); break;
            case "check_tag": onCheckTagOperatorResult(context, message); break;
            case "mobile_number": onMobileNumberOperatorResult(context, message); break;
            default: break;
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }
}
