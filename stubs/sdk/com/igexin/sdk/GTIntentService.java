// Stand-in for GeTui's callback service (com.igexin.sdk.GTIntentService): the callbacks the app
// implements, and the dispatch GeTui does to them. GeTui starts the app's service with an intent
// whose EXTRA_ACTION picks the callback: "service_pid" (extra "pid", int), "client_id" (extra
// "client_id"), "online_state" (extra "online", boolean), "message_data" (extras "task_id",
// "message_id", "payload", byte[]), "command_result" (extra "cmd_action", int),
// "notification_arrived" / "notification_clicked" (extras "title", "content").
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Routes each start intent by its action extra to exactly one abstract callback, building message
 * objects from the other extras, with 0 or false where an extra is missing. A missing action
 * becomes "null"; like an unknown action or a null intent, it calls nothing. Each start is then
 * stopped with START_NOT_STICKY, so it is not restarted.
 */
public abstract class GTIntentService extends Service {
    public static final String TAG = "GTIntentService";
    public static final String EXTRA_ACTION = "action";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Context context = getApplicationContext();
            switch (String.valueOf(intent.getStringExtra(EXTRA_ACTION))) {
                case "service_pid": onReceiveServicePid(context, intent.getIntExtra("pid", 0)); break;
                case "client_id": onReceiveClientId(context, intent.getStringExtra("client_id")); break;
                case "online_state": onReceiveOnlineState(context, intent.getBooleanExtra("online", false)); break;
                case "message_data":
                    onReceiveMessageData(context, new GTTransmitMessage(intent.getStringExtra("task_id"),
                            intent.getStringExtra("message_id"), intent.getByteArrayExtra("payload")));
                    break;
                case "command_result": onReceiveCommandResult(context, new GTCmdMessage(intent.getIntExtra("cmd_action", 0))); break;
                case "notification_arrived":
                    onNotificationMessageArrived(context, new GTNotificationMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
                    break;
                case "notification_clicked":
                    onNotificationMessageClicked(context, new GTNotificationMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
                    break;
                default: break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
