// Stand-in for MPAndroidChart 3.0.x YAxis: a vertical axis, with an optional line at zero.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
  private boolean drawZeroLine = false;

  public void setDrawZeroLine(boolean enabled) {
    drawZeroLine = enabled;
  }

  public boolean isDrawZeroLineEnabled() {
    return drawZeroLine;
  }
}
