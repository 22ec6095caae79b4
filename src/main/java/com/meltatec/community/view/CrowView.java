/*
 * Draws a "<" chevron from two line segments and reports each finger lift to an
 * OnItemSelectListener. The static pendingCommand is shared by every instance. Setting it to
 * "change" makes the next onDraw of whichever instance draws first use white, and that draw clears
 * the value, so later draws return to black.
 */
package com.meltatec.community.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CrowView extends View {

    /**
     * Static, so one value serves all CrowView instances. It must stay non-null because onDraw
     * calls equals on it.
     */
    public static String pendingCommand ="";

    public interface OnItemSelectListener {
        void onItemSelect();
    }
    public OnItemSelectListener itemSelectListener = null;
    public CrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts dp to pixels rounded to the nearest whole pixel and returns the result as a float.
     * For example, density 3 gives dp(1.5f) = (int)(4.5 + 0.5) = 5.
     */
    public final float dp(final float value) {
        return (int)(value * getResources().getDisplayMetrics().density + 0.5f);
    }


    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint=new Paint();

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(dp(1.5f));
        paint.setStrokeCap(Paint.Cap.ROUND);

        if(pendingCommand.equals("change"))
        {
            paint.setColor(Color.WHITE);
            pendingCommand ="";
        }

        int Paddingleft = getPaddingLeft();
        int Paddingright = getPaddingRight();
        int Paddingtop = getPaddingTop();
        int paddingbottom = getPaddingBottom();

        // The chevron is placed at half of these padded sizes, measured from the canvas origin and
        // not shifted by the left or top padding.
        int _width=getWidth()-Paddingleft-Paddingright;
        int _height=getHeight()-Paddingtop-paddingbottom;
        float text_mark[];

        // two strokes meeting on the left, forming a "<" arrow
        text_mark=new float[]{_width/2-dp(4),_height/2,_width/2-dp(4)+dp(8),_height/2-dp(8),
                _width/2-dp(4),_height/2,
                _width/2-dp(4)+dp(8),_height/2+dp(8)};

        // With a 100 px square, no padding and density 2, dp(4)=8 and dp(8)=16. Both strokes then
        // start at (42,50) and end at (58,34) and (58,66).
        canvas.drawLines(text_mark,paint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true for every event keeps the rest of the gesture coming to this view. The
        // listener fires only on ACTION_UP, wherever the finger lifts.
        switch (event.getAction()){

            case MotionEvent.ACTION_UP:

                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
        }

        return true;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener){
        itemSelectListener=listener;
    }
}
