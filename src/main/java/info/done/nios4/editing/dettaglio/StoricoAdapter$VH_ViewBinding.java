/*
 * Fills a StoricoAdapter.VH's fields with the views of one row, looked up by id in the source
 * view, and clears them on unbind, which works only once per binding.
 */
package info.done.nios4.editing.dettaglio;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

/**
 * Binds the views of one item_storico row to its holder.
 */
public class StoricoAdapter$VH_ViewBinding implements Unbinder {
  private StoricoAdapter.VH target;

  public StoricoAdapter$VH_ViewBinding(StoricoAdapter.VH target, View source) {
    this.target = target;

    // arc is taken as a plain View with no type check, unlike the three TextView fields below.
    target.arc = Utils.findRequiredView(source, R.id.arc, "field 'arc'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.tablelabel = Utils.findRequiredViewAsType(source, R.id.tablelabel, "field 'tablelabel'", TextView.class);
  }

  @Override
  public void unbind() {
    StoricoAdapter.VH target = this.target;
    // Throws if unbind already ran, because target was set to null at that point.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arc = null;
    target.title = null;
    target.date = null;
    target.tablelabel = null;
  }
}
