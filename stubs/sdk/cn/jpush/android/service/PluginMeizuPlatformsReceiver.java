// Stand-in for JPush's Meizu channel plug-in (cn.jpush.android.service.PluginMeizuPlatformsReceiver),
// which takes the Meizu push callbacks the app passes on. No JPush core runs here: it logs the
// messages and notifications it is handed (tag "JPush-Meizu") and keeps nothing else.
package cn.jpush.android.service;

import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;

public class PluginMeizuPlatformsReceiver extends MzPushMessageReceiver {
    @Override
    public void onMessage(Context context, String message) {
        Log.d("JPush-Meizu", "onMessage " + message);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        Log.d("JPush-Meizu", "onNotificationArrived " + mzPushMessage);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        Log.d("JPush-Meizu", "onNotificationClicked " + mzPushMessage);
    }
}
