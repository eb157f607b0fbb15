// Stand-in for MPAndroidChart 3.0.x PieChart: slices of a circle, optionally with a hole, turned by dragging.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.renderer.PieChartRenderer;

import java.util.List;

public class PieChart extends Chart<PieData> {
  private boolean rotationEnabled = true;
  private boolean usePercentValues = false;
  private boolean drawHoleEnabled = true;
  private boolean drawEntryLabels = true;
  private CharSequence centerText;
  private float rotationAngle = 270f;
  private float touchStartAngle;

  public PieChart(Context context) {
    this(context, null);
  }

  public PieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
  }

  public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
  public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; invalidate(); }
  public boolean isUsePercentValuesEnabled() { return usePercentValues; }
  public void setDrawHoleEnabled(boolean enabled) { drawHoleEnabled = enabled; invalidate(); }
  public boolean isDrawHoleEnabled() { return drawHoleEnabled; }
  public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; invalidate(); }
  public boolean isDrawEntryLabelsEnabled() { return drawEntryLabels; }
  /** Text drawn in the middle of the hole. */
  public void setCenterText(CharSequence text) { centerText = text; invalidate(); }
  public CharSequence getCenterText() { return centerText; }
  /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
  public float getRotationAngle() { return rotationAngle; }

  @Override
  protected void collectLegend(List<String> labels, List<Integer> colors) {
    PieDataSet set = mData.getDataSet();
    for (int i = 0; i < set.getEntryCount(); i++) {
      PieEntry e = set.getEntryForIndex(i);
      if (e.getLabel() == null) continue;
      labels.add(e.getLabel());
      colors.add(set.getColor(i));
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // A drag turns the pie here with no fling afterwards and no tap highlight, unlike
    // MPAndroidChart, whose touch listener by default keeps the pie turning after release and
    // slows it down.
    if (!rotationEnabled || mData == null) return super.onTouchEvent(e);
    float angle = (float) Math.toDegrees(Math.atan2(e.getY() - mViewPortHandler.getContentRect().centerY(), e.getX() - mViewPortHandler.getContentRect().centerX()));
    if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
      touchStartAngle = angle - rotationAngle;
      getParent().requestDisallowInterceptTouchEvent(true);
    } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
      rotationAngle = ((angle - touchStartAngle) % 360f + 360f) % 360f;
      invalidate();
    }
    return true;
  }
}
