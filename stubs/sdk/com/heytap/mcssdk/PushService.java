// Stand-in for OPPO/Heytap push (com.heytap.mcssdk.PushService), a host push service that can't be
// had here: the service whose processMessage callbacks JPush's OPPO plug-in overrides, and the
// dispatch the push service does to them. OPPO push starts the service with
// ACTION_RECEIVE_MCS_MESSAGE; its EXTRA_TYPE "command", "app" or "spt_data" picks the message kind,
// and its extra "content" is the message's content.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
    public static final String ACTION_RECEIVE_MCS_MESSAGE = "com.coloros.mcs.action.RECEIVE_MCS_MESSAGE";
    public static final String EXTRA_TYPE = "type";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE_MCS_MESSAGE.equals(intent.getAction())) {
            Context context = getApplicationContext();
            String content = intent.getStringExtra("content");
            switch (String.valueOf(intent.getStringExtra(EXTRA_TYPE))) {
                case "command": {
                    CommandMessage message = new CommandMessage();
                    message.setContent(content);
                    processMessage(context, message);
                    break;
                }
                case "app": {
                    AppMessage message = new AppMessage();
                    message.setContent(content);
                    processMessage(context, message);
                    break;
                }
                case "spt_data": {
                    SptDataMessage message = new SptDataMessage();
                    message.setContent(content);
                    processMessage(context, message);
                    break;
                }
                default: break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, CommandMessage commandMessage) {
    }

    public void processMessage(Context context, AppMessage appMessage) {
    }

    public void processMessage(Context context, SptDataMessage sptDataMessage) {
    }
}
