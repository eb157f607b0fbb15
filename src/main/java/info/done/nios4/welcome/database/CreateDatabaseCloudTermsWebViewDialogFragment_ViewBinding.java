/*
 * ButterKnife binding for the terms web-view dialog. It sets the fragment's `webView` field and
 * wires the close view to `close` with a debouncing listener. `unbind` nulls the field, detaches
 * the listener and throws if called twice.
 */
package info.done.nios4.welcome.database;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseCloudTermsWebViewDialogFragment_ViewBinding implements Unbinder {
  private CreateDatabaseCloudTermsWebViewDialogFragment target;

  private View viewClose;

  @UiThread
  public CreateDatabaseCloudTermsWebViewDialogFragment_ViewBinding(
      final CreateDatabaseCloudTermsWebViewDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing or is not a WebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is kept because the field is nulled before the target's `webView` is cleared.
    CreateDatabaseCloudTermsWebViewDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
