package com.meltatec.community.activity

import com.tencent.smtt.sdk.ValueCallback

/**
 * Discards the value; fills a required ValueCallback whose result is unused.
 */
object NoOpStringCallbackB : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            // No-op
        }
    }
