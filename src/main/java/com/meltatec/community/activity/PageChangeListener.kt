/*
 * Implements the pager callback type with three empty methods, so page events passed here do
 * nothing.
 */
package com.meltatec.community.activity

import androidx.viewpager.widget.ViewPager

class PageChangeListener : ViewPager.i {
    override fun d(state: Int) {

    }

    override fun a(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun c(position: Int) {

    }

}
