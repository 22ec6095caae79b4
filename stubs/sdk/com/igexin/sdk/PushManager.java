// Stand-in for GeTui push (com.igexin.sdk.PushManager), a host push service that can't be had here.
// No server is reached: it keeps the switches the app sets (push on/off, the launcher badge number)
// in the "getui" preferences, so that the app's calls have an effect that can be read back.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui", Context.MODE_PRIVATE);
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
        logger.log("debug logger set");
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("push_on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("push_on", false).apply();
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("push_on", true);
    }

    /** The number the launcher shows on the app icon. */
    public boolean setBadgeNum(Context context, int num) {
        prefs(context).edit().putInt("badge_num", num).apply();
        if (logger != null) {
            logger.log("badge " + num);
        }
        return true;
    }
}
