// Stand-in for GeTui's core service (com.igexin.sdk.PushService) that the app subclasses: a service
// that binds nothing (no GeTui core runs here).
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
