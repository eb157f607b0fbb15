/*
 * Binds DettaglioActivity's views. The constructor finds the title TextView and the close view
 * under a root view, which defaults to the window's decor view, and sends debounced clicks on
 * close to target.close(). unbind clears these references and the listener; a second call throws
 * IllegalStateException.
 */
package info.done.nios4.editing.dettaglio;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class DettaglioActivity_ViewBinding implements Unbinder {
  private DettaglioActivity target;

  /**
   * Kept so that unbind can remove the click listener from the close view.
   */
  private View view7f0a00de;

  public DettaglioActivity_ViewBinding(DettaglioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DettaglioActivity_ViewBinding(final DettaglioActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view7f0a00de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    DettaglioActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;

    view7f0a00de.setOnClickListener(null);
    view7f0a00de = null;
  }
}
