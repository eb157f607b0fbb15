/*
 * Looks up the five views of a grid preference row (check, label, resize, width and handle) and
 * stores them in a GridPreferencesAdapter.VH. unbind clears those fields, and throws if the
 * binding has already been cleared.
 */
package info.done.nios4.editing.grid.preferences;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class GridPreferencesAdapter$VH_ViewBinding implements Unbinder {

  private GridPreferencesAdapter.VH target;

  public GridPreferencesAdapter$VH_ViewBinding(GridPreferencesAdapter.VH target,
      View source) {
    this.target = target;

    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", ImageView.class);
    target.etichetta = Utils.findRequiredViewAsType(source, R.id.etichetta, "field 'etichetta'", TextView.class);
    target.resize = Utils.findRequiredView(source, R.id.resize, "field 'resize'");
    target.width = Utils.findRequiredViewAsType(source, R.id.width, "field 'width'", TextView.class);
    target.handle = Utils.findRequiredView(source, R.id.handle, "field 'handle'");
  }

  @Override
  public void unbind() {
    GridPreferencesAdapter.VH target = this.target;
    // Guards against a second unbind after target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.check = null;
    target.etichetta = null;
    target.resize = null;
    target.width = null;
    target.handle = null;
  }
}
