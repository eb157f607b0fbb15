// Stand-in for Caldroid's CaldroidGridAdapter: the dates of a month page (whole weeks, days of the next and previous month included).
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import hirondelle.date4j.DateTime;

public class CaldroidGridAdapter extends BaseAdapter {
  protected final Context context;
  /** month counts from 1. */
  protected int month;
  protected int year;
  protected ArrayList<DateTime> datetimeList = new ArrayList<>();
  /** Shared with the fragment: its setSelectedDate and clearSelectedDates change this list. */
  protected final ArrayList<DateTime> selectedDates;
  protected final Map<String, Object> caldroidData;
  /** Shared by all the pages of one fragment, for the app's own settings. */
  protected final Map<String, Object> extraData;

  @SuppressWarnings("unchecked")
  public CaldroidGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
    this.context = context;
    this.caldroidData = caldroidData;
    this.extraData = extraData;
    selectedDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.SELECTED_DATES);
    fillMonth(month, year);
  }

  /** Shows the month of the given date. */
  public void setAdapterDateTime(DateTime datetime) {
    fillMonth(datetime.getMonth(), datetime.getYear());
    notifyDataSetChanged();
  }

  /** Starts on the week's first day on or before the 1st; six weeks, or just the weeks the month touches. */
  private void fillMonth(int month, int year) {
    this.month = month;
    this.year = year;
    DateTime first = DateTime.forDateOnly(year, month, 1);
    int lead = (first.getWeekDay() - (Integer) caldroidData.get(CaldroidFragment.START_DAY_OF_WEEK) + 7) % 7;
    int days = (Boolean) caldroidData.get(CaldroidFragment.SIX_WEEKS_IN_CALENDAR) ? 42 : (lead + first.getNumDaysInMonth() + 6) / 7 * 7;
    DateTime start = first.minusDays(lead);
    datetimeList = new ArrayList<>();
    for (int i = 0; i < days; i++) datetimeList.add(start.plusDays(i));
  }

  @Override
  public int getCount() {
    return datetimeList.size();
  }

  @Override
  public Object getItem(int position) {
    return datetimeList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /** A plain cell: the day number, faded outside the month, tinted when selected. */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
    DateTime date = datetimeList.get(position);
    cell.setGravity(Gravity.CENTER);
    cell.setMinHeight((int) (40 * context.getResources().getDisplayMetrics().density));
    cell.setText(String.valueOf(date.getDay()));
    cell.setAlpha(date.getMonth() == month ? 1f : 0.3f);
    cell.setBackgroundColor(selectedDates.contains(date) ? 0x553F51B5 : Color.TRANSPARENT);
    return cell;
  }
}
