// Stand-in for MPAndroidChart 3.0.x PieDataSet: the slices of a pie, one colour per slice.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
  public PieDataSet(List<PieEntry> entries, String label) {
    super(entries, label);
  }
}
