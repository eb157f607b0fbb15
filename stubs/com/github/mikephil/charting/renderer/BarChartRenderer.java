// Stand-in for MPAndroidChart 3.0.x BarChartRenderer: a bar from 0 to each value, centred on its x.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {
  private final BarChart chart;

  public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
    super(animator, viewPortHandler);
    this.chart = chart;
  }

  /** Left edge, in x units, of the bar at x. */
  private float barLeft(BarData data, float x) {
    return x - data.getBarWidth() / 2f;
  }

  @Override
  public void drawData(Canvas c) {
    BarData data = chart.getData();
    float w = data.getBarWidth();
    for (int s = 0; s < data.getDataSets().size(); s++) {
      IBarDataSet set = data.getDataSets().get(s);
      for (int i = 0; i < set.getEntryCount(); i++) {
        BarEntry e = set.getEntryForIndex(i);
        float left = barLeft(data, e.getX());
        float y = e.getY() * mAnimator.getPhaseY();
        mRenderPaint.setColor(set.getColor(i));
        c.drawRect(chart.getPixelX(left), chart.getPixelY(Math.max(y, 0f)), chart.getPixelX(left + w), chart.getPixelY(Math.min(y, 0f)), mRenderPaint);
      }
    }
  }

  @Override
  public void drawValues(Canvas c) {
    BarData data = chart.getData();
    for (int s = 0; s < data.getDataSets().size(); s++) {
      IBarDataSet set = data.getDataSets().get(s);
      if (!set.isDrawValuesEnabled()) continue;
      for (int i = 0; i < set.getEntryCount(); i++) {
        BarEntry e = set.getEntryForIndex(i);
        float y = e.getY() * mAnimator.getPhaseY();
        // A label sits 3 dp above a positive bar and one text height below a negative one;
        // MPAndroidChart adds a 4.5 dp gap on both sides instead.
        float py = y >= 0 ? chart.getPixelY(y) - dp(3) : chart.getPixelY(y) + mValuePaint.getTextSize();
        drawValue(c, set.getValueFormatter(), e.getY(), e, s, chart.getPixelX(e.getX()), py, Color.BLACK);
      }
    }
  }
}
