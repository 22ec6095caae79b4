/*
 * Button with a two-colour background; each setter stores its colour and rebuilds the drawable, so
 * the colours may be set in either order.
 */
package com.meltatec.community.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button whose background has one colour normally and another while pressed.
 */
class StateButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private var normalColor: Int? = null
    private var pressedColor: Int? = null

    fun setNormalBackgroundColor(color: Int) {
        normalColor = color
        updateBackground()
    }

    fun setPressedBackgroundColor(color: Int) {
        pressedColor = color
        updateBackground()
    }

    private fun updateBackground() {
        // Nothing is built until a colour is set; if only the pressed colour is set, it serves for
        // both states.
        val normal = normalColor ?: pressedColor ?: return
        val states = StateListDrawable()
        // Pressed goes first because a StateListDrawable uses the first matching entry, and the
        // empty state set after it matches every state.
        states.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pressedColor ?: normal))
        states.addState(intArrayOf(), ColorDrawable(normal))
        background = states
    }
}
