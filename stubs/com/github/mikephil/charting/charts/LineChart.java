// Stand-in for MPAndroidChart 3.0.x LineChart: line series on x/y axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.renderer.LineChartRenderer;

/**
 * Chart of line series that sets a LineChartRenderer and adds no x padding.
 */
public class LineChart extends BarLineChartBase<LineData> {
  public LineChart(Context context) {
    this(context, null);
  }

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
  }

  @Override protected float getXPadding() { return 0f; }
  @Override protected boolean isZeroIncluded() { return false; }
}
