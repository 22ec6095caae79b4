/*
 * Implements QbSdk's pre-init callback and receives both X5 initialization events, but takes no
 * action on either.
 */
package com.meltatec.community.service

import com.tencent.smtt.sdk.QbSdk

class X5PreInitCallback : QbSdk.PreInitCallback {
    override fun onViewInitFinished(isX5Core: Boolean) {
        //x5內核初始化完成的回调
    }

    override fun onCoreInitFinished() {

    }

}
