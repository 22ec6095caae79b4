/*
 * Subclasses the HeyTap push service so that each of its three message kinds (command, app and SPT
 * data messages) is logged under TAG and then passed unchanged to the superclass handler.
 */
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.helper.Logger;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class PluginOppoPushService extends com.heytap.mcssdk.PushService{
	
	public static final String TAG = "PluginOppoPushService";

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        Logger.dd(TAG, "processMessage " + commandMessage);
        // Calling super after logging keeps the base service's handling intact, so the override
        // only adds a debug log line.
        super.processMessage(context, commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        Logger.dd(TAG, "processMessage " + appMessage);
        super.processMessage(context, appMessage);
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        Logger.dd(TAG, "processMessage " + sptDataMessage);
        super.processMessage(context, sptDataMessage);
    }
}
