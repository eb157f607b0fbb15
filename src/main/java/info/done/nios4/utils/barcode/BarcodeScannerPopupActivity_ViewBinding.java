/*
 * Connects BarcodeScannerPopupActivity's overlay, popup and scannerContainer fields and its cancel
 * button to views found in the layout. unbind undoes this.
 */
package info.done.nios4.utils.barcode;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class BarcodeScannerPopupActivity_ViewBinding implements Unbinder {
  private BarcodeScannerPopupActivity target;

  private View cancelView;

  public BarcodeScannerPopupActivity_ViewBinding(BarcodeScannerPopupActivity target) {
    // Uses the window's decor view as the lookup root, so the whole content view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public BarcodeScannerPopupActivity_ViewBinding(final BarcodeScannerPopupActivity target,
      View source) {
    this.target = target;

    View view;
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.popup = Utils.findRequiredView(source, R.id.popup, "field 'popup'");
    target.scannerContainer = Utils.findRequiredView(source, R.id.scanner_container, "field 'scannerContainer'");
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
    cancelView = view;
    // The debouncing listener routes taps on the cancel view to the activity's cancel().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    BarcodeScannerPopupActivity target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.overlay = null;
    target.popup = null;
    target.scannerContainer = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
