/*
 * Connects the six views of a DataListAgendaMultiAdapter.VH to the views with matching ids in an
 * item layout, and disconnects them again on unbind. Each lookup uses findRequiredViewAsType,
 * which throws an exception naming the field when the view is missing or of another type.
 */
package info.done.nios4.moduli.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class DataListAgendaMultiAdapter$VH_ViewBinding implements Unbinder {
  private DataListAgendaMultiAdapter.VH target;

  public DataListAgendaMultiAdapter$VH_ViewBinding(DataListAgendaMultiAdapter.VH target, View source) {
    this.target = target;

    target.color = Utils.findRequiredViewAsType(source, R.id.color, "field 'color'", CardView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.users = Utils.findRequiredViewAsType(source, R.id.users, "field 'users'", TextView.class);
    target.usersIcon = Utils.findRequiredViewAsType(source, R.id.users_icon, "field 'usersIcon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DataListAgendaMultiAdapter.VH target = this.target;
    // unbind works once: the target reference is dropped before the fields are cleared, so a
    // second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.color = null;
    target.time = null;
    target.users = null;
    target.usersIcon = null;
    target.title = null;
    target.subtitle = null;
  }
}
