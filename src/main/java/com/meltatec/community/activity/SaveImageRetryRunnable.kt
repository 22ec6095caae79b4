/*
 * Runnable started on a new thread by share menu position 4 that hands the listener's imageUrl and
 * activity to the shared ImageSaveHelper.
 */
package com.meltatec.community.activity

import unnamed.ImageSaveHelper

internal class SaveImageRetryRunnable(
    private val menu: ShareMenuItemClickListener
) : Runnable {
    override fun run() {
        val instance = ImageSaveHelper.instance
        instance.saveImage(menu.imageUrl, menu.activity)
    }
}
