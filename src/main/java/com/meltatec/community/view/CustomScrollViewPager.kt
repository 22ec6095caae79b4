/*
 * Both touch hooks return scrollEnabled without calling the ViewPager handlers, so the pager
 * itself never swipes; the flag, false at first, only decides whether touches are intercepted and
 * consumed here.
 */
package com.meltatec.community.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 禁止左右滑动的ViewPager
 */
class CustomScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    //是否可以进行滑动
    private var scrollEnabled = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollEnabled
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollEnabled
    }

    fun setScrollable(scrollable: Boolean) {
        scrollEnabled = scrollable
    }
}
