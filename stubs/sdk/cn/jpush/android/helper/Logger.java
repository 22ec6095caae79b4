// Stand-in for JPush's log helper (cn.jpush.android.helper.Logger): writes to android.util.Log.
package cn.jpush.android.helper;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** JPush's "developer debug" level. */
    public static void dd(String tag, String msg) {
        Log.d(tag, msg);
    }
}
