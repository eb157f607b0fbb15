// Stand-in for Caldroid's CaldroidListener: hears date clicks, month changes and the creation of the calendar's view.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {
  public abstract void onSelectDate(Date date, View view);

  /** month counts from 1. */
  public void onChangeMonth(int month, int year) {}

  public void onCaldroidViewCreated() {}
}
