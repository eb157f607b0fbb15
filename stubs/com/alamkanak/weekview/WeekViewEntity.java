// Stand-in for WeekView 5 WeekViewEntity: an event (id, title, start, end, all-day, style) and the item it was made from.
package com.alamkanak.weekview;

import java.util.Calendar;

public abstract class WeekViewEntity {
  long id;
  CharSequence title = "";
  Calendar startTime;
  Calendar endTime;
  boolean allDay;
  Style style = new Style.Builder().build();

  public static final class Event<T> extends WeekViewEntity {
    final T data;

    Event(T data) {
      this.data = data;
    }

    public static final class Builder<T> {
      private final Event<T> event;

      public Builder(T data) {
        event = new Event<>(data);
      }

      public Builder<T> setId(long id) { event.id = id; return this; }
      public Builder<T> setTitle(CharSequence title) { event.title = title; return this; }
      public Builder<T> setStartTime(Calendar time) { event.startTime = time; return this; }
      public Builder<T> setEndTime(Calendar time) { event.endTime = time; return this; }
      public Builder<T> setAllDay(boolean allDay) { event.allDay = allDay; return this; }
      public Builder<T> setStyle(Style style) { event.style = style; return this; }

      /** The start time must be set; an event without an end lasts one hour. */
      public Event<T> build() {
        if (event.endTime == null) {
          event.endTime = (Calendar) event.startTime.clone();
          event.endTime.add(Calendar.HOUR_OF_DAY, 1);
        }
        return event;
      }
    }
  }

  /** Colours of an event; null keeps the view's defaults. */
  public static final class Style {
    Integer backgroundColor;
    Integer textColor;

    public static final class Builder {
      private final Style style = new Style();

      public Builder setBackgroundColor(int color) { style.backgroundColor = color; return this; }
      public Builder setTextColor(int color) { style.textColor = color; return this; }
      public Style build() { return style; }
    }
  }
}
