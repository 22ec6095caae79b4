/*
 * Handles callbacks from the push SDK's intent service; most of them only log what arrived, such
 * as the client id, online state, transmitted payloads and command results. Notification arrival
 * is the one callback with an effect. It raises a static counter and sets the launcher badge to
 * the new count through BadgeUtils. Nothing here resets that counter, and transmitted payloads are
 * only decoded for logging.
 */
package com.meltatec.community.service;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import unnamed.BadgeUtils;

public class MyGTIntentService extends GTIntentService {

    /**
     * Static, so the count starts at 0 and carries over between service instances for the life of
     * the process.
     */
    public static int notificationCount;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
    Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GT--2", "离线上线通知");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        // The payload bytes are decoded with the platform default charset.
        String data = new String(payload);

        Log.d(TAG, "receiver payload = " + data);
        gtTransmitMessage.getTaskId();
        gtTransmitMessage.getMessageId();
        Log.e("GT--1", gtTransmitMessage.toString());
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.e("GT--3", "各种事件处理回执"+ gtCmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // Pre-increment passes the new total, so the first notification sets the badge to 1.
        BadgeUtils.setCount( ++notificationCount, context);
        Log.e("GT--4",  msg.toString());
        Log.e("GT--4", msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.e("GT--5",  msg.toString());
    }
}
