// Stand-in for MPAndroidChart 3.0.x LineDataSet: a series drawn as a line with circles at its points.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
  private Integer circleColor;
  private boolean drawCircleHole = true;

  public LineDataSet(List<Entry> entries, String label) {
    super(entries, label);
  }

  public void setCircleColor(int color) { circleColor = color; }
  @Override public int getCircleColor() { return circleColor != null ? circleColor : getColor(); }
  public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
  @Override public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
}
