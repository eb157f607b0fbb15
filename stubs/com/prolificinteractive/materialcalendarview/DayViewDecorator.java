// Stand-in for material-calendarview's DayViewDecorator: picks days and changes how they look.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
  boolean shouldDecorate(CalendarDay day);

  void decorate(DayViewFacade view);
}
