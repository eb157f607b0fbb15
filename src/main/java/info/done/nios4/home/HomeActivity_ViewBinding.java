/*
 * Butter Knife binder for HomeActivity. The constructor stores the drawer, body, title and
 * optional test icon. It wires five toolbar views to the activity's handlers through debouncing
 * listeners and reads the drawer size and animation duration from resources. unbind may run only
 * once. It nulls the view fields and detaches all five listeners, using the views it kept itself.
 */
package info.done.nios4.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

/**
 * Binds the home screen's drawer, toolbar icons and their clicks, plus two resource values. The
 * test icon is optional.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  /**
   * References kept only so unbind can remove each listener; the toggle and help views have no
   * field on the activity.
   */
  private View remindersIconView;
  private View newInsertionIconView;
  private View syncIconView;
  private View toggleView;
  private View helpIconView;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawer'", DrawerLayout.class);
    target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", ViewGroup.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Plain findViewById returns null when the layout has no test icon, so code using testIcon
    // must handle null.
    target.testIcon = source.findViewById(R.id.test_icon);

    View view;
    view = Utils.findRequiredView(source, R.id.reminders_icon, "field 'remindersIcon' and method 'remindersIcon'");
    target.remindersIcon = view;
    remindersIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remindersIcon();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_insertion_icon, "field 'newInsertionIcon' and method 'newInsertion'");
    target.newInsertionIcon = view;
    newInsertionIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the reminders and toggle handlers, newInsertion, syncCurrentDatabase and helpIcon
        // receive the clicked view.
        target.newInsertion(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sync_icon, "field 'syncIcon' and method 'syncCurrentDatabase'");
    target.syncIcon = view;
    syncIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.syncCurrentDatabase(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_facebook_toggle_button, "method 'toggleSidebar'");
    toggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleSidebar();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_icon, "method 'helpIcon'");
    helpIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpIcon(p0);
      }
    });

    // getDimension converts the dimension to pixels and keeps the fraction as a float.
    target.drawerSize = source.getContext().getResources().getDimension(R.dimen.drawer_size);
    // Read once at bind time, so a later configuration change is not picked up until the next
    // bind.
    target.animationDuration = source.getContext().getResources().getInteger(R.integer.animation_duration);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Calling unbind twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawer = null;
    target.body = null;
    target.title = null;
    target.remindersIcon = null;
    target.newInsertionIcon = null;
    target.syncIcon = null;
    target.testIcon = null;

    // Each listener is removed before its reference is dropped, so the toolbar views stop calling
    // into the activity.
    remindersIconView.setOnClickListener(null);
    remindersIconView = null;
    newInsertionIconView.setOnClickListener(null);
    newInsertionIconView = null;
    syncIconView.setOnClickListener(null);
    syncIconView = null;
    toggleView.setOnClickListener(null);
    toggleView = null;
    helpIconView.setOnClickListener(null);
    helpIconView = null;
  }
}
