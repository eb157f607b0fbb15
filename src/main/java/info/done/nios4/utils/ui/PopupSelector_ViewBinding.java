/*
 * Binds four views found inside a source view to the fields of a PopupSelector, and sets those
 * fields back to null on unbind. The constructor fills the fields at once, and unbind may run only
 * once per binding.
 */
package info.done.nios4.utils.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class PopupSelector_ViewBinding implements Unbinder {
  private PopupSelector target;

  @UiThread
  public PopupSelector_ViewBinding(PopupSelector target, View source) {
    this.target = target;

    // Each lookup fails with a message naming the field if the id is missing or the view has
    // another type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitleView, "field 'subtitleView'", TextView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PopupSelector target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once the fields are null, the target no longer holds these views after unbinding.
    target.titleView = null;
    target.subtitleView = null;
    target.messageView = null;
    target.listView = null;
  }
}
