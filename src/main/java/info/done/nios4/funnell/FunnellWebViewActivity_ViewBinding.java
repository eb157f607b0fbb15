/*
 * Butter Knife binder for FunnellWebViewActivity. The constructor looks up the web view and the
 * progress view under a source view, which is the window's decor view by default, and stores them
 * in the activity's fields. unbind nulls them and may run only once.
 */
package info.done.nios4.funnell;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

/**
 * Binds the funnell page's web view and its progress view.
 */
public class FunnellWebViewActivity_ViewBinding implements Unbinder {
  private FunnellWebViewActivity target;

  public FunnellWebViewActivity_ViewBinding(FunnellWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FunnellWebViewActivity_ViewBinding(FunnellWebViewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, so the
    // layout must contain both views.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview_funnell, "field 'webView'", WebView.class);
    target.progress = Utils.findRequiredView(source, R.id.webview_progress, "field 'progress'");
  }

  @Override
  public void unbind() {
    FunnellWebViewActivity target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progress = null;
  }
}
