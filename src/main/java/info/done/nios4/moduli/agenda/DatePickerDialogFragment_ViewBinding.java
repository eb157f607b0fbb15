/*
 * Binds DatePickerDialogFragment's dateView to the view with id date in the inflated layout,
 * failing if that view is missing or is not a MaterialCalendarView. unbind clears the field, and a
 * second unbind throws IllegalStateException.
 */
package info.done.nios4.moduli.agenda;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import info.done.nios4.R;

public class DatePickerDialogFragment_ViewBinding implements Unbinder {
  private DatePickerDialogFragment target;

  public DatePickerDialogFragment_ViewBinding(DatePickerDialogFragment target, View source) {
    this.target = target;

    target.dateView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateView'", MaterialCalendarView.class);
  }

  @Override
  public void unbind() {
    DatePickerDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is set to null before the field is cleared, which is how a repeated unbind is
    // detected.
    this.target = null;

    target.dateView = null;
  }
}
