// Stand-in for MPAndroidChart 3.0.x Description: the chart's caption (this stand-in has no caption text to draw).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
