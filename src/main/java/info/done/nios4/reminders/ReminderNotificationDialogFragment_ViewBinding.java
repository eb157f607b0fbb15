/*
 * Binds a ReminderNotificationDialogFragment to an inflated layout. title, description and the go
 * button are looked up into the fragment's fields. Click listeners send action_go to
 * notificationGo and action_snooze to notificationSnooze with the tapped view, and send both close
 * and action_close to close. The source view is passed in explicitly, so the binding works on the
 * layout inflated in onCreateView. unbind clears those fields, detaches every listener, and may be
 * called only once.
 */
package info.done.nios4.reminders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ReminderNotificationDialogFragment_ViewBinding implements Unbinder {
  private ReminderNotificationDialogFragment target;

  private View actionGoView;

  private View actionSnoozeView;

  private View closeView;

  private View actionCloseView;

  public ReminderNotificationDialogFragment_ViewBinding(final ReminderNotificationDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_go, "field 'actionGo' and method 'notificationGo'");
    // action_go is both a field and a click target, so the same view is also cast to Button for
    // actionGo; castView throws if the layout declares it as a different type.
    target.actionGo = Utils.castView(view, R.id.action_go, "field 'actionGo'", Button.class);
    actionGoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificationGo();
      }
    });
    // Like every lookup here, a missing id throws at bind time, with the method name in the
    // message.
    view = Utils.findRequiredView(source, R.id.action_snooze, "method 'notificationSnooze'");
    actionSnoozeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificationSnooze(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_close, "method 'close'");
    actionCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ReminderNotificationDialogFragment target = this.target;
    // target is cleared on the first call, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.actionGo = null;

    // Listeners are removed before the views are released, so the views no longer call back into
    // the fragment.
    actionGoView.setOnClickListener(null);
    actionGoView = null;
    actionSnoozeView.setOnClickListener(null);
    actionSnoozeView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    actionCloseView.setOnClickListener(null);
    actionCloseView = null;
  }
}
