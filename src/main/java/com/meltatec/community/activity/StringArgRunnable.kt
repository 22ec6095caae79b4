/*
 * Runnable that passes the Ref's element at run time, cast to String, to
 * ImageSaveHelper.saveImage.
 */
package com.meltatec.community.activity

import kotlin.jvm.internal.Ref
import unnamed.ImageSaveHelper

class StringArgRunnable(private val ref: Ref.ObjectRef<*>) : Runnable {
        override fun run() {
            ImageSaveHelper.saveImage(ref.element as String)
        }
    }
