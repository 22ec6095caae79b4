// Stand-in for com.luozm.captcha.Captcha, a slider check view no registry serves: a small working
// replacement. A picture shows a gap at a random place; the user drags the SeekBar (a child view)
// so that the piece covers the gap and lets go. Within TOLERANCE it passes (onAccess with the time
// taken), otherwise the failure count goes up (onFailed) until the maximum (onMaxFailed).
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.Random;

public class Captcha extends FrameLayout {
    public static final int TOLERANCE = 3;

    public interface CaptchaListener {
        /**
         * This stub ignores the strings the listener returns; the library shows them to the user
         * as the result hint.
         */
        String onAccess(long time);

        String onFailed(int failCount);

        String onMaxFailed();
    }

    private final ImageView picture;
    private final View gap;
    private final View piece;
    private final SeekBar seekBar;
    private final Random random = new Random();
    private CaptchaListener listener;
    private int maxFailedCount = 3;
    private int failedCount;
    private int target;
    private long startTime;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        int side = (int) (40 * density);
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * density)));
        gap = new View(context);
        gap.setBackgroundColor(Color.argb(160, 0, 0, 0));
        addView(gap, new LayoutParams(side, side, Gravity.TOP | Gravity.START));
        piece = new View(context);
        piece.setBackgroundColor(Color.argb(220, 255, 255, 255));
        // A plain translucent square here; the library cuts a puzzle-shaped piece out of the
        // picture itself.
        addView(piece, new LayoutParams(side, side, Gravity.TOP | Gravity.START));
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.topMargin = (int) (170 * density);
        addView(seekBar, barParams);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                place(piece, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                check(bar.getProgress());
            }
        });
        reset(true);
    }

    public void setBitmap(int resId) {
        picture.setImageResource(resId);
        newTarget();
    }

    public void setMaxFailedCount(int count) {
        maxFailedCount = count;
    }

    public int getMaxFailedCount() {
        return maxFailedCount;
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /** Where the gap is, in SeekBar progress. */
    public int getTargetProgress() {
        return target;
    }

    /** Puts the slider back to the start with a new gap; clearFailed also clears the failure count. */
    public void reset(boolean clearFailed) {
        if (clearFailed) {
            failedCount = 0;
        }
        seekBar.setProgress(0);
        place(piece, 0);
        newTarget();
    }

    private void newTarget() {
        target = 20 + random.nextInt(70);
        place(gap, target);
    }

    private void place(View view, int progress) {
        int room = Math.max(0, getWidth() - view.getLayoutParams().width);
        view.setTranslationX(room * progress / (float) seekBar.getMax());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place(gap, target);
        place(piece, seekBar.getProgress());
    }

    private void check(int progress) {
        if (listener == null) {
            return;
        }
        if (Math.abs(progress - target) <= TOLERANCE) {
            listener.onAccess(System.currentTimeMillis() - startTime);
        } else {
            failedCount++;
            if (failedCount >= maxFailedCount) {
                listener.onMaxFailed();
            } else {
                listener.onFailed(failedCount);
            }
        }
    }
}
