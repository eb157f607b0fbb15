/*
 * Wires the views of a RemindersListFragment's layout into its fields and routes clicks on six of
 * them to its methods, then undoes all of that on unbind. The constructor looks up each view by id
 * under the source view. A missing id fails at once through findRequiredView, with the quoted
 * field and method names in its message. Each clickable view is also kept in a private field here
 * so that unbind can detach its listener. unbind may run only once per binding, since a second
 * call throws.
 */
package info.done.nios4.reminders;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class RemindersListFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a repeated unbind is detected.
   */
  private RemindersListFragment target;

  private View newInsertionView;

  private View notificationSettingsView;

  private View filterAllView;

  private View filterFutureView;

  private View filterPastView;

  private View unavailableLinkView;

  /**
   * Every click goes through a DebouncingOnClickListener, which filters rapid repeat clicks so one
   * tap does not run the same action twice.
   */
  public RemindersListFragment_ViewBinding(final RemindersListFragment target, View source) {
    this.target = target;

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
    view = Utils.findRequiredView(source, R.id.notification_settings, "field 'notificationSettingsButton' and method 'notificationSettings'");
    target.notificationSettingsButton = view;
    notificationSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificationSettings();
      }
    });
    target.unavailableWrapper = Utils.findRequiredView(source, R.id.unavailable_wrapper, "field 'unavailableWrapper'");
    target.remindersWrapper = Utils.findRequiredView(source, R.id.reminders_wrapper, "field 'remindersWrapper'");
    // The list is the only field checked against a type: a view with this id that is not a
    // ListView makes the lookup throw.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    view = Utils.findRequiredView(source, R.id.filter_all, "field 'filterAll' and method 'filterClick'");
    target.filterAll = view;
    filterAllView = view;
    // The three filter views share one handler and pass it the clicked view, so filterClick
    // receives that view to tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_future, "field 'filterFuture' and method 'filterClick'");
    target.filterFuture = view;
    filterFutureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_past, "field 'filterPast' and method 'filterClick'");
    target.filterPast = view;
    filterPastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterClick(p0);
      }
    });
    // The unavailable link is bound only for its click and the fragment holds no field for it, so
    // unbind clears just its listener.
    view = Utils.findRequiredView(source, R.id.unavailable_link, "method 'unavailableLink'");
    unavailableLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unavailableLink();
      }
    });
  }

  @Override
  public void unbind() {
    RemindersListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind throw, even if a step below
    // fails part way.
    this.target = null;

    target.newInsertionButton = null;
    target.notificationSettingsButton = null;
    target.unavailableWrapper = null;
    target.remindersWrapper = null;
    target.list = null;
    target.filterAll = null;
    target.filterFuture = null;
    target.filterPast = null;

    // Removing the listeners drops the views' references to the fragment, which each anonymous
    // listener holds through the captured target.
    newInsertionView.setOnClickListener(null);
    newInsertionView = null;
    notificationSettingsView.setOnClickListener(null);
    notificationSettingsView = null;
    filterAllView.setOnClickListener(null);
    filterAllView = null;
    filterFutureView.setOnClickListener(null);
    filterFutureView = null;
    filterPastView.setOnClickListener(null);
    filterPastView = null;
    unavailableLinkView.setOnClickListener(null);
    unavailableLinkView = null;
  }
}
