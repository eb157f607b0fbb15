/*
 * Connects the settings editor fragment to its inflated layout: the constructor looks up the
 * auto-sync and welcome checkboxes and wires the currency_set view to currencySet(). unbind()
 * reverses every link, and it may run once per binding.
 */
package info.done.nios4.settaggi;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class SettaggiEditorFragment_ViewBinding implements Unbinder {
  private SettaggiEditorFragment target;

  private View viewCurrencySet;

  public SettaggiEditorFragment_ViewBinding(final SettaggiEditorFragment target, View source) {
    this.target = target;

    View view;
    target.autoSync = Utils.findRequiredViewAsType(source, R.id.auto_sync, "field 'autoSync'", CheckBox.class);
    target.welcome = Utils.findRequiredViewAsType(source, R.id.welcome, "field 'welcome'", CheckBox.class);
    // currency_set is looked up only for its click, so it is not stored on the fragment. The
    // reference is kept here so unbind() can detach the listener.
    view = Utils.findRequiredView(source, R.id.currency_set, "method 'currencySet'");
    viewCurrencySet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.currencySet();
      }
    });
  }

  @Override
  public void unbind() {
    SettaggiEditorFragment target = this.target;
    // Clearing target first makes a second unbind() fail at once instead of touching views that
    // are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autoSync = null;
    target.welcome = null;

    // Detaching the listener drops the anonymous class's hold on the fragment, so the view no
    // longer keeps it reachable.
    viewCurrencySet.setOnClickListener(null);
    viewCurrencySet = null;
  }
}
