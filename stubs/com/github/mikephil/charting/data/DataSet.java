// Stand-in for MPAndroidChart 3.0.x DataSet: the entries of one series with its label, colours and value formatter.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
  private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("#,##0.#");

  protected final List<T> entries;
  private final String label;
  private final List<Integer> colors = new ArrayList<>();
  private IValueFormatter valueFormatter;
  private boolean drawValues = true;

  /** A null list starts the set empty. */
  public DataSet(List<T> entries, String label) {
    this.entries = entries != null ? entries : new ArrayList<>();
    this.label = label;
    colors.add(Color.rgb(140, 234, 255));
  }

  public boolean addEntry(T entry) {
    return entries.add(entry);
  }

  @Override public int getEntryCount() { return entries.size(); }
  @Override public T getEntryForIndex(int index) { return entries.get(index); }
  @Override public String getLabel() { return label; }

  public void setColor(int color) {
    colors.clear();
    colors.add(color);
  }

  public void setColors(List<Integer> colors) {
    this.colors.clear();
    this.colors.addAll(colors);
  }

  @Override public int getColor() { return getColor(0); }

  /** Colours repeat when there are fewer colours than entries. */
  @Override public int getColor(int index) {
    // An empty colour list gives gray here, unlike MPAndroidChart, where the modulo by zero
    // throws.
    return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
  }

  public void setValueFormatter(IValueFormatter valueFormatter) { this.valueFormatter = valueFormatter; }

  @Override public IValueFormatter getValueFormatter() {
    // Without a set formatter, values show at most one decimal with a trailing zero dropped (5
    // shows as "5"). MPAndroidChart's default formatter keeps a fixed number of decimals, zeros
    // included.
    return valueFormatter != null ? valueFormatter : (value, entry, dataSetIndex, viewPortHandler) -> DEFAULT_FORMAT.format(value);
  }

  public void setDrawValues(boolean enabled) { drawValues = enabled; }
  @Override public boolean isDrawValuesEnabled() { return drawValues; }

  @Override public float getXMin() { float m = Float.MAX_VALUE; for (T e : entries) m = Math.min(m, e.getX()); return m; }
  @Override public float getXMax() { float m = -Float.MAX_VALUE; for (T e : entries) m = Math.max(m, e.getX()); return m; }
  @Override public float getYMin() { float m = Float.MAX_VALUE; for (T e : entries) m = Math.min(m, e.getY()); return m; }
  @Override public float getYMax() { float m = -Float.MAX_VALUE; for (T e : entries) m = Math.max(m, e.getY()); return m; }
}
