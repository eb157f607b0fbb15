// Stand-in for MPAndroidChart 3.0.x Chart: a View that holds the data and has its renderer draw it, with a legend below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
  protected T mData;
  protected DataRenderer mRenderer;
  protected final ChartAnimator mAnimator = new ChartAnimator(a -> postInvalidateOnAnimation());
  protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
  protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * The description is never drawn here, unlike MPAndroidChart, which draws its text in a corner
   * of the chart while it is enabled.
   */
  private final Description description = new Description();
  private final Legend legend = new Legend();
  private String noDataText = "No chart data available.";

  public Chart(Context context) {
    this(context, null);
  }

  public Chart(Context context, AttributeSet attrs) {
    super(context, attrs);
    mTextPaint.setColor(Color.DKGRAY);
    mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
  }

  /**
   * Only stores the data and redraws; MPAndroidChart also sets default value formatters from the
   * data range and recomputes offsets through notifyDataSetChanged.
   */
  public void setData(T data) {
    mData = data;
    invalidate();
  }

  public T getData() { return mData; }

  public void setRenderer(DataRenderer renderer) {
    mRenderer = renderer;
    invalidate();
  }

  public ChartAnimator getAnimator() { return mAnimator; }
  public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
  public Description getDescription() { return description; }
  public Legend getLegend() { return legend; }

  public void setNoDataText(String text) {
    noDataText = text;
    invalidate();
  }

  /** This stand-in highlights no value on a tap: there is nothing to switch. */
  public void setHighlightPerTapEnabled(boolean enabled) {}

  public void animateY(int durationMillis) {
    mAnimator.animateY(durationMillis);
  }

  /** Shrinks the content rectangle to leave room for axes and labels. */
  protected void calculateOffsets(RectF content) {}

  /** Draws what lies under the data (axes, grid). */
  protected void drawAxes(Canvas c) {}

  /** One label and colour per data set; a pie has one per slice. */
  protected void collectLegend(List<String> labels, List<Integer> colors) {
    for (IDataSet<?> set : mData.getDataSets()) {
      if (set.getLabel() == null) continue;
      labels.add(set.getLabel());
      colors.add(set.getColor());
    }
  }

  @Override
  protected void onDraw(Canvas c) {
    float th = mTextPaint.getTextSize();
    // Data with zero entries, or no renderer, also brings up the no-data text here; MPAndroidChart
    // shows that text only when no data is set.
    if (mData == null || mData.getEntryCount() == 0 || mRenderer == null) {
      mTextPaint.setTextAlign(Paint.Align.CENTER);
      c.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
      return;
    }
    RectF content = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    if (legend.isEnabled()) content.bottom -= th * 2;
    calculateOffsets(content);
    mViewPortHandler.getContentRect().set(content);
    drawAxes(c);
    c.save();
    c.clipRect(content.left, getPaddingTop(), content.right, content.bottom);
    mRenderer.drawData(c);
    mRenderer.drawValues(c);
    c.restore();
    if (legend.isEnabled()) drawLegend(c, getHeight() - getPaddingBottom() - th / 2);
  }

  private void drawLegend(Canvas c, float baseline) {
    List<String> labels = new ArrayList<>();
    List<Integer> colors = new ArrayList<>();
    collectLegend(labels, colors);
    float th = mTextPaint.getTextSize();
    float x = getPaddingLeft();
    Paint box = new Paint();
    mTextPaint.setTextAlign(Paint.Align.LEFT);
    for (int i = 0; i < labels.size(); i++) {
      box.setColor(colors.get(i));
      c.drawRect(x, baseline - th * 0.8f, x + th * 0.8f, baseline, box);
      x += th * 1.2f;
      c.drawText(labels.get(i), x, baseline, mTextPaint);
      x += mTextPaint.measureText(labels.get(i)) + th;
    }
  }
}
