/*
 * Binds the fragment's WebView and progress view from the inflated layout into its fields, and
 * sets both back to null on unbind so no view references outlive the view.
 */
package info.done.nios4.addons;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class AddonsWebViewFragment_ViewBinding implements Unbinder {
  private AddonsWebViewFragment target;

  @UiThread
  public AddonsWebViewFragment_ViewBinding(AddonsWebViewFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    // progress is bound as a plain View, so a view of any type with that id is accepted.
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AddonsWebViewFragment target = this.target;
    // Calling unbind twice throws, because target is set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progress = null;
  }
}
