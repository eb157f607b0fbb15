// Stand-in for MPAndroidChart 3.0.x BarChart: bar series on x/y axes, each bar centred on its x.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> {
  public BarChart(Context context) {
    this(context, null);
  }

  public BarChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
  }

  @Override protected float getXPadding() { return mData.getBarWidth() / 2f; }
  @Override protected boolean isZeroIncluded() { return true; }
}
