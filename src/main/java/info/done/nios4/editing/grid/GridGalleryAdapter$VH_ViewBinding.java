/*
 * Binds the five views of a gallery row holder to child views of the inflated row, and clears them
 * again on unbind. The constructor fills the holder's fields from source by view id; unbind nulls
 * them and drops its own target reference, so a second unbind throws instead of running twice.
 */
package info.done.nios4.editing.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class GridGalleryAdapter$VH_ViewBinding implements Unbinder {
  private GridGalleryAdapter.VH target;

  @UiThread
  public GridGalleryAdapter$VH_ViewBinding(GridGalleryAdapter.VH target, View source) {
    this.target = target;

    // Every lookup is required, so a row layout that lacks any of these ids fails here with an
    // exception naming the field, rather than leaving a null field.
    target.immagine = Utils.findRequiredViewAsType(source, R.id.immagine, "field 'immagine'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.check, "field 'checkbox'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridGalleryAdapter.VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.immagine = null;
    target.title = null;
    target.subtitle = null;
    target.value = null;
    target.checkbox = null;
  }
}
