/*
 * Binds the views of a SidebarFragment's layout to that fragment's fields, attaches click handlers
 * that call the fragment's action methods, and loads an accent color and an animation duration
 * from resources. The constructor does every lookup against the given root view. unbind later
 * clears the view fields it set and detaches the six click listeners it kept references to. The
 * two must run in that order, and only once each, because a second unbind throws.
 */
package info.done.nios4.home.sidebar;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class SidebarFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled. unbind sets this to null, and that null is how a
   * repeated unbind is detected.
   */
  private SidebarFragment target;

  /**
   * References to the clickable views are kept here, apart from the fragment's fields, so unbind
   * can still remove their listeners after it has nulled the fragment's fields.
   */
  private View renewButtonView;
  private View upgradeCloudButtonView;
  private View purchaseUnlockButtonView;
  private View settingsButtonView;
  private View addonsButtonView;
  private View reportsButtonView;

  public SidebarFragment_ViewBinding(final SidebarFragment target, View source) {
    this.target = target;

    // A required lookup throws with a message naming the field if the id is not in the layout. A
    // layout change that drops one of these ids therefore fails here, at binding time, rather than
    // later as a null.
    target.databaseButtonWrapper = Utils.findRequiredView(source,  R.id.database_button_wrapper, "field 'databaseButtonWrapper'");
    target.databaseButton = Utils.findRequiredView(source,  R.id.database_button, "field 'databaseButton'");
    // The AsType variant also checks the class, so a view of another type under this id makes the
    // lookup fail as well.
    target.databaseIcon = Utils.findRequiredViewAsType(source, R.id.database_icon, "field 'databaseIcon'", ImageView.class);
    target.databaseName = Utils.findRequiredViewAsType(source, R.id.database_name, "field 'databaseName'", TextView.class);
    target.databaseDescription = Utils.findRequiredViewAsType(source, R.id.database_description, "field 'databaseDescription'", TextView.class);
    target.menuExpandIcon = Utils.findRequiredViewAsType(source, R.id.menu_expand_icon, "field 'menuExpandIcon'", ImageView.class);
    target.wrapper = Utils.findRequiredView(source,  R.id.wrapper, "field 'wrapper'");
    target.menuWrapper = Utils.findRequiredView(source,  R.id.menu_wrapper, "field 'menuWrapper'");
    target.moduliWrapper = Utils.findRequiredView(source,  R.id.moduli_wrapper, "field 'moduliWrapper'");
    target.moduliList = Utils.findRequiredViewAsType(source, R.id.moduli_list, "field 'moduliList'", ListView.class);
    target.topButtonsWrapper = Utils.findRequiredView(source,  R.id.top_buttons_wrapper, "field 'topButtonsWrapper'");
    target.databaseLogoWrapper = Utils.findRequiredView(source,  R.id.database_logo_wrapper, "field 'databaseLogoWrapper'");
    target.databaseLogo = Utils.findRequiredViewAsType(source, R.id.database_logo, "field 'databaseLogo'", ImageView.class);
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersion'", TextView.class);
    target.bottomButtonsWrapper = Utils.findRequiredView(source,  R.id.bottom_buttons_wrapper, "field 'bottomButtonsWrapper'");

    // One local is reused for each clickable view. Each view is stored in the fragment's field,
    // kept in this binding's own field, and given a debouncing listener.
    View view;
    view = Utils.findRequiredView(source, R.id.sidebar_renew_button, "field 'renewButton' and method 'startRenew'");
    target.renewButton = view;
    renewButtonView = view;
    // The debouncing listener drops clicks that arrive before the main thread re-enables it after
    // the previous click, so a quick double tap calls startRenew once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startRenew();
      }
    });
    target.renewButtonText = Utils.findRequiredViewAsType(source, R.id.sidebar_renew_button_text, "field 'renewButtonText'", TextView.class);

    view = Utils.findRequiredView(source, R.id.sidebar_upgrade_cloud_button, "field 'upgradeCloudButton' and method 'startUpgradeCloud'");
    target.upgradeCloudButton = view;
    upgradeCloudButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startUpgradeCloud();
      }
    });

    view = Utils.findRequiredView(source, R.id.sidebar_purchase_unlock_button, "field 'purchaseUnlockButton' and method 'startPurchaseUnlock'");
    target.purchaseUnlockButton = view;
    purchaseUnlockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startPurchaseUnlock();
      }
    });

    view = Utils.findRequiredView(source, R.id.settings_button, "field 'settingsButton' and method 'openSettings'");
    target.settingsButton = view;
    settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });

    view = Utils.findRequiredView(source, R.id.addons_button, "field 'addonsButton' and method 'openAddons'");
    target.addonsButton = view;
    addonsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAddons();
      }
    });

    // The dividers have no click method, so they need no field in this binding.
    target.addonsButtonDivider = Utils.findRequiredView(source,  R.id.addons_button_divider, "field 'addonsButtonDivider'");

    view = Utils.findRequiredView(source, R.id.reports_button, "field 'reportsButton' and method 'openReports'");
    target.reportsButton = view;
    reportsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openReports();
      }
    });

    target.reportsButtonDivider = Utils.findRequiredView(source,  R.id.reports_button_divider, "field 'reportsButtonDivider'");

    // Resources
    final Context context = source.getContext();
    // The color and the integer are read through the source view's context, so they follow that
    // context's theme and resource qualifiers.
    final Resources res = context.getResources();
    target.accentColor = ContextCompat.getColor(context, R.color.accent);
    target.animationDuration = res.getInteger(R.integer.overlay_fade_duration);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared first, so a second call reaches the
    // null check and throws instead of running the clearing again.
    SidebarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the fragment's hold on the view hierarchy. accentColor and
    // animationDuration are not reset.
    target.databaseButtonWrapper = null;
    target.databaseButton = null;
    target.databaseIcon = null;
    target.databaseName = null;
    target.databaseDescription = null;
    target.menuExpandIcon = null;
    target.wrapper = null;
    target.menuWrapper = null;
    target.moduliWrapper = null;
    target.moduliList = null;
    target.topButtonsWrapper = null;
    target.databaseLogoWrapper = null;
    target.databaseLogo = null;
    target.appVersion = null;
    target.bottomButtonsWrapper = null;
    target.renewButton = null;
    target.renewButtonText = null;
    target.upgradeCloudButton = null;
    target.purchaseUnlockButton = null;
    target.settingsButton = null;
    target.addonsButton = null;
    target.addonsButtonDivider = null;
    target.reportsButton = null;
    target.reportsButtonDivider = null;

    // The anonymous listeners capture target, so while they stay attached the views keep the
    // fragment reachable. Removing them here breaks that link.
    renewButtonView.setOnClickListener(null);
    renewButtonView = null;
    upgradeCloudButtonView.setOnClickListener(null);
    upgradeCloudButtonView = null;
    purchaseUnlockButtonView.setOnClickListener(null);
    purchaseUnlockButtonView = null;
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
    addonsButtonView.setOnClickListener(null);
    addonsButtonView = null;
    reportsButtonView.setOnClickListener(null);
    reportsButtonView = null;
  }
}
