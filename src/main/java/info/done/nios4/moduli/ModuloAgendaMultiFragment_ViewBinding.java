/*
 * Connects ModuloAgendaMultiFragment's view fields and click handlers to the inflated layout. The
 * five wrapper and scroller views are fetched as ViewGroup, and binding fails at once when any
 * required id is missing. The new-insertion, archives, options and actions views each get a
 * debouncing click listener that calls the fragment. showArchives, showOptions and showActions
 * receive the tapped view. Each clickable view is kept in its own field so unbind can remove its
 * listener.
 */
package info.done.nios4.moduli;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ModuloAgendaMultiFragment_ViewBinding implements Unbinder {
  private ModuloAgendaMultiFragment target;

  private View newInsertionView;
  private View archivesView;
  private View optionsView;
  private View actionsView;

  @UiThread
  public ModuloAgendaMultiFragment_ViewBinding(final ModuloAgendaMultiFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks that the view is a ViewGroup, so a different view type
    // under this id makes binding fail here.
    target.listWrapper = Utils.findRequiredViewAsType(source, R.id.list_wrapper, "field 'listWrapper'", ViewGroup.class);
    target.weekViewWrapper = Utils.findRequiredViewAsType(source, R.id.week_view_wrapper, "field 'weekViewWrapper'", ViewGroup.class);
    target.hybridWrapper = Utils.findRequiredViewAsType(source, R.id.hybrid_wrapper, "field 'hybridWrapper'", ViewGroup.class);
    target.hybridListWrapper = Utils.findRequiredViewAsType(source, R.id.hybrid_list_wrapper, "field 'hybridListWrapper'", ViewGroup.class);
    target.calendarScroller = Utils.findRequiredViewAsType(source, R.id.calendar_scroller, "field 'calendarScroller'", ViewGroup.class);
    View view;
    // This view is both stored on the fragment as newInsertionButton and given a click handler,
    // while the options and actions views are held only here.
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
    view = Utils.findRequiredView(source, R.id.options, "method 'showOptions'");
    optionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOptions(p0);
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
    ModuloAgendaMultiFragment target = this.target;
    // target is set to null first, so a second call to unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are set to null, so the fragment must not use them after unbind.
    target.listWrapper = null;
    target.weekViewWrapper = null;
    target.hybridWrapper = null;
    target.hybridListWrapper = null;
    target.calendarScroller = null;
    target.newInsertionButton = null;
    target.archivesButton = null;

    // Removing the listeners stops the views from calling back into the fragment after unbind.
    newInsertionView.setOnClickListener(null);
    newInsertionView = null;
    archivesView.setOnClickListener(null);
    archivesView = null;
    optionsView.setOnClickListener(null);
    optionsView = null;
    actionsView.setOnClickListener(null);
    actionsView = null;
  }
}
