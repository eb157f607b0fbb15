// Stand-in for MPAndroidChart 3.0.x ILineDataSet: a data set drawn as a line with circles at its points.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
  int getCircleColor();
  boolean isDrawCircleHoleEnabled();
}
