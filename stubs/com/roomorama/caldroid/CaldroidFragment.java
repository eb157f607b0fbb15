// Stand-in for Caldroid's CaldroidFragment: a month grid of dates with month title and arrows, months moved by swiping.
package com.roomorama.caldroid;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.antonyt.infiniteviewpager.InfiniteViewPager;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import hirondelle.date4j.DateTime;
import info.done.nios4.R;

/**
 * The pager holds the months from January 1900 to December 2199. Each page's adapter comes from
 * getNewDatesGridAdapter; pages that leave the pager are kept and reused for another month through
 * the adapter's setAdapterDateTime. Only non-square cells are made: SQUARE_TEXT_VIEW_CELL is read
 * and ignored.
 */
public class CaldroidFragment extends Fragment {
  public static final String MONTH = "month";
  public static final String YEAR = "year";
  public static final String START_DAY_OF_WEEK = "startDayOfWeek";
  public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
  public static final String SQUARE_TEXT_VIEW_CELL = "squareTextViewCell";
  public static final String THEME_RESOURCE = "themeResource";
  public static final int MONDAY = Calendar.MONDAY;
  static final String SELECTED_DATES = "selectedDates";
  private static final int FIRST_YEAR = 1900;
  private static final int MONTH_COUNT = 300 * 12;

  protected final Map<String, Object> extraData = new HashMap<>();
  private final Map<String, Object> caldroidData = new HashMap<>();
  private final ArrayList<DateTime> selectedDates = new ArrayList<>();
  private final ArrayList<CaldroidGridAdapter> datePagerAdapters = new ArrayList<>();
  private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
  private int year = Calendar.getInstance().get(Calendar.YEAR);
  private int startDayOfWeek = Calendar.SUNDAY;
  private boolean sixWeeksInCalendar = true;
  private int themeResource = 0;
  private CaldroidListener caldroidListener;
  private TextView monthTitleTextView;
  private InfiniteViewPager dateViewPager;

  /** The settings are read as soon as they are given, so later calls (moveToDate) win over them. */
  @Override
  public void setArguments(Bundle args) {
    // Caldroid reads its arguments later, when it makes its view, so there they override a
    // moveToDate called before that; this stub reads them at once.
    super.setArguments(args);
    if (args == null) return;
    month = args.getInt(MONTH, month);
    year = args.getInt(YEAR, year);
    startDayOfWeek = args.getInt(START_DAY_OF_WEEK, startDayOfWeek);
    sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
    themeResource = args.getInt(THEME_RESOURCE, themeResource);
    ArrayList<String> selected = args.getStringArrayList(SELECTED_DATES);
    if (selected != null) {
      selectedDates.clear();
      for (String date : selected) selectedDates.add(new DateTime(date));
    }
  }

  /**
   * Only these five settings and the selected dates are saved here; Caldroid's saved state also
   * carries settings such as disabled dates and the minimum and maximum dates.
   */
  public void saveStatesToKey(Bundle outState, String key) {
    Bundle state = new Bundle();
    state.putInt(MONTH, month);
    state.putInt(YEAR, year);
    state.putInt(START_DAY_OF_WEEK, startDayOfWeek);
    state.putBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
    state.putInt(THEME_RESOURCE, themeResource);
    ArrayList<String> selected = new ArrayList<>();
    for (DateTime date : selectedDates) selected.add(date.format("YYYY-MM-DD"));
    state.putStringArrayList(SELECTED_DATES, selected);
    outState.putBundle(key, state);
  }

  public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
    if (savedInstanceState != null && savedInstanceState.containsKey(key)) setArguments(savedInstanceState.getBundle(key));
  }

  public void setCaldroidListener(CaldroidListener caldroidListener) {
    this.caldroidListener = caldroidListener;
  }

  public Map<String, Object> getExtraData() {
    return extraData;
  }

  public Map<String, Object> getCaldroidData() {
    // Only three keys are filled here; Caldroid's map also holds disabled dates, the minimum and
    // maximum dates and its other display settings.
    caldroidData.put(SELECTED_DATES, selectedDates);
    caldroidData.put(START_DAY_OF_WEEK, startDayOfWeek);
    caldroidData.put(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
    return caldroidData;
  }

  /** The adapters of the pages made so far, shown or kept for reuse. */
  public ArrayList<CaldroidGridAdapter> getDatePagerAdapters() {
    return datePagerAdapters;
  }

  public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
    return new CaldroidGridAdapter(requireContext(), month, year, getCaldroidData(), extraData);
  }

  public TextView getMonthTitleTextView() {
    return monthTitleTextView;
  }

  public InfiniteViewPager getDateViewPager() {
    return dateViewPager;
  }

  /** The shown month, counted from 1. */
  public int getMonth() {
    return month;
  }

  public int getYear() {
    return year;
  }

  private static DateTime toDateTime(Date date) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    return DateTime.forDateOnly(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
  }

  /** Marks the date; the pages show it once their adapters are told of the change. */
  public void setSelectedDate(Date date) {
    DateTime selected = toDateTime(date);
    if (!selectedDates.contains(selected)) selectedDates.add(selected);
  }

  public void clearSelectedDates() {
    selectedDates.clear();
  }

  private static int position(int month, int year) {
    return Math.max(0, Math.min(MONTH_COUNT - 1, (year - FIRST_YEAR) * 12 + month - 1));
  }

  /** Shows the month of the date; the listener hears onChangeMonth once, even for the month already shown. */
  public void moveToDate(Date date) {
    DateTime target = toDateTime(date);
    int position = position(target.getMonth(), target.getYear());
    if (dateViewPager != null && dateViewPager.getCurrentItem() != position) {
      dateViewPager.setCurrentItem(position, false);
      return;
    }
    month = target.getMonth();
    year = target.getYear();
    monthChanged();
  }

  private void monthChanged() {
    if (monthTitleTextView != null) {
      monthTitleTextView.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(new GregorianCalendar(year, month - 1, 1).getTime()));
    }
    if (caldroidListener != null) caldroidListener.onChangeMonth(month, year);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Context context = themeResource != 0 ? new ContextThemeWrapper(requireContext(), themeResource) : requireContext();
    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);

    LinearLayout header = new LinearLayout(context);
    header.setGravity(Gravity.CENTER_VERTICAL);
    TextView previous = cellText(context, "\u2039");
    monthTitleTextView = cellText(context, "");
    TextView next = cellText(context, "\u203A");
    header.addView(previous, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    header.addView(monthTitleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    header.addView(next, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    root.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.agenda_month_name_height));

    LinearLayout weekdays = new LinearLayout(context);
    String[] names = new DateFormatSymbols().getShortWeekdays();
    for (int i = 0; i < 7; i++) {
      weekdays.addView(cellText(context, names[(startDayOfWeek - 1 + i) % 7 + 1]), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
    root.addView(weekdays, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.agenda_weekday_height));

    // Caldroid makes a fixed set of four page adapters when its view is made; here the list is
    // emptied and grows as the pager builds pages.
    datePagerAdapters.clear();
    dateViewPager = new InfiniteViewPager(context);
    dateViewPager.setId(View.generateViewId());
    dateViewPager.setAdapter(new MonthPagerAdapter());
    dateViewPager.setCurrentItem(position(month, year), false);
    dateViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        month = position % 12 + 1;
        year = FIRST_YEAR + position / 12;
        monthChanged();
      }
    });
    root.addView(dateViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    previous.setOnClickListener(v -> dateViewPager.setCurrentItem(dateViewPager.getCurrentItem() - 1));
    next.setOnClickListener(v -> dateViewPager.setCurrentItem(dateViewPager.getCurrentItem() + 1));
    monthTitleTextView.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(new GregorianCalendar(year, month - 1, 1).getTime()));
    if (caldroidListener != null) caldroidListener.onCaldroidViewCreated();
    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    dateViewPager = null;
    monthTitleTextView = null;
  }

  private static TextView cellText(Context context, String text) {
    TextView view = new TextView(context);
    view.setGravity(Gravity.CENTER);
    view.setPadding(24, 0, 24, 0);
    view.setText(text);
    return view;
  }

  private class MonthPagerAdapter extends PagerAdapter {
    private final ArrayDeque<MonthGrid> unused = new ArrayDeque<>();

    @Override
    public int getCount() {
      return MONTH_COUNT;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
      return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      int pageMonth = position % 12 + 1;
      int pageYear = FIRST_YEAR + position / 12;
      MonthGrid grid = unused.poll();
      if (grid == null) {
        CaldroidGridAdapter adapter = getNewDatesGridAdapter(pageMonth, pageYear);
        datePagerAdapters.add(adapter);
        grid = new MonthGrid(container.getContext(), adapter);
      } else {
        grid.adapter.setAdapterDateTime(DateTime.forDateOnly(pageYear, pageMonth, 1));
      }
      container.addView(grid);
      return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView((View) object);
      unused.add((MonthGrid) object);
    }
  }

  /** Rows of seven cells made by the adapter, made again whenever the adapter's data changes. */
  private class MonthGrid extends LinearLayout {
    final CaldroidGridAdapter adapter;
    private final List<View> cells = new ArrayList<>();

    MonthGrid(Context context, CaldroidGridAdapter adapter) {
      super(context);
      setOrientation(VERTICAL);
      this.adapter = adapter;
      adapter.registerDataSetObserver(new DataSetObserver() {
        @Override
        public void onChanged() {
          fill();
        }
      });
      fill();
    }

    /**
     * Caldroid lays each page out as a GridView; this stub builds rows of LinearLayouts and keeps
     * the cells the adapter hands back so it can pass them in for reuse.
     */
    private void fill() {
      for (int i = 0; i < adapter.getCount(); i++) {
        while (getChildCount() <= i / 7) addView(new LinearLayout(getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout row = (LinearLayout) getChildAt(i / 7);
        View old = i < cells.size() ? cells.get(i) : null;
        View cell = adapter.getView(i, old, row);
        if (cell != old) {
          LinearLayout.LayoutParams lp = cell.getLayoutParams() instanceof LinearLayout.LayoutParams
              ? (LinearLayout.LayoutParams) cell.getLayoutParams()
              : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
          lp.width = 0;
          lp.weight = 1;
          if (old != null) {
            row.removeView(old);
            cells.set(i, cell);
          } else {
            cells.add(cell);
          }
          row.addView(cell, i % 7, lp);
        }
        final int index = i;
        // Every cell, other months' days included, reports a click here; Caldroid ignores clicks
        // on disabled dates and on dates outside its minimum and maximum, and also reports long
        // clicks.
        cell.setOnClickListener(v -> {
          DateTime date = adapter.datetimeList.get(index);
          if (caldroidListener != null) {
            caldroidListener.onSelectDate(new GregorianCalendar(date.getYear(), date.getMonth() - 1, date.getDay()).getTime(), v);
          }
        });
      }
      while (cells.size() > adapter.getCount()) {
        View cell = cells.remove(cells.size() - 1);
        ((ViewGroup) cell.getParent()).removeView(cell);
      }
      for (int r = getChildCount() - 1; r >= 0 && ((ViewGroup) getChildAt(r)).getChildCount() == 0; r--) removeViewAt(r);
    }
  }
}
