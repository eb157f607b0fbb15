// Stand-in for MPAndroidChart 3.0.x BarLineChartBase: a chart on x/y axes that can be dragged and zoomed horizontally.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
  private final XAxis xAxis = new XAxis();
  private final YAxis axisLeft = new YAxis();
  private final YAxis axisRight = new YAxis();
  private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float xMin, xMax, yMin, yMax;
  private float scaleX = 1f, transX = 0f;
  private boolean dragEnabled = true, scaleEnabled = true;
  private final GestureDetector dragDetector;
  private final ScaleGestureDetector scaleDetector;

  public BarLineChartBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    linePaint.setColor(Color.LTGRAY);
    // In this stub a drag stops as soon as the finger lifts and a tap highlights nothing, unlike
    // MPAndroidChart, which by default keeps a flung chart moving and slowing down, highlights the
    // tapped value, and zooms in on a double tap.
    dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        if (scaleX > 1f) getParent().requestDisallowInterceptTouchEvent(true);
        moveTo(transX - dx);
        return true;
      }
    });
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector d) {
        float newScale = Math.max(1f, Math.min(20f, scaleX * d.getScaleFactor()));
        float focus = d.getFocusX() - mViewPortHandler.contentLeft();
        float f = newScale / scaleX;
        scaleX = newScale;
        moveTo(focus - (focus - transX) * f);
        return true;
      }
    });
  }

  public XAxis getXAxis() { return xAxis; }
  public YAxis getAxisLeft() { return axisLeft; }
  public YAxis getAxisRight() { return axisRight; }
  public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
  /**
   * In this stub, scaling only stretches the x axis, from 1 to 20 times, unlike MPAndroidChart,
   * where setScaleEnabled turns on pinch zoom along both the x and y axes.
   */
  public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
  /** This stand-in highlights no value on a drag: there is nothing to switch. */
  public void setHighlightPerDragEnabled(boolean enabled) {}

  /** How far the x range reaches past the first and last x (half a bar for bar charts). */
  protected abstract float getXPadding();

  /** Whether the y range always takes in 0 (bars grow from 0). */
  protected abstract boolean isZeroIncluded();

  public float getPixelX(float x) {
    RectF r = mViewPortHandler.getContentRect();
    return r.left + transX + (x - xMin) / (xMax - xMin) * r.width() * scaleX;
  }

  public float getPixelY(float y) {
    RectF r = mViewPortHandler.getContentRect();
    return r.bottom - (y - yMin) / (yMax - yMin) * r.height();
  }

  private float valueX(float px, RectF r) {
    return xMin + (px - r.left - transX) / (r.width() * scaleX) * (xMax - xMin);
  }

  private void moveTo(float newTransX) {
    transX = Math.max(-(scaleX - 1f) * mViewPortHandler.contentWidth(), Math.min(0f, newTransX));
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    if (!dragEnabled && !scaleEnabled) return super.onTouchEvent(e);
    if (scaleEnabled) scaleDetector.onTouchEvent(e);
    if (dragEnabled && !scaleDetector.isInProgress()) dragDetector.onTouchEvent(e);
    return true;
  }

  @Override
  protected void calculateOffsets(RectF r) {
    float th = mTextPaint.getTextSize();
    xMin = mData.getXMin() - getXPadding();
    xMax = mData.getXMax() + getXPadding();
    if (xMax - xMin <= 0) { xMin -= 0.5f; xMax += 0.5f; }
    yMin = mData.getYMin();
    yMax = mData.getYMax();
    if (isZeroIncluded()) { yMin = Math.min(yMin, 0f); yMax = Math.max(yMax, 0f); }
    float span = yMax - yMin > 0 ? yMax - yMin : Math.max(1f, Math.abs(yMax));
    yMax += span * 0.1f;
    if (axisLeft.getAxisMinimum() != null) yMin = axisLeft.getAxisMinimum();
    else if (yMin != 0f) yMin -= span * 0.1f;
    if (yMax <= yMin) yMax = yMin + 1f;

    r.top += th * 1.5f;
    if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
      if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) r.bottom -= th * 1.5f; else r.top += th * 1.5f;
    }
    r.left += labelsWidth(axisLeft);
    r.right -= labelsWidth(axisRight);
    // The x range leaves half the widest value label at each side, so the first and last show whole.
    float half = valueLabelsHalfWidth();
    if (r.width() > 2 * half) {
      float perPixel = (xMax - xMin) / (r.width() - 2 * half);
      xMin -= half * perPixel;
      xMax += half * perPixel;
    }
  }

  /** Half the width of the widest value label, measured as the renderer draws it. */
  private float valueLabelsHalfWidth() {
    float[] half = {0f};
    mRenderer.drawValues(new Canvas() {
      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        half[0] = Math.max(half[0], paint.measureText(text) / 2);
      }
    });
    return half[0];
  }

  private float labelsWidth(YAxis axis) {
    if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
    float w = 0f;
    for (float v : axis.computeLabels(yMin, yMax)) w = Math.max(w, mTextPaint.measureText(axis.getFormattedLabel(v)));
    return w + mTextPaint.getTextSize() / 2;
  }

  @Override
  protected void drawAxes(Canvas c) {
    RectF r = mViewPortHandler.getContentRect();
    float th = mTextPaint.getTextSize();
    drawYAxis(c, axisLeft, r.left, r.left - th / 4, Paint.Align.RIGHT);
    drawYAxis(c, axisRight, r.right, r.right + th / 4, Paint.Align.LEFT);
    if (!xAxis.isEnabled()) return;
    boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
    float lineY = bottom ? r.bottom : r.top;
    mTextPaint.setTextAlign(Paint.Align.CENTER);
    for (float v : xAxis.computeLabels(valueX(r.left, r), valueX(r.right, r))) {
      float x = getPixelX(v);
      if (xAxis.isDrawGridLinesEnabled()) c.drawLine(x, r.top, x, r.bottom, linePaint);
      if (!xAxis.isDrawLabelsEnabled()) continue;
      // A label at either side of the view moves inside it, so it shows whole.
      String label = xAxis.getFormattedLabel(v);
      float half = mTextPaint.measureText(label) / 2;
      c.drawText(label, Math.max(half, Math.min(getWidth() - half, x)), bottom ? lineY + th * 1.2f : lineY - th * 0.4f, mTextPaint);
    }
    if (xAxis.isDrawAxisLineEnabled()) c.drawLine(r.left, lineY, r.right, lineY, linePaint);
  }

  private void drawYAxis(Canvas c, YAxis axis, float lineX, float textX, Paint.Align align) {
    if (!axis.isEnabled()) return;
    RectF r = mViewPortHandler.getContentRect();
    mTextPaint.setTextAlign(align);
    for (float v : axis.computeLabels(yMin, yMax)) {
      float y = getPixelY(v);
      if (axis.isDrawGridLinesEnabled()) c.drawLine(r.left, y, r.right, y, linePaint);
      if (axis.isDrawLabelsEnabled()) c.drawText(axis.getFormattedLabel(v), textX, y + mTextPaint.getTextSize() / 3, mTextPaint);
    }
    if (axis.isDrawAxisLineEnabled()) c.drawLine(lineX, r.top, lineX, r.bottom, linePaint);
    if (axis.isDrawZeroLineEnabled() && yMin <= 0f && yMax >= 0f) {
      int old = linePaint.getColor();
      linePaint.setColor(Color.GRAY);
      c.drawLine(r.left, getPixelY(0f), r.right, getPixelY(0f), linePaint);
      linePaint.setColor(old);
    }
  }
}
