/*
 * Draws three dots in a row across the middle of the view and reports each finger lift to a
 * CornerSelectListener. The static pendingCommand is shared by every instance. The value
 * "changeRightCorner" makes the next onDraw of whichever instance draws first paint the dots
 * white, and that draw clears the value.
 */
package com.meltatec.community.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RightCornerView extends View {

    /**
     * Static and shared by all instances; it must stay non-null because onDraw calls equals on it.
     */
    public static String pendingCommand ="";

    public interface CornerSelectListener {
        void onItemSelect();
    }
    public CornerSelectListener itemSelectListener = null;


    public RightCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel before returning it as a float.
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
        paint.setStrokeWidth(dp(1.7f));
        paint.setStyle(Paint.Style.FILL);

        if(pendingCommand.equals("changeRightCorner"))
        {
            paint.setColor(Color.WHITE);
            pendingCommand ="";
        }

        int Paddingleft = getPaddingLeft();
        int Paddingright = getPaddingRight();
        int Paddingtop = getPaddingTop();
        int paddingbottom = getPaddingBottom();

        int _width=getWidth()-Paddingleft-Paddingright;
        int _height=getHeight()-Paddingtop-paddingbottom;


        // The corner radius equals half of each square's 2*dp(1.7f) side, so each rounded rect
        // renders as a filled circle.
        float r=dp(1.7f);

        // three dots side by side
        canvas.drawRoundRect(new RectF(_width/2-dp(1.7f)-(_width/6),_height/2-dp(1.7f),
                _width/2+dp(1.7f)-(_width/6),_height/2+dp(1.7f)),r,r,paint);

        // Dots are centered at _width/2 minus _width/6, at _width/2, and at _width/2 plus
        // _width/6. For example, width 90 and density 2 give dp(1.7f)=3 and centers at x 30, 45
        // and 60, each dot 6 px across.
        canvas.drawRoundRect(new RectF(_width/2-dp(1.7f),_height/2-dp(1.7f),
                _width/2+dp(1.7f),_height/2+dp(1.7f)),r,r,paint);

        canvas.drawRoundRect(new RectF(_width/2-dp(1.7f)+(_width/6),_height/2-dp(1.7f),
                _width/2+dp(1.7f)+(_width/6),_height/2+dp(1.7f)),r,r,paint);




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

        // Returning true for every event keeps the gesture on this view. The listener fires on
        // ACTION_UP only.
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

    public void setOnItemSelectListener(CornerSelectListener listener){
        itemSelectListener=listener;
    }
}
