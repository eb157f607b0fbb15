// Stand-in for MPAndroidChart 3.0.x ViewPortHandler: the rectangle of the chart where the data is drawn.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
  private final RectF contentRect = new RectF();

  public RectF getContentRect() {
    return contentRect;
  }

  public float contentLeft() { return contentRect.left; }
  public float contentWidth() { return contentRect.width(); }
  public float contentHeight() { return contentRect.height(); }
}
