/*
 * Butter Knife binder for CloudQuotaDialogFragment. The constructor fills the dialog's
 * subscription, renewal date, tip, current size and list fields from the source view. It also
 * wires the upgrade button to target.upgrade. unbind clears those fields and removes the click
 * listener. It can run only once, after which the fragment's view fields are null.
 */
package info.done.nios4.home;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

/**
 * Binds the quota dialog's views and the upgrade click.
 */
public class CloudQuotaDialogFragment_ViewBinding implements Unbinder {
  private CloudQuotaDialogFragment target;

  /**
   * Kept apart from the target's field so unbind can still reach the button to detach its listener
   * after the target reference is dropped.
   */
  private View upgradeButtonView;

  public CloudQuotaDialogFragment_ViewBinding(final CloudQuotaDialogFragment target, View source) {
    this.target = target;

    target.subscription = Utils.findRequiredView(source, R.id.cloud_quota_subscription, "field 'subscription'");
    target.subscriptionRenewDate = Utils.findRequiredViewAsType(source, R.id.cloud_quota_subscription_renew_date, "field 'subscriptionRenewDate'", TextView.class);
    target.subscriptionTip = Utils.findRequiredViewAsType(source, R.id.cloud_quota_subscription_tip, "field 'subscriptionTip'", TextView.class);
    target.currentSize = Utils.findRequiredViewAsType(source, R.id.cloud_quota_current_size, "field 'currentSize'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.cloud_quota_list, "field 'list'", ListView.class);

    View view = Utils.findRequiredView(source, R.id.cloud_quota_upgrade_button, "field 'upgradeButton' and method 'upgrade'");
    target.upgradeButton = view;
    upgradeButtonView = view;
    // The debouncing listener lets one click through and ignores further clicks until it resets,
    // so a quick double tap calls upgrade only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.upgrade();
      }
    });
  }

  @Override
  public void unbind() {
    CloudQuotaDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subscription = null;
    target.subscriptionRenewDate = null;
    target.subscriptionTip = null;
    target.currentSize = null;
    target.list = null;
    target.upgradeButton = null;

    // Removing the listener drops the listener's reference to the fragment held by the button.
    upgradeButtonView.setOnClickListener(null);
    upgradeButtonView = null;
  }
}
