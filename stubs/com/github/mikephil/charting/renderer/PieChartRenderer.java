// Stand-in for MPAndroidChart 3.0.x PieChartRenderer: the slices, the hole, and each slice's value and label.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer extends DataRenderer {
  private final PieChart chart;
  private final Paint entryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
    super(animator, viewPortHandler);
    this.chart = chart;
    entryLabelsPaint.setColor(Color.WHITE);
    entryLabelsPaint.setTextAlign(Paint.Align.CENTER);
    entryLabelsPaint.setTextSize(dp(10));
  }

  public Paint getPaintEntryLabels() {
    return entryLabelsPaint;
  }

  private float radius() {
    return Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f;
  }

  private static float total(PieDataSet set) {
    float total = 0f;
    for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getY());
    return total;
  }

  @Override
  public void drawData(Canvas c) {
    PieDataSet set = chart.getData().getDataSet();
    float total = total(set);
    if (total <= 0f) return;
    RectF r = mViewPortHandler.getContentRect();
    float radius = radius();
    RectF oval = new RectF(r.centerX() - radius, r.centerY() - radius, r.centerX() + radius, r.centerY() + radius);
    float angle = chart.getRotationAngle();
    mRenderPaint.setStyle(Paint.Style.FILL);
    for (int i = 0; i < set.getEntryCount(); i++) {
      float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
      mRenderPaint.setColor(set.getColor(i));
      c.drawArc(oval, angle, sweep * mAnimator.getPhaseY(), true, mRenderPaint);
      angle += sweep;
    }
    if (!chart.isDrawHoleEnabled()) return;
    mRenderPaint.setColor(Color.WHITE);
    // The hole is always white at half the radius here, whereas MPAndroidChart takes its size and
    // colour from the chart's hole radius and hole colour.
    c.drawCircle(r.centerX(), r.centerY(), radius / 2f, mRenderPaint);
    if (chart.getCenterText() == null) return;
    // The centre text is drawn in black with the value paint here, whereas the library uses its
    // own centre-text paint.
    mValuePaint.setColor(Color.BLACK);
    String[] lines = chart.getCenterText().toString().split("\n");
    float lh = mValuePaint.getTextSize() * 1.2f;
    for (int i = 0; i < lines.length; i++) {
      c.drawText(lines[i], r.centerX(), r.centerY() + (i - (lines.length - 1) / 2f) * lh + mValuePaint.getTextSize() / 3f, mValuePaint);
    }
  }

  @Override
  public void drawValues(Canvas c) {
    PieDataSet set = chart.getData().getDataSet();
    float total = total(set);
    if (total <= 0f) return;
    RectF r = mViewPortHandler.getContentRect();
    float distance = radius() * (chart.isDrawHoleEnabled() ? 0.75f : 0.6f);
    float angle = chart.getRotationAngle();
    for (int i = 0; i < set.getEntryCount(); i++) {
      PieEntry e = set.getEntryForIndex(i);
      float sweep = Math.abs(e.getY()) / total * 360f;
      if (sweep > 0f) {
        double mid = Math.toRadians(angle + sweep / 2f);
        float x = r.centerX() + distance * (float) Math.cos(mid);
        float y = r.centerY() + distance * (float) Math.sin(mid);
        if (set.isDrawValuesEnabled()) {
          float value = chart.isUsePercentValuesEnabled() ? Math.abs(e.getY()) / total * 100f : e.getY();
          drawValue(c, set.getValueFormatter(), value, e, 0, x, y, Color.WHITE);
          y += mValuePaint.getTextSize();
        }
        if (chart.isDrawEntryLabelsEnabled() && e.getLabel() != null) drawEntryLabel(c, e.getLabel(), x, y);
      }
      angle += sweep;
    }
  }

  protected void drawEntryLabel(Canvas c, String label, float x, float y) {
    c.drawText(label, x, y, entryLabelsPaint);
  }
}
