/*
 * Runnable that clears the cache for the key held in the shared reference, reading the key only
 * when it runs.
 */
package com.meltatec.community.activity

import java.util.concurrent.atomic.AtomicReference
import unnamed.CacheUtils

class ClearCacheTask(private val ref: AtomicReference<String?>) : Runnable {
    override fun run() {
        CacheUtils.instance.clearCache(ref.get())
    }
}
