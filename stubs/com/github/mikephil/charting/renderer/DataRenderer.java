// Stand-in for MPAndroidChart 3.0.x DataRenderer: draws a chart's data and its values on a Canvas.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer {
  protected final ChartAnimator mAnimator;
  protected final ViewPortHandler mViewPortHandler;
  protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
    mAnimator = animator;
    mViewPortHandler = viewPortHandler;
    mValuePaint.setTextAlign(Paint.Align.CENTER);
    mValuePaint.setTextSize(dp(9));
  }

  protected static float dp(float value) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics());
  }

  public Paint getPaintValues() {
    return mValuePaint;
  }

  /**
   * Only data and values are drawn; MPAndroidChart's renderers also have abstract drawHighlighted,
   * drawExtras and initBuffers steps.
   */
  public abstract void drawData(Canvas c);

  public abstract void drawValues(Canvas c);

  public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
    mValuePaint.setColor(color);
    c.drawText(formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler), x, y, mValuePaint);
  }
}
