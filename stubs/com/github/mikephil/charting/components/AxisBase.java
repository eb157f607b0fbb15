// Stand-in for MPAndroidChart 3.0.x AxisBase: label count, granularity, formatter and lines of an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
  private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("#,##0.##");

  private IAxisValueFormatter valueFormatter;
  private int labelCount = 6;
  private float granularity = 0f;
  private boolean drawAxisLine = true;
  private boolean drawGridLines = true;
  private boolean drawLabels = true;
  private Float axisMinimum;

  public void setValueFormatter(IAxisValueFormatter valueFormatter) { this.valueFormatter = valueFormatter; }
  public void setLabelCount(int labelCount) { this.labelCount = Math.max(2, labelCount); }
  public void setGranularity(float granularity) { this.granularity = granularity; }
  public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
  public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
  public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
  public boolean isDrawGridLinesEnabled() { return drawGridLines; }
  public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
  public boolean isDrawLabelsEnabled() { return drawLabels; }
  /** Fixes the lower end of the axis instead of taking it from the data. */
  public void setAxisMinimum(float min) { axisMinimum = min; }
  public Float getAxisMinimum() { return axisMinimum; }

  public String getFormattedLabel(float value) {
    return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : DEFAULT_FORMAT.format(value);
  }

  /** The label values between min and max: about labelCount of them, never closer than the granularity. */
  public List<Float> computeLabels(float min, float max) {
    List<Float> values = new ArrayList<>();
    float step = Math.max((max - min) / (labelCount - 1), granularity);
    if (granularity > 0) step = (float) Math.ceil(step / granularity) * granularity;
    if (step <= 0) step = 1;
    // Each label is a whole number of steps, so no sum drifts past 0; + 0f makes a -0 a plain 0.
    for (float k = (float) Math.ceil(min / step); k * step <= max; k++) values.add(k * step + 0f);
    return values;
  }
}
