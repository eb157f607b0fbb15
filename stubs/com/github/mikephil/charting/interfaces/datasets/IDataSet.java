// Stand-in for MPAndroidChart 3.0.x IDataSet: what the renderers read from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<T extends Entry> {
  int getEntryCount();
  T getEntryForIndex(int index);
  String getLabel();
  int getColor();
  int getColor(int index);
  IValueFormatter getValueFormatter();
  boolean isDrawValuesEnabled();
  float getXMin();
  float getXMax();
  float getYMin();
  float getYMax();
}
