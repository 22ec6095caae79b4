/*
 * Kicks off X5 environment initialization in onCreate, so starting this service is enough to
 * trigger it; QbSdk gets the application context and an X5PreInitCallback for the outcome.
 */
package com.meltatec.community.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.meltatec.community.MyApplication
import com.tencent.smtt.sdk.QbSdk

/**
 * @description：提前加载X5插件的Service
 */
class AdvanceLoadX5Service : Service() {


    override fun onCreate() {
        super.onCreate()
        QbSdk.initX5Environment(MyApplication.appContext, X5PreInitCallback())
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("not implemented")
    }


}
