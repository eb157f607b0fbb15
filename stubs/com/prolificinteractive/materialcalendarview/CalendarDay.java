// Stand-in for material-calendarview's CalendarDay: a day (year, month counted from 0, day of month).
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Holds a year, a month counted from 0 and a day of month; from(Date) is package-private here,
 * while the library's is public.
 */
public final class CalendarDay {
  private final int year;
  private final int month;
  private final int day;

  CalendarDay(int year, int month, int day) {
    this.year = year;
    this.month = month;
    this.day = day;
  }

  static CalendarDay from(Date date) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    return new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
  }

  public static CalendarDay today() {
    return from(new Date());
  }

  public int getYear() { return year; }
  public int getMonth() { return month; }
  public int getDay() { return day; }

  /** Midnight at the start of the day. */
  public Date getDate() {
    return new GregorianCalendar(year, month, day).getTime();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CalendarDay && ((CalendarDay) o).year == year && ((CalendarDay) o).month == month && ((CalendarDay) o).day == day;
  }

  @Override
  public int hashCode() {
    return (year * 12 + month) * 32 + day;
  }
}
