// Stand-in for MPAndroidChart 3.0.x ChartData: the data sets of a chart and their common bounds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
  protected final List<T> dataSets;

  public ChartData(List<T> dataSets) {
    // Copies the list and recomputes the bounds on every call, unlike MPAndroidChart, which keeps
    // the list it is given and caches its min and max.
    this.dataSets = new ArrayList<>(dataSets);
  }

  public List<T> getDataSets() {
    return dataSets;
  }

  public int getEntryCount() {
    int n = 0;
    for (T set : dataSets) n += set.getEntryCount();
    return n;
  }

  public float getXMin() { float m = Float.MAX_VALUE; for (T s : dataSets) if (s.getEntryCount() > 0) m = Math.min(m, s.getXMin()); return m; }
  public float getXMax() { float m = -Float.MAX_VALUE; for (T s : dataSets) if (s.getEntryCount() > 0) m = Math.max(m, s.getXMax()); return m; }
  public float getYMin() { float m = Float.MAX_VALUE; for (T s : dataSets) if (s.getEntryCount() > 0) m = Math.min(m, s.getYMin()); return m; }
  public float getYMax() { float m = -Float.MAX_VALUE; for (T s : dataSets) if (s.getEntryCount() > 0) m = Math.max(m, s.getYMax()); return m; }
}
