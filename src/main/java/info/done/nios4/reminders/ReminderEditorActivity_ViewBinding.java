/*
 * Connects a ReminderEditorActivity to its layout views. The constructor looks up the content list
 * and the bottom toolbar into the activity's fields, then attaches click listeners that call
 * saveButton, showActions and close. unbind later undoes all of this. The one-argument constructor
 * binds against the window's decor view, so the activity's content view must already be set, or
 * the required-view lookups throw. Both close and close_icon lead to the same close method.
 */
package info.done.nios4.reminders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ReminderEditorActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can clear the activity's fields; unbind sets it to null, which marks this
   * binding as used up.
   */
  private ReminderEditorActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners later.
   */
  private View saveView;

  private View actionsView;

  private View closeView;

  private View closeIconView;

  public ReminderEditorActivity_ViewBinding(ReminderEditorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReminderEditorActivity_ViewBinding(final ReminderEditorActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and names the field or method in
    // the message, so a layout missing any of these views fails at bind time.
    target.panelContentList = Utils.findRequiredViewAsType(source, R.id.panel_content_list, "field 'panelContentList'", RecyclerView.class);
    target.toolbarBottom = Utils.findRequiredView(source, R.id.toolbar_bottom, "field 'toolbarBottom'");
    view = Utils.findRequiredView(source, R.id.save, "method 'saveButton'");
    saveView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap on save calls saveButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.actions, "method 'showActions'");
    actionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other handlers, showActions receives the tapped view itself.
        target.showActions(p0);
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
    view = Utils.findRequiredView(source, R.id.close_icon, "method 'close'");
    closeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ReminderEditorActivity target = this.target;
    // Because the first call clears target, a second unbind throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.panelContentList = null;
    target.toolbarBottom = null;

    // Listeners are detached before the references are dropped, so the views stop holding
    // callbacks into the activity.
    saveView.setOnClickListener(null);
    saveView = null;
    actionsView.setOnClickListener(null);
    actionsView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    closeIconView.setOnClickListener(null);
    closeIconView = null;
  }
}
