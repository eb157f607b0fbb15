// Stand-in for MPAndroidChart 3.0.x Legend: the row of colour boxes and labels under the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
