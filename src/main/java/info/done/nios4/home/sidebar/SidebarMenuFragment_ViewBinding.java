/*
 * Connects a SidebarMenuFragment to the views of its inflated layout. The constructor looks up
 * each view by id, stores it in the fragment's fields, and attaches click listeners that call the
 * matching fragment methods. unbind undoes this. The ten view fields here keep only the clickable
 * views, so their listeners can be removed later. The constructor needs a hierarchy that contains
 * every id it asks for, and unbind works once per binding.
 */
package info.done.nios4.home.sidebar;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class SidebarMenuFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which treats a null here as a second call and
   * throws.
   */
  private SidebarMenuFragment target;

  /**
   * Clickable views are kept apart from the fragment's fields because unbind clears those fields
   * first. Several of them, such as the one for R.id.aggiungi_utenti, have no fragment field at
   * all.
   */
  private View viewDatabasesCloud;

  private View viewDatabasesLocal;

  private View viewCustomize;

  private View viewSupport;

  private View viewVideo;

  private View viewAggiungiUtenti;

  private View viewMarketplace;

  private View viewDownloadPlatforms;

  private View viewAppRateLink;

  private View viewLoginLogout;

  public SidebarMenuFragment_ViewBinding(final SidebarMenuFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the quoted field and method, when the
    // id is missing from source. So a layout lacking this view fails at bind time instead of
    // leaving a null field. The same view serves as both the field and the click target.
    view = Utils.findRequiredView(source, R.id.databases_cloud, "field 'databasesCloud' and method 'databasesCloud'");
    target.databasesCloud = view;
    viewDatabasesCloud = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap
    // reaches databasesCloud only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The listener captures the constructor's final target parameter, not the field. Nulling
        // this.target in unbind therefore does not stop it; only removing the listener does.
        target.databasesCloud();
      }
    });
    view = Utils.findRequiredView(source, R.id.databases_local, "field 'databasesLocal' and method 'databasesLocal'");
    target.databasesLocal = view;
    viewDatabasesLocal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.databasesLocal();
      }
    });
    // Dividers and wrappers get no listener, so they are only assigned to the fragment and not
    // kept in this class.
    target.databasesDivider = Utils.findRequiredView(source, R.id.databases_divider, "field 'databasesDivider'");
    target.aggiungiUtentiWrapper = Utils.findRequiredView(source, R.id.aggiungi_utenti_wrapper, "field 'aggiungiUtentiWrapper'");
    target.supportoWrapper = Utils.findRequiredView(source, R.id.supporto_wrapper, "field 'supportoWrapper'");
    target.supportoContact = Utils.findRequiredView(source, R.id.contact_us, "field 'supportoContact'");
    target.supportoCustomizeDivider = Utils.findRequiredView(source, R.id.customize_divider, "field 'supportoCustomizeDivider'");
    view = Utils.findRequiredView(source, R.id.customize, "field 'supportoCustomize' and method 'customize'");
    target.supportoCustomize = view;
    viewCustomize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.customize();
      }
    });
    target.supportoChangesDivider = Utils.findRequiredView(source, R.id.support_divider, "field 'supportoChangesDivider'");
    view = Utils.findRequiredView(source, R.id.support, "field 'supportoChanges' and method 'support'");
    target.supportoChanges = view;
    viewSupport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.support();
      }
    });
    target.supportoVideoDivider = Utils.findRequiredView(source, R.id.video_divider, "field 'supportoVideoDivider'");
    view = Utils.findRequiredView(source, R.id.video, "field 'supportoVideo' and method 'video'");
    target.supportoVideo = view;
    viewVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.video();
      }
    });
    target.marketplaceWrapper = Utils.findRequiredView(source, R.id.marketplace_wrapper, "field 'marketplaceWrapper'");
    target.downloadPlatformsWrapper = Utils.findRequiredView(source, R.id.download_platforms_wrapper, "field 'downloadPlatformsWrapper'");
    target.appRateLinkWrapper = Utils.findRequiredView(source, R.id.app_rate_link_wrapper, "field 'appRateLinkWrapper'");
    // findRequiredViewAsType also casts the found view to TextView and fails with a message naming
    // the field if the view is of another type.
    target.appVersionLabel = Utils.findRequiredViewAsType(source, R.id.app_version_label, "field 'appVersionLabel'", TextView.class);
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersion'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.currentDbInfoWrapper = Utils.findRequiredView(source, R.id.current_db_info_wrapper, "field 'currentDbInfoWrapper'");
    target.currentDbInfoName = Utils.findRequiredViewAsType(source, R.id.current_db_info_name, "field 'currentDbInfoName'", TextView.class);
    target.currentDbInfoSeed = Utils.findRequiredViewAsType(source, R.id.current_db_info_seed, "field 'currentDbInfoSeed'", TextView.class);
    target.buttonLoginLogoutText = Utils.findRequiredViewAsType(source, R.id.login_logout_text, "field 'buttonLoginLogoutText'", TextView.class);
    // From here on, views have a click method but no fragment field. This class's view fields are
    // the only reference kept to them.
    view = Utils.findRequiredView(source, R.id.aggiungi_utenti, "method 'aggiungiUtenti'");
    viewAggiungiUtenti = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.aggiungiUtenti();
      }
    });
    view = Utils.findRequiredView(source, R.id.marketplace, "method 'marketplace'");
    viewMarketplace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.marketplace();
      }
    });
    view = Utils.findRequiredView(source, R.id.download_platforms, "method 'download'");
    viewDownloadPlatforms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.download();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_rate_link, "method 'appRateLink'");
    viewAppRateLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.appRateLink();
      }
    });
    // The clickable login_logout view is distinct from the login_logout_text label bound above to
    // buttonLoginLogoutText.
    view = Utils.findRequiredView(source, R.id.login_logout, "method 'loginLogout'");
    viewLoginLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginLogout();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets this.target be nulled before the work below, so a repeated call trips
    // the guard while the fragment's fields are still cleared through the copy.
    SidebarMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's references lets the destroyed view hierarchy be released while the
    // fragment instance lives on.
    target.databasesCloud = null;
    target.databasesLocal = null;
    target.databasesDivider = null;
    target.aggiungiUtentiWrapper = null;
    target.supportoWrapper = null;
    target.supportoContact = null;
    target.supportoCustomizeDivider = null;
    target.supportoCustomize = null;
    target.supportoChangesDivider = null;
    target.supportoChanges = null;
    target.supportoVideoDivider = null;
    target.supportoVideo = null;
    target.marketplaceWrapper = null;
    target.downloadPlatformsWrapper = null;
    target.appRateLinkWrapper = null;
    target.appVersionLabel = null;
    target.appVersion = null;
    target.username = null;
    target.currentDbInfoWrapper = null;
    target.currentDbInfoName = null;
    target.currentDbInfoSeed = null;
    target.buttonLoginLogoutText = null;

    // Each listener holds the fragment through its captured parameter, so it is removed before the
    // view reference is dropped. This requires the constructor to have completed; otherwise these
    // fields are null.
    viewDatabasesCloud.setOnClickListener(null);
    viewDatabasesCloud = null;
    viewDatabasesLocal.setOnClickListener(null);
    viewDatabasesLocal = null;
    viewCustomize.setOnClickListener(null);
    viewCustomize = null;
    viewSupport.setOnClickListener(null);
    viewSupport = null;
    viewVideo.setOnClickListener(null);
    viewVideo = null;
    viewAggiungiUtenti.setOnClickListener(null);
    viewAggiungiUtenti = null;
    viewMarketplace.setOnClickListener(null);
    viewMarketplace = null;
    viewDownloadPlatforms.setOnClickListener(null);
    viewDownloadPlatforms = null;
    viewAppRateLink.setOnClickListener(null);
    viewAppRateLink = null;
    viewLoginLogout.setOnClickListener(null);
    viewLoginLogout = null;
  }
}
