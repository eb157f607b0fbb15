// Stand-in for WeekView 5 (com.alamkanak.weekview): N days side by side with the hours down, events as boxes, clicks passed on.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dragging sideways moves by whole days (a fling by a whole page), dragging up and down scrolls
 * the hours. Every change of the visible days is reported to the adapter's onRangeChanged.
 */
public class WeekView extends View {
  public interface TimeFormatter { String format(int hour); }

  public interface DateFormatter { String format(Calendar date); }

  /** Turns the items of the visible range into events and hears the clicks on them. */
  public abstract static class SimpleAdapter<T> {
    WeekView weekView;
    final List<WeekViewEntity.Event<T>> events = new ArrayList<>();

    public abstract WeekViewEntity onCreateEntity(T item);

    public void onEventClick(T data) {}

    /** time is the start of the clicked hour. */
    public void onEmptyViewClick(Calendar time) {}

    public void onRangeChanged(Calendar firstVisibleDate, Calendar lastVisibleDate) {}

    /** Replaces the shown events with those made from these items. */
    @SuppressWarnings("unchecked")
    public void submitList(List<T> items) {
      events.clear();
      for (T item : items) events.add((WeekViewEntity.Event<T>) onCreateEntity(item));
      if (weekView != null) weekView.invalidate();
    }
  }

  private static final int DEFAULT_EVENT_COLOR = 0xFF2196F3;

  private SimpleAdapter<?> adapter;
  private TimeFormatter timeFormatter = hour -> hour + ":00";
  private DateFormatter dateFormatter = date -> DateFormat.getDateInstance(DateFormat.SHORT).format(date.getTime());
  private int numberOfVisibleDays = 3;
  private final Calendar firstDay = midnight(Calendar.getInstance());
  private float xOffset, yOffset, bodyTop;
  private Boolean horizontalDrag;
  /**
   * Hours keep a fixed 48dp height and no pinch changes it in this stub, unlike WeekView, which
   * lets the user pinch to zoom the hour height.
   */
  private final float hourHeight = dp(48), timeColumnWidth = dp(48), allDayHeight = dp(24);
  private final TextPaint headerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private final Paint linePaint = new Paint();
  private final Paint fillPaint = new Paint();
  private final List<RectF> hitRects = new ArrayList<>();
  private final List<WeekViewEntity.Event<?>> hitEvents = new ArrayList<>();
  private final GestureDetector gestures;

  public WeekView(Context context) {
    this(context, null);
  }

  public WeekView(Context context, AttributeSet attrs) {
    super(context, attrs);
    headerPaint.setTextAlign(Paint.Align.CENTER);
    headerPaint.setTextSize(dp(14));
    textPaint.setTextSize(dp(12));
    linePaint.setColor(Color.LTGRAY);
    gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        horizontalDrag = null;
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        if (horizontalDrag == null) horizontalDrag = Math.abs(dx) > Math.abs(dy);
        getParent().requestDisallowInterceptTouchEvent(true);
        if (horizontalDrag) xOffset -= dx; else yOffset += dy;
        invalidate();
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        if (Boolean.TRUE.equals(horizontalDrag)) {
          xOffset = 0;
          shiftDays(vx > 0 ? -numberOfVisibleDays : numberOfVisibleDays);
        }
        return true;
      }

      // Only single taps reach the adapter in this stub, so long presses make no callback, unlike
      // WeekView, whose adapter also has onEventLongClick and onEmptyViewLongClick.
      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        tap(e.getX(), e.getY());
        return true;
      }
    });
  }

  private float dp(float v) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
  }

  private static Calendar midnight(Calendar c) {
    Calendar d = (Calendar) c.clone();
    d.set(Calendar.HOUR_OF_DAY, 0);
    d.set(Calendar.MINUTE, 0);
    d.set(Calendar.SECOND, 0);
    d.set(Calendar.MILLISECOND, 0);
    return d;
  }

  private Calendar day(int index) {
    Calendar d = (Calendar) firstDay.clone();
    d.add(Calendar.DATE, index);
    return d;
  }

  private float columnWidth() {
    return (getWidth() - timeColumnWidth) / numberOfVisibleDays;
  }

  public void setAdapter(SimpleAdapter<?> adapter) {
    this.adapter = adapter;
    adapter.weekView = this;
    rangeChanged();
  }

  public void setTimeFormatter(TimeFormatter formatter) {
    timeFormatter = formatter;
    invalidate();
  }

  public void setDateFormatter(DateFormatter formatter) {
    dateFormatter = formatter;
    invalidate();
  }

  public void setHeaderTextSize(float size) {
    headerPaint.setTextSize(size);
    invalidate();
  }

  public void setNumberOfVisibleDays(int days) {
    numberOfVisibleDays = Math.max(1, days);
    rangeChanged();
  }

  public Calendar getFirstVisibleDate() {
    return (Calendar) firstDay.clone();
  }

  public Calendar getLastVisibleDate() {
    return day(numberOfVisibleDays - 1);
  }

  /** Makes the day of the given date the first visible one. */
  public void scrollToDate(Calendar date) {
    firstDay.setTimeInMillis(midnight(date).getTimeInMillis());
    xOffset = 0;
    rangeChanged();
  }

  private void shiftDays(int days) {
    firstDay.add(Calendar.DATE, days);
    rangeChanged();
  }

  private void rangeChanged() {
    if (adapter != null) adapter.onRangeChanged(getFirstVisibleDate(), getLastVisibleDate());
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    gestures.onTouchEvent(e);
    int action = e.getActionMasked();
    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && xOffset != 0) {
      int days = Math.round(-xOffset / columnWidth());
      xOffset = 0;
      if (days != 0) shiftDays(days); else invalidate();
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private static <T> void clickEvent(SimpleAdapter<T> adapter, WeekViewEntity.Event<?> event) {
    adapter.onEventClick((T) event.data);
  }

  private void tap(float x, float y) {
    if (adapter == null) return;
    for (int i = hitRects.size() - 1; i >= 0; i--) {
      if (hitRects.get(i).contains(x, y)) {
        clickEvent(adapter, hitEvents.get(i));
        return;
      }
    }
    if (x <= timeColumnWidth || y <= bodyTop) return;
    Calendar time = day((int) Math.floor((x - timeColumnWidth - xOffset) / columnWidth()));
    time.set(Calendar.HOUR_OF_DAY, Math.min(23, (int) Math.floor((y - bodyTop + yOffset) / hourHeight)));
    adapter.onEmptyViewClick(time);
  }

  private static boolean overlaps(WeekViewEntity e, long dayStart, long dayEnd) {
    long s = e.startTime.getTimeInMillis(), end = e.endTime.getTimeInMillis();
    return s < dayEnd && (end > dayStart || s >= dayStart);
  }

  private List<WeekViewEntity.Event<?>> eventsOfDay(int d, boolean allDay) {
    List<WeekViewEntity.Event<?>> list = new ArrayList<>();
    if (adapter == null) return list;
    long ds = day(d).getTimeInMillis(), de = day(d + 1).getTimeInMillis();
    for (WeekViewEntity.Event<?> e : adapter.events) {
      if (e.allDay == allDay && overlaps(e, ds, de)) list.add(e);
    }
    list.sort((a, b) -> a.startTime.compareTo(b.startTime));
    return list;
  }

  @Override
  protected void onDraw(Canvas c) {
    hitRects.clear();
    hitEvents.clear();
    float colW = columnWidth();
    int lines = 1;
    boolean anyAllDay = false;
    for (int d = -1; d <= numberOfVisibleDays; d++) {
      lines = Math.max(lines, dateFormatter.format(day(d)).split("\n").length);
      anyAllDay |= !eventsOfDay(d, true).isEmpty();
    }
    float headerHeight = lines * headerPaint.getFontSpacing() + dp(8);
    bodyTop = headerHeight + (anyAllDay ? allDayHeight : 0);
    yOffset = Math.max(0, Math.min(yOffset, 24 * hourHeight - (getHeight() - bodyTop)));

    c.save();
    c.clipRect(timeColumnWidth, bodyTop, getWidth(), getHeight());
    for (int h = 0; h < 24; h++) {
      float y = bodyTop - yOffset + h * hourHeight;
      c.drawLine(timeColumnWidth, y, getWidth(), y, linePaint);
    }
    for (int d = -1; d <= numberOfVisibleDays; d++) {
      float x = timeColumnWidth + d * colW + xOffset;
      c.drawLine(x, bodyTop, x, getHeight(), linePaint);
      drawTimedEvents(c, d, x, colW);
    }
    c.restore();

    fillPaint.setColor(Color.WHITE);
    c.drawRect(0, 0, getWidth(), bodyTop, fillPaint);
    c.save();
    c.clipRect(timeColumnWidth, 0, getWidth(), bodyTop);
    long today = midnight(Calendar.getInstance()).getTimeInMillis();
    for (int d = -1; d <= numberOfVisibleDays; d++) {
      float x = timeColumnWidth + d * colW + xOffset;
      headerPaint.setColor(day(d).getTimeInMillis() == today ? DEFAULT_EVENT_COLOR : Color.BLACK);
      String[] label = dateFormatter.format(day(d)).split("\n");
      for (int i = 0; i < label.length; i++) {
        c.drawText(label[i], x + colW / 2, dp(4) + (i + 1) * headerPaint.getFontSpacing() - headerPaint.descent(), headerPaint);
      }
      List<WeekViewEntity.Event<?>> allDay = eventsOfDay(d, true);
      for (int i = 0; i < allDay.size(); i++) {
        float h = allDayHeight / allDay.size();
        RectF r = new RectF(x + 1, headerHeight + i * h + 1, x + colW - 1, headerHeight + (i + 1) * h - 1);
        drawEvent(c, allDay.get(i), r, r);
      }
    }
    c.restore();

    c.save();
    c.clipRect(0, bodyTop, timeColumnWidth, getHeight());
    textPaint.setColor(Color.DKGRAY);
    textPaint.setTextAlign(Paint.Align.RIGHT);
    for (int h = 0; h < 24; h++) {
      c.drawText(timeFormatter.format(h), timeColumnWidth - dp(4), bodyTop - yOffset + h * hourHeight + textPaint.getTextSize(), textPaint);
    }
    c.restore();
    c.drawLine(0, bodyTop, getWidth(), bodyTop, linePaint);
  }

  /** Events that overlap in time share the column, each in its own lane. */
  private void drawTimedEvents(Canvas c, int d, float x, float colW) {
    long ds = day(d).getTimeInMillis(), de = day(d + 1).getTimeInMillis();
    List<WeekViewEntity.Event<?>> events = eventsOfDay(d, false);
    List<Long> laneEnds = new ArrayList<>();
    int[] lanes = new int[events.size()];
    for (int i = 0; i < events.size(); i++) {
      long s = Math.max(events.get(i).startTime.getTimeInMillis(), ds);
      int lane = 0;
      while (lane < laneEnds.size() && laneEnds.get(lane) > s) lane++;
      if (lane == laneEnds.size()) laneEnds.add(0L);
      laneEnds.set(lane, Math.min(events.get(i).endTime.getTimeInMillis(), de));
      lanes[i] = lane;
    }
    float laneW = colW / Math.max(1, laneEnds.size());
    RectF body = new RectF(timeColumnWidth, bodyTop, getWidth(), getHeight());
    for (int i = 0; i < events.size(); i++) {
      WeekViewEntity e = events.get(i);
      float top = bodyTop - yOffset + (Math.max(e.startTime.getTimeInMillis(), ds) - ds) / 3600000f * hourHeight;
      float bottom = bodyTop - yOffset + (Math.min(e.endTime.getTimeInMillis(), de) - ds) / 3600000f * hourHeight;
      RectF r = new RectF(x + lanes[i] * laneW + 1, top + 1, x + (lanes[i] + 1) * laneW - 1, Math.max(bottom, top + hourHeight / 4) - 1);
      RectF hit = new RectF(r);
      drawEvent(c, events.get(i), r, hit.intersect(body) ? hit : null);
    }
  }

  @SuppressWarnings("deprecation")
  private void drawEvent(Canvas c, WeekViewEntity.Event<?> e, RectF r, RectF hit) {
    fillPaint.setColor(e.style.backgroundColor != null ? e.style.backgroundColor : DEFAULT_EVENT_COLOR);
    c.drawRect(r, fillPaint);
    int width = (int) (r.width() - dp(4));
    if (width > 0) {
      textPaint.setColor(e.style.textColor != null ? e.style.textColor : Color.WHITE);
      textPaint.setTextAlign(Paint.Align.LEFT);
      StaticLayout layout = new StaticLayout(e.title, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
      c.save();
      c.clipRect(r);
      c.translate(r.left + dp(2), r.top + dp(2));
      layout.draw(c);
      c.restore();
    }
    if (hit != null) {
      hitRects.add(hit);
      hitEvents.add(e);
    }
  }
}
