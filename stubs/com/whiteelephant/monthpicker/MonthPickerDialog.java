// Stand-in for MonthPickerDialog (com.whiteelephant.monthpicker): a dialog with a month wheel and a year wheel.
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;

public class MonthPickerDialog {
  /** selectedMonth counts from 0, like java.util.Calendar. */
  public interface OnDateSetListener {
    void onDateSet(int selectedMonth, int selectedYear);
  }

  private final AlertDialog dialog;

  private MonthPickerDialog(AlertDialog dialog) {
    this.dialog = dialog;
  }

  public void show() {
    dialog.show();
  }

  public static class Builder {
    private final Context context;
    private final OnDateSetListener listener;
    private final int year;
    private final int month;
    private int minYear;
    private int maxYear;

    /** month counts from 0; the years offered always take in the given one. */
    public Builder(Context context, OnDateSetListener listener, int year, int month) {
      this.context = context;
      this.listener = listener;
      this.year = year;
      this.month = month;
      minYear = year;
      maxYear = year;
    }

    public Builder setMinYear(int minYear) {
      this.minYear = minYear;
      return this;
    }

    public Builder setMaxYear(int maxYear) {
      this.maxYear = maxYear;
      return this;
    }

    /**
     * Builds a plain AlertDialog with two NumberPicker wheels plus OK and Cancel buttons, whereas
     * the library shows its own layout with a grid of months and a list of years.
     */
    public MonthPickerDialog build() {
      NumberPicker months = new NumberPicker(context);
      months.setMinValue(0);
      months.setMaxValue(11);
      months.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getMonths(), 12));
      months.setValue(month);
      NumberPicker years = new NumberPicker(context);
      years.setMinValue(Math.min(minYear, year));
      years.setMaxValue(Math.max(maxYear, year));
      years.setValue(year);
      years.setWrapSelectorWheel(false);
      LinearLayout pickers = new LinearLayout(context);
      pickers.addView(months, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      pickers.addView(years, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      return new MonthPickerDialog(new AlertDialog.Builder(context)
          .setView(pickers)
          .setPositiveButton(android.R.string.ok, (d, which) -> listener.onDateSet(months.getValue(), years.getValue()))
          .setNegativeButton(android.R.string.cancel, null)
          .create());
    }
  }
}
