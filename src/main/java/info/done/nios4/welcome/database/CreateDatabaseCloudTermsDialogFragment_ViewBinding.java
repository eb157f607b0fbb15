/*
 * ButterKnife binding that connects the tip and accept views to the fragment's `showTerms` and
 * `accept` methods, using debouncing click listeners. The bound views are kept so that `unbind`
 * can detach their listeners and drop every reference. A second `unbind` throws.
 */
package info.done.nios4.welcome.database;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseCloudTermsDialogFragment_ViewBinding implements Unbinder {
  private CreateDatabaseCloudTermsDialogFragment target;

  private View viewTip;

  private View viewAcceptButton;

  @UiThread
  public CreateDatabaseCloudTermsDialogFragment_ViewBinding(final CreateDatabaseCloudTermsDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // `findRequiredView` throws if the view is missing, and the quoted text names the method in
    // the message.
    view = Utils.findRequiredView(source, R.id.tip, "method 'showTerms'");
    viewTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showTerms();
      }
    });
    view = Utils.findRequiredView(source, R.id.accept_button, "method 'accept'");
    viewAcceptButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.accept();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A null target means `unbind` has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewTip.setOnClickListener(null);
    viewTip = null;
    viewAcceptButton.setOnClickListener(null);
    viewAcceptButton = null;
  }
}
