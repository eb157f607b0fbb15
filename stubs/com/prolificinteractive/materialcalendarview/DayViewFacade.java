// Stand-in for material-calendarview's DayViewFacade: the spans and background a decorator gives a day.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {
  final List<Object> spans = new ArrayList<>();
  Drawable background;

  public void addSpan(Object span) {
    spans.add(span);
  }

  public void setBackgroundDrawable(Drawable drawable) {
    background = drawable;
  }
}
