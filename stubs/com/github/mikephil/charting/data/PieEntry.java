// Stand-in for MPAndroidChart 3.0.x PieEntry: a slice's value and label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
  private final String label;

  public PieEntry(float value, String label) {
    super(0, value);
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
