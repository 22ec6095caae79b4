/*
 * Keeps a floating window up while the service lives. Each start command asks the
 * FloatWindowManager singleton to show it, with this service as both context and listener. Window
 * events are re-sent as "window_broad_cast" broadcasts, and destroying the service dismisses the
 * window.
 */
package com.meltatec.community.utlis.WindowUtils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.FloatWindowManager;

public class WindowShowService extends Service implements FloatWindowManager.OnWindowListener {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FloatWindowManager.getInstance().show(this, this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onWindowEvent() {
        sendBroadcast(new Intent("window_broad_cast"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatWindowManager.getInstance().dismiss();
    }
}
