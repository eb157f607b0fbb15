/*
 * Binds the privacy fragment's web view, wrapper and signup button from the inflated layout,
 * routes button clicks to signup(), and nulls those fields and detaches the listener on unbind.
 */
package info.done.nios4.welcome;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class WelcomeSignupPrivacyFragment_ViewBinding implements Unbinder {
  private WelcomeSignupPrivacyFragment target;

  private View signupButtonView;

  public WelcomeSignupPrivacyFragment_ViewBinding(final WelcomeSignupPrivacyFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws with the given description if the id is missing from the layout or the view is of
    // another type.
    target.webViewWrapper = Utils.findRequiredViewAsType(source, R.id.web_view_wrapper, "field 'webViewWrapper'", ViewGroup.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.signup_button, "field 'signupButton' and method 'signup'");
    target.signupButton = view;
    signupButtonView = view;
    // The debouncing listener ignores a repeated click until the main loop has run again, so a
    // quick double tap calls signup() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signup();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeSignupPrivacyFragment target = this.target;
    // A second unbind throws, since target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewWrapper = null;
    target.webView = null;
    target.signupButton = null;

    // Removing the listener stops the button from keeping a reference to the fragment after
    // unbind.
    signupButtonView.setOnClickListener(null);
    signupButtonView = null;
  }
}
