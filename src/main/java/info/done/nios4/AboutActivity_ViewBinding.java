/*
 * Connects AboutActivity's layout to its fields and click handlers. The constructor looks up each
 * view by id, stores it in the activity field where one is declared, and attaches a debouncing
 * listener that calls the matching activity method. The binder also keeps its own reference to
 * every clickable view, so unbind can detach the listeners and clear the activity's fields. Unbind
 * works once, and a second call throws.
 */
package info.done.nios4;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private AboutActivity target;

  private View linkWebsiteView;
  private View linkDOneView;
  private View linkLicenzaView;
  private View linkPrivacyView;
  private View linkDOneEmailView;
  private View closeView;

  /**
   * Uses the window's decor view as the root, so the activity's layout must already be set.
   */
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an error that quotes the description string if the id is
    // missing or the view has the wrong type.
    target.versionTextView = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionTextView'", TextView.class);
    target.versionBuildTextView = Utils.findRequiredViewAsType(source, R.id.version_build, "field 'versionBuildTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.link_website, "field 'linkWebsite' and method 'linkWebsite'");
    target.linkWebsite = view;
    linkWebsiteView = view;
    // The debouncing listener ignores clicks that arrive right after one already handled, so a
    // double tap opens the link once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkWebsite();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_d_one, "field 'linkDOne' and method 'linkDOne'");
    target.linkDOne = view;
    linkDOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkDOne();
      }
    });
    // License, privacy, email and close have no activity field, so only the listener is bound, and
    // the view is kept here for unbind.
    view = Utils.findRequiredView(source, R.id.link_licenza, "method 'linkLicenza'");
    linkLicenzaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkLicenza();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_privacy, "method 'linkPrivacy'");
    linkPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_d_one_email, "method 'linkDOneEmail'");
    linkDOneEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkDOneEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields and the listeners drops the references between activity and
    // views once binding ends.
    target.versionTextView = null;
    target.versionBuildTextView = null;
    target.linkWebsite = null;
    target.linkDOne = null;

    linkWebsiteView.setOnClickListener(null);
    linkWebsiteView = null;
    linkDOneView.setOnClickListener(null);
    linkDOneView = null;
    linkLicenzaView.setOnClickListener(null);
    linkLicenzaView = null;
    linkPrivacyView.setOnClickListener(null);
    linkPrivacyView = null;
    linkDOneEmailView.setOnClickListener(null);
    linkDOneEmailView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
