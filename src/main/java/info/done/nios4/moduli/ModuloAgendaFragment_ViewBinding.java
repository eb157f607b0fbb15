/*
 * Connects ModuloAgendaFragment's view fields and click handlers to the inflated layout, and fails
 * at once through findRequiredView when an id is missing. Each clickable view is kept in its own
 * field so unbind can remove its listener. Clicks go through a debouncing listener to the
 * fragment's method, which gets the tapped view where it needs an anchor for a popup. The views
 * for go_to_date, as_list and actions are held only here, not by the fragment.
 */
package info.done.nios4.moduli;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ModuloAgendaFragment_ViewBinding implements Unbinder {
  private ModuloAgendaFragment target;

  private View newInsertionView;
  private View archivesView;
  private View goToDateView;
  private View asListView;
  private View actionsView;

  @UiThread
  public ModuloAgendaFragment_ViewBinding(final ModuloAgendaFragment target, View source) {
    this.target = target;

    target.calendarioScroller = Utils.findRequiredView(source, R.id.calendario_scroller, "field 'calendarioScroller'");
    target.eventiContainer = Utils.findRequiredView(source, R.id.eventi_container, "field 'eventiContainer'");
    View view;
    view = Utils.findRequiredView(source, R.id.new_insertion, "field 'newInsertionButton' and method 'newInsertion'");
    target.newInsertionButton = view;
    newInsertionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newInsertion();
      }
    });
    view = Utils.findRequiredView(source, R.id.archives, "field 'archivesButton' and method 'showArchives'");
    target.archivesButton = view;
    archivesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showArchives(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.go_to_date, "method 'goToDate'");
    goToDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.as_list, "method 'asList'");
    asListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.asList();
      }
    });
    view = Utils.findRequiredView(source, R.id.actions, "method 'showActions'");
    actionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showActions(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ModuloAgendaFragment target = this.target;
    // target is set to null first, so a second call to unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendarioScroller = null;
    target.eventiContainer = null;
    target.newInsertionButton = null;
    target.archivesButton = null;

    // Removing the listeners stops the views from keeping a reference to the fragment after its
    // views are destroyed.
    newInsertionView.setOnClickListener(null);
    newInsertionView = null;
    archivesView.setOnClickListener(null);
    archivesView = null;
    goToDateView.setOnClickListener(null);
    goToDateView = null;
    asListView.setOnClickListener(null);
    asListView = null;
    actionsView.setOnClickListener(null);
    actionsView = null;
  }
}
