// Stand-in for MPAndroidChart 3.0.x BarData: the bar series of a BarChart and the width of a bar group (in x units).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
  private final float barWidth = 0.85f;

  public BarData(List<IBarDataSet> dataSets) {
    super(dataSets);
  }

  public BarData(IBarDataSet... dataSets) {
    super(Arrays.asList(dataSets));
  }

  /** The width, in x units, shared by the bars of all series at one x. */
  public float getBarWidth() {
    return barWidth;
  }
}
