// Stand-in for MPAndroidChart 3.0.x LineChartRenderer: each series as a polyline with a circle at each point.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChartRenderer extends DataRenderer {
  private final LineChart chart;

  public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
    super(animator, viewPortHandler);
    this.chart = chart;
  }

  @Override
  public void drawData(Canvas c) {
    float phase = mAnimator.getPhaseY();
    for (ILineDataSet set : chart.getData().getDataSets()) {
      Path path = new Path();
      for (int i = 0; i < set.getEntryCount(); i++) {
        Entry e = set.getEntryForIndex(i);
        float x = chart.getPixelX(e.getX()), y = chart.getPixelY(e.getY() * phase);
        if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
      }
      mRenderPaint.setStyle(Paint.Style.STROKE);
      // The stroke width is fixed at 1.5 dp and the line is always straight segments here, whereas
      // MPAndroidChart uses the set's line width and mode.
      mRenderPaint.setStrokeWidth(dp(1.5f));
      mRenderPaint.setColor(set.getColor());
      c.drawPath(path, mRenderPaint);
      mRenderPaint.setStyle(Paint.Style.FILL);
      for (int i = 0; i < set.getEntryCount(); i++) {
        Entry e = set.getEntryForIndex(i);
        float x = chart.getPixelX(e.getX()), y = chart.getPixelY(e.getY() * phase);
        mRenderPaint.setColor(set.getCircleColor());
        // The radii are fixed here and circles are always drawn, whereas the library uses the
        // set's circle radius and isDrawCirclesEnabled.
        c.drawCircle(x, y, dp(4), mRenderPaint);
        if (set.isDrawCircleHoleEnabled()) {
          mRenderPaint.setColor(Color.WHITE);
          c.drawCircle(x, y, dp(2), mRenderPaint);
        }
      }
    }
  }

  @Override
  public void drawValues(Canvas c) {
    List<ILineDataSet> sets = chart.getData().getDataSets();
    for (int s = 0; s < sets.size(); s++) {
      ILineDataSet set = sets.get(s);
      if (!set.isDrawValuesEnabled()) continue;
      for (int i = 0; i < set.getEntryCount(); i++) {
        Entry e = set.getEntryForIndex(i);
        drawValue(c, set.getValueFormatter(), e.getY(), e, s, chart.getPixelX(e.getX()),
            chart.getPixelY(e.getY() * mAnimator.getPhaseY()) - dp(6), Color.BLACK);
      }
    }
  }
}
