/*
 * Gives an AppCompatImageView a StateListDrawable background built from enabled, pressed and
 * disabled drawables read from attributes, with a fade duration between states. The constructor
 * fixes four state sets, then reuses an existing StateListDrawable background or creates an empty
 * one. setStateBackground then appends entries and installs the list as the background.
 * setAnimationDuration sets both fade durations on that same list, so stateList must exist before
 * either method runs.
 */
package com.meltatec.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.meltatec.community.R;

public class StateImageView extends AppCompatImageView {

    // fade duration between states
    public int animationDuration = 0;

    // individual state drawables
    public Drawable enabledDrawable, pressedDrawable,
            disabledDrawable;
    // StateListDrawable used to store states
    public StateListDrawable stateList;

    /**
     * The sets are indexed by role, not by insertion order: setStateBackground adds 0, 1, 3, then
     * 2. StateListDrawable picks the first matching entry, so the bare enabled set at index 2 must
     * come last or it would also match pressed and focused states.
     */
    public int[][] stateSets = new int[4][];


    public StateImageView(Context context) {
        this(context, null);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Default state sets, order matters!
        stateSets[0] = new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled };
        // The enabled-and-focused state reuses the pressed drawable.
        stateSets[1] = new int[] { android.R.attr.state_enabled,
                android.R.attr.state_focused };
        stateSets[3] = new int[] { -android.R.attr.state_enabled };
        stateSets[2] = new int[] { android.R.attr.state_enabled };

        // Get already declared background
        Drawable background = getBackground();

        // Setup StateListDrawable
        if (background != null && background instanceof StateListDrawable) {
            // Already sets, get it
            stateList = (StateListDrawable) background;
        } else {
            // Default is empty
            stateList = new StateListDrawable();
        }

        // Values are read by raw index (0 duration, 1 enabled, 2 pressed, 3 disabled), which must
        // match the attribute order in this styleable.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StateImageView);

        // Individual backgrounds
        enabledDrawable = a.getDrawable(1);
        pressedDrawable = a.getDrawable(2);
        disabledDrawable = a.getDrawable(3);

        // Initialise the button with the state backgrounds
        setStateBackground(enabledDrawable, pressedDrawable,
                disabledDrawable);

        // How long is the animation duration
        animationDuration = a.getInteger(0,
                animationDuration);

        // Set the animation duration
        setAnimationDuration(animationDuration);

        a.recycle();
    }


    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        // A duration of 0, the default, switches drawables with no fade.
        stateList.setEnterFadeDuration(animationDuration);
        stateList.setExitFadeDuration(animationDuration);
    }

    /**
     * Appends entries to stateList rather than replacing them, so entries from a reused background
     * or an earlier call still win when they match first. A null drawable adds no entry for its
     * state. For example, a pressed enabled view matches stateSets[0] and shows the pressed
     * drawable, while a disabled view matches only stateSets[3].
     */
    public void setStateBackground(Drawable enabled, Drawable pressed, Drawable disabled) {

        this.enabledDrawable = enabled;
        this.pressedDrawable = pressed;
        this.disabledDrawable = disabled;

        // STATE_PRESSED
        if (pressedDrawable != null) {
            stateList.addState(stateSets[0],pressedDrawable);
            stateList.addState(stateSets[1],pressedDrawable);
        }

        if (disabledDrawable != null)
            stateList.addState(stateSets[3],disabledDrawable);
        if (enabledDrawable != null)
            stateList.addState(stateSets[2],enabledDrawable);


        // Attach the state background
        setBackgroundDrawable(stateList);
    }
}
