/*
 * Binds the welcome slide's title, optional alternate download view and proceed button from
 * whichever slide layout was inflated, routes proceed clicks to proceed(), and clears the fields
 * and listener on unbind.
 */
package info.done.nios4.welcome;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class WelcomeSlideFragment_ViewBinding implements Unbinder {
  private WelcomeSlideFragment target;

  private View proceedView;

  public WelcomeSlideFragment_ViewBinding(final WelcomeSlideFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredView(source, R.id.welcome_slide_title, "field 'title'");
    // A plain findViewById rather than a required lookup, so a layout without this view leaves
    // appAlt null instead of throwing.
    target.appAlt = source.findViewById(R.id.download_app_alt);
    // The proceed button is required, so every slide layout must contain it or binding throws.
    view = Utils.findRequiredView(source, R.id.proceed, "method 'proceed'");
    proceedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeSlideFragment target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.appAlt = null;

    proceedView.setOnClickListener(null);
    proceedView = null;
  }
}
