/*
 * Attaches the views of a cloud-sizes purchase layout to the matching fields of a
 * PurchaseCloudSizesFragment and routes clicks on the upgrade link to the fragment's
 * upgradeBoxLink method. The constructor does all the lookups at once, from the given root view.
 * unbind later nulls those fields and removes the click listener. A binding can be unbound once; a
 * second unbind throws.
 */
package info.done.nios4.purchase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class PurchaseCloudSizesFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. unbind sets it to null, which marks the binding as cleared.
   */
  private PurchaseCloudSizesFragment target;

  /**
   * Kept apart from target.upgradeBoxLink so unbind can still remove the listener after it has
   * nulled the fragment's fields.
   */
  private View upgradeBoxLinkView;

  public PurchaseCloudSizesFragment_ViewBinding(PurchaseCloudSizesFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id; the text names the field for that error
    // message.
    target.upgradeBox = Utils.findRequiredView(source, R.id.upgrade_box, "field 'upgradeBox'");
    target.upgradeBoxBackground = Utils.findRequiredViewAsType(source, R.id.upgrade_box_background, "field 'upgradeBoxBackground'", ImageView.class);
    target.upgradeBoxImage = Utils.findRequiredView(source, R.id.upgrade_box_image, "field 'upgradeBoxImage'");
    target.upgradeBoxText = Utils.findRequiredViewAsType(source, R.id.upgrade_box_text, "field 'upgradeBoxText'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.upgrade_box_link, "field 'upgradeBoxLink' and method 'upgradeBoxLink'");
    target.upgradeBoxLink = view;
    upgradeBoxLinkView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not call
    // upgradeBoxLink twice. The anonymous class captures target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.upgradeBoxLink();
      }
    });
    target.cloudButton0 = Utils.findRequiredViewAsType(source, R.id.cloud_button_0, "field 'cloudButton0'", ViewGroup.class);
    // Unlike the other lookups this view is optional: a layout without it leaves the field null
    // instead of throwing.
    target.cloudButton0Or = source.findViewById(R.id.cloud_button_0_or);
    target.cloudButtonS = Utils.findRequiredViewAsType(source, R.id.cloud_button_s, "field 'cloudButtonS'", ViewGroup.class);
    target.cloudButtonSTitle = Utils.findRequiredViewAsType(source, R.id.cloud_button_s_title, "field 'cloudButtonSTitle'", TextView.class);
    target.cloudButtonSFeatures = Utils.findRequiredViewAsType(source, R.id.cloud_button_s_features, "field 'cloudButtonSFeatures'", TextView.class);
    target.cloudButtonSPrice = Utils.findRequiredViewAsType(source, R.id.cloud_button_s_price, "field 'cloudButtonSPrice'", TextView.class);
    target.cloudButtonM = Utils.findRequiredViewAsType(source, R.id.cloud_button_m, "field 'cloudButtonM'", ViewGroup.class);
    target.cloudButtonMTitle = Utils.findRequiredViewAsType(source, R.id.cloud_button_m_title, "field 'cloudButtonMTitle'", TextView.class);
    target.cloudButtonMFeatures = Utils.findRequiredViewAsType(source, R.id.cloud_button_m_features, "field 'cloudButtonMFeatures'", TextView.class);
    target.cloudButtonMPrice = Utils.findRequiredViewAsType(source, R.id.cloud_button_m_price, "field 'cloudButtonMPrice'", TextView.class);
    target.cloudButtonL = Utils.findRequiredViewAsType(source, R.id.cloud_button_l, "field 'cloudButtonL'", ViewGroup.class);
    target.cloudButtonLTitle = Utils.findRequiredViewAsType(source, R.id.cloud_button_l_title, "field 'cloudButtonLTitle'", TextView.class);
    target.cloudButtonLFeatures = Utils.findRequiredViewAsType(source, R.id.cloud_button_l_features, "field 'cloudButtonLFeatures'", TextView.class);
    target.cloudButtonLPrice = Utils.findRequiredViewAsType(source, R.id.cloud_button_l_price, "field 'cloudButtonLPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    PurchaseCloudSizesFragment target = this.target;
    // Guards against a second unbind, since the fields and the listener view have already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later call fails the check above.
    this.target = null;

    target.upgradeBox = null;
    target.upgradeBoxBackground = null;
    target.upgradeBoxImage = null;
    target.upgradeBoxText = null;
    target.upgradeBoxLink = null;
    target.cloudButton0 = null;
    target.cloudButton0Or = null;
    target.cloudButtonS = null;
    target.cloudButtonSTitle = null;
    target.cloudButtonSFeatures = null;
    target.cloudButtonSPrice = null;
    target.cloudButtonM = null;
    target.cloudButtonMTitle = null;
    target.cloudButtonMFeatures = null;
    target.cloudButtonMPrice = null;
    target.cloudButtonL = null;
    target.cloudButtonLTitle = null;
    target.cloudButtonLFeatures = null;
    target.cloudButtonLPrice = null;

    // Removing the listener stops the view from holding the anonymous listener, and through it the
    // fragment, after unbind.
    upgradeBoxLinkView.setOnClickListener(null);
    upgradeBoxLinkView = null;
  }
}
