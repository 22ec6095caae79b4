/*
 * Draws a horizontal bar whose filled width is the given percentage of the view's width, in the
 * paint color, red until setColor. setProgress stores the value and invalidates; onSizeChanged
 * caches the size that onDraw reads.
 */
package com.meltatec.community.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    //画笔
    private var paint: Paint? = null
    //进度
    private var progress = 0

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    private var width: Int = 0
    private var height: Int = 0

    fun initPaint() {
        paint = Paint()
        paint!!.isDither = true
        paint!!.isAntiAlias = true
        paint!!.strokeWidth = 10f

        paint!!.color = Color.RED
    }

    override fun onDraw(canvas: Canvas) {
        //矩形画进度的宽，view的高
        canvas.drawRect(0f,0f, (width * progress / 100).toFloat(), height.toFloat(),paint!!)
        super.onDraw(canvas)
    }

    fun setColor(color: Int) {
        paint!!.color = color
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        width = w
        height = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    init {
        initPaint()
    }
}
