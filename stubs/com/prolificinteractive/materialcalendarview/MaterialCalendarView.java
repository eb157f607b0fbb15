// Stand-in for material-calendarview 1.4.3's MaterialCalendarView: a month of days with title and arrows, one selectable day.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Only the days of the shown month are drawn; the arrows move by one month. */
public class MaterialCalendarView extends LinearLayout {
  private final TextView title;
  private final TextView[] cells = new TextView[42];
  private final CalendarDay[] cellDays = new CalendarDay[42];
  private final List<DayViewDecorator> decorators = new ArrayList<>();
  private final GradientDrawable selectionDrawable = new GradientDrawable();
  private CalendarDay current = CalendarDay.today();
  private CalendarDay selected;
  private OnDateSelectedListener listener;

  public MaterialCalendarView(Context context) {
    this(context, null);
  }

  public MaterialCalendarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    TypedValue accent = new TypedValue();
    boolean hasAccent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
    selectionDrawable.setShape(GradientDrawable.OVAL);
    selectionDrawable.setColor(hasAccent ? accent.data : Color.DKGRAY);

    LinearLayout header = new LinearLayout(context);
    TextView previous = text("\u2039");
    title = text("");
    TextView next = text("\u203A");
    // Months change only through these arrows in this stub; the library's view also moves between
    // months by swiping.
    previous.setOnClickListener(v -> moveMonth(-1));
    next.setOnClickListener(v -> moveMonth(1));
    header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
    header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    addView(header);

    LinearLayout weekdays = new LinearLayout(context);
    String[] names = new DateFormatSymbols().getShortWeekdays();
    int firstDay = Calendar.getInstance().getFirstDayOfWeek();
    for (int i = 0; i < 7; i++) weekdays.addView(text(names[(firstDay - 1 + i) % 7 + 1]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    addView(weekdays);

    // Day rows are a fixed 40 dp tall here, whereas the library sizes its tiles from the view's
    // measured size unless a tile size is set.
    int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    for (int r = 0; r < 6; r++) {
      LinearLayout row = new LinearLayout(context);
      for (int c = 0; c < 7; c++) {
        final int i = r * 7 + c;
        cells[i] = text("");
        // Only single selection exists in this stub: a click replaces the selection and reports
        // selected as true, and the library's other selection modes are absent.
        cells[i].setOnClickListener(v -> {
          setSelectedDate(cellDays[i]);
          if (listener != null) listener.onDateSelected(this, cellDays[i], true);
        });
        row.addView(cells[i], new LayoutParams(0, size, 1));
      }
      addView(row);
    }
    update();
  }

  private TextView text(String s) {
    TextView view = new TextView(getContext());
    view.setGravity(Gravity.CENTER);
    view.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
    view.setText(s);
    return view;
  }

  private void moveMonth(int delta) {
    Calendar c = Calendar.getInstance();
    c.setTime(current.getDate());
    c.add(Calendar.MONTH, delta);
    setCurrentDate(c.getTime());
  }

  private void update() {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(current.getYear(), current.getMonth(), 1);
    title.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(c.getTime()));
    c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
    for (int i = 0; i < 42; i++, c.add(Calendar.DATE, 1)) {
      CalendarDay day = CalendarDay.from(c.getTime());
      boolean inMonth = day.getMonth() == current.getMonth();
      cellDays[i] = day;
      cells[i].setVisibility(inMonth ? View.VISIBLE : View.INVISIBLE);
      DayViewFacade facade = new DayViewFacade();
      for (DayViewDecorator decorator : decorators) {
        if (decorator.shouldDecorate(day)) decorator.decorate(facade);
      }
      SpannableString label = new SpannableString(String.valueOf(day.getDay()));
      for (Object span : facade.spans) label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      cells[i].setText(label);
      cells[i].setBackground(day.equals(selected) ? selectionDrawable : facade.background);
    }
  }

  /** Shows the month of the date. */
  public void setCurrentDate(Date date) {
    setCurrentDate(CalendarDay.from(date));
  }

  public void setCurrentDate(CalendarDay day) {
    current = new CalendarDay(day.getYear(), day.getMonth(), 1);
    update();
  }

  /** The first day of the shown month. */
  public CalendarDay getCurrentDate() {
    return current;
  }

  public void setSelectedDate(Date date) {
    setSelectedDate(date != null ? CalendarDay.from(date) : null);
  }

  public void setSelectedDate(CalendarDay day) {
    selected = day;
    update();
  }

  public CalendarDay getSelectedDate() {
    return selected;
  }

  public void addDecorator(DayViewDecorator decorator) {
    decorators.add(decorator);
    update();
  }

  /** Asks the decorators again, e.g. after what they depend on changed. */
  public void invalidateDecorators() {
    update();
  }

  public void setOnTitleClickListener(OnClickListener listener) {
    title.setOnClickListener(listener);
  }

  public void setOnDateChangedListener(OnDateSelectedListener listener) {
    this.listener = listener;
  }
}
