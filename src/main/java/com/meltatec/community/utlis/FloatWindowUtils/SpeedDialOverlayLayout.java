/*
 * Provides a RelativeLayout overlay that starts hidden. Its background color comes from the
 * android:background attribute, or else from the sd_overlay_color resource, and it gets elevation
 * on Lollipop and later. Clicks reach a listener only while clickableOverlay is true. The listener
 * is stored either way, so setClickableOverlay re-runs setOnClickListener to attach or detach it.
 */
package com.meltatec.community.utlis.FloatWindowUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltatec.community.R;

import androidx.core.content.res.ResourcesCompat;

public class SpeedDialOverlayLayout extends RelativeLayout {
    public static final String TAG = SpeedDialOverlayLayout.class.getSimpleName();
    public OnClickListener onClickListener;
    public boolean clickableOverlay;


    /**
     * Skips initAttributes, so this instance keeps clickableOverlay false, stays visible, and gets
     * no overlay color or elevation.
     */
    public SpeedDialOverlayLayout(Context context) {
        super(context);
    }

    public SpeedDialOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }


    public SpeedDialOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);

    }

    /**
     * If an attribute read throws, overlayColor keeps the resource default and clickableOverlay
     * keeps its prior value. The finally block still recycles the TypedArray either way.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attr = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SpeedDialOverlayLayout, 0, 0);
        int overlayColor = ResourcesCompat.getColor(getResources(), R.color.sd_overlay_color,
                context.getTheme());
        try {
            overlayColor = attr.getColor(R.styleable.SpeedDialOverlayLayout_android_background, overlayColor);
            // clickable_overlay defaults to true when the attribute is absent from the layout.
            clickableOverlay = attr.getBoolean(R.styleable.SpeedDialOverlayLayout_clickable_overlay, true);
        } catch (Exception e) {
            Log.e(TAG, "Failure setting FabOverlayLayout attrs", e);
        } finally {
            attr.recycle();
        }

        // Set elevation on devices where supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = getResources().getDimension(R.dimen.sd_overlay_elevation);
            setElevation(elevation);
        }

        setBackgroundColor(overlayColor);

        // Hidden until a caller changes the visibility.
        setVisibility(View.GONE);

        getResources().getInteger(android.R.integer.config_longAnimTime);
    }

    public void setAnimationDuration(int animationDuration) {
    }

    public boolean isClickableOverlay() {
        return clickableOverlay;
    }

    /**
     * Enable or disable the overlay click receiver.
     *
     * @param clickableOverlay The click enabled value.
     */
    public void setClickableOverlay(boolean clickableOverlay) {
        this.clickableOverlay = clickableOverlay;
        // Reapplies the stored listener so the new flag takes effect at once. For example, after
        // setClickableOverlay(false) the super listener becomes null, but onClickListener is kept
        // for a later true.
        setOnClickListener(onClickListener);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
        // The listener is remembered even when it is not attached.
        super.setOnClickListener(isClickableOverlay() ? listener : null);
    }
}
