// Stand-in for MPAndroidChart 3.0.x BarData: the bar series of a BarChart and the width of a bar (in x units).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
  private float barWidth = 0.85f;

  public BarData(List<IBarDataSet> dataSets) {
    super(dataSets);
  }

  public BarData(IBarDataSet... dataSets) {
    super(Arrays.asList(dataSets));
  }

  /** The width, in x units, of each bar. */
  public float getBarWidth() {
    return barWidth;
  }

  public void setBarWidth(float barWidth) {
    this.barWidth = barWidth;
  }
}
