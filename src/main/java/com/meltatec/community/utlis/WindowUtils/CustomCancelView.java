/*
 * Draws a filled circle centered on the view's bottom-right corner, so only its top-left quarter
 * shows. Its radius is set in onMeasure to the smaller side minus offset, and it grows by offset
 * when expanded is true. The view starts hidden.
 */
package com.meltatec.community.utlis.WindowUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meltatec.community.R;

import unnamed.DensityUtils;

public class CustomCancelView extends View {

  public Paint paint;
  public float radius;
  public float offset=20;
  /**
   * Only read in onDraw, so a change shows on the next redraw.
   */
  public boolean expanded = false;

  public int defaultSize =150;

  public CustomCancelView(Context context) {
    this(context, null);
  }

  public CustomCancelView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomCancelView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomCancelView,
      defStyleAttr, 0);
    int circleColor = attributes.getColor(R.styleable.CustomCancelView_cancelColor, Color.RED);
    // Overwritten by onMeasure, so this attribute value lasts only until the first measure pass.
    radius = attributes.getDimension(R.styleable.CustomCancelView_cancelRadius, 0);
    attributes.recycle();

    paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    paint.setColor(circleColor);

    setVisibility(View.GONE);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Moves the origin to the bottom-right corner, so the circle drawn at (0,0) is centered there.
    canvas.translate(getWidth(), getHeight());
    // For example, a 300x300 view gets radius 280; expanded adds 20, so a radius of 300 reaches
    // the left and top edges.
    float auxRadius = radius + (expanded ? offset : 0);
    canvas.drawCircle(0, 0, auxRadius, paint);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width;
    int height;

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    // Only an exact spec is honored; AT_MOST and UNSPECIFIED both fall back to
    // DensityUtils.dp2px(defaultSize) instead of the given size.
    if (widthMode == MeasureSpec.EXACTLY) {
      width = widthSize;
    } else {
      width = DensityUtils.dp2px(defaultSize);
    }

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    if (heightMode == MeasureSpec.EXACTLY) {
      height = heightSize;
    } else {
      height = DensityUtils.dp2px(defaultSize);
    }

    setMeasuredDimension(width, height);

    int min = Math.min(width, height);
    // offset is subtracted as raw pixels, with no density conversion.
    radius = min - offset;
  }
}
