/*
 * Shows the sidebar's menu panel: entries for the cloud and local database lists, details of the
 * current database, the signed-in user with a login/logout button, and support, marketplace,
 * download and rating links. onCreateView binds the views and decides once, from configuration
 * resources and Play Services availability, which links appear. The login and database parts are
 * refreshed in onStart and again on each login, databases-updated or current-database event. Those
 * events arrive from EventBus on the main thread while the fragment is registered, between onStart
 * and onStop. Navigation inside the sidebar goes through the parent SidebarFragment's
 * loadMenuFragment. Login runs LoginActivity for a result, and onActivityResult may then open
 * database selection.
 */
package info.done.nios4.home.sidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import hotchemi.android.rate.AppRate;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.home.DatabaseSelectionActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.support.SupportMailTo;
import info.done.nios4.support.SupportRequest;
import info.done.nios4.utils.locale.LocaleUtils;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.nios4.welcome.LoginActivity;
import info.done.nios4.welcome.database.CreateDatabaseSettaggiUtentiActivity;
import info.done.nios4.welcome.database.CreateDatabaseSettaggiUtentiFragment;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SidebarMenuFragment extends Fragment {
  /**
   * onActivityResult matches this request code to pick out the login result; results with any
   * other code are passed to super.
   */
  private static final int REQUEST_LOGIN_SIDEBAR_MENU = 38470;

  @BindView(R.id.databases_cloud) View databasesCloud;
  @BindView(R.id.databases_local) View databasesLocal;
  @BindView(R.id.databases_divider) View databasesDivider;

  @BindView(R.id.current_db_info_wrapper) View currentDbInfoWrapper;
  @BindView(R.id.current_db_info_name) TextView currentDbInfoName;
  @BindView(R.id.current_db_info_seed) TextView currentDbInfoSeed;

  @BindView(R.id.username) TextView username;
  @BindView(R.id.button_login_logout_text) TextView buttonLoginLogoutText;

  @BindView(R.id.app_rate_link_wrapper) View appRateLinkWrapper;
  @BindView(R.id.app_version_label) TextView appVersionLabel;
  @BindView(R.id.app_version) TextView appVersion;

  @BindView(R.id.supporto_contact) View supportoContact;

  @BindView(R.id.aggiungi_utenti_wrapper) View aggiungiUtentiWrapper;
  @BindView(R.id.supporto_customize) View supportoCustomize;
  @BindView(R.id.supporto_customize_divider) View supportoCustomizeDivider;
  @BindView(R.id.supporto_changes) View supportoChanges;
  @BindView(R.id.supporto_changes_divider) View supportoChangesDivider;
  @BindView(R.id.supporto_video) View supportoVideo;
  @BindView(R.id.supporto_video_divider) View supportoVideoDivider;

  @BindView(R.id.supporto_wrapper) View supportoWrapper;

  @BindView(R.id.marketplace_wrapper) View marketplaceWrapper;
  @BindView(R.id.download_platforms_wrapper) View downloadPlatformsWrapper;

  /**
   * Set by ButterKnife.bind and released in onDestroyView, so the bound fields are valid only
   * between onCreateView and onDestroyView.
   */
  private Unbinder unbinder;

  public static SidebarMenuFragment newInstance() {
    return new SidebarMenuFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sidebar_menu, container, false);
    unbinder = ButterKnife.bind(this, view);

    final Context context = inflater.getContext();
    // The seed is null when there is no current database or its seed is blank. Here it only
    // decides whether the marketplace link is shown.
    final String seed = getCurrentDatabaseSeed(context);
    // Test if Google Play Services are available
    int playServicesAvailableResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext());
    // Only SERVICE_MISSING counts as unavailable. Other non-success results, such as an outdated
    // or disabled service, still show the rate link.
    final boolean playServicesAvailable = playServicesAvailableResult != ConnectionResult.SERVICE_MISSING;

    // These visibilities are set before the white-label/easy-version check below, and that check
    // can hide the marketplace again whatever the seed is.
    ViewUtils.setVisibility(marketplaceWrapper, seed != null);
    ViewUtils.setVisibility(appRateLinkWrapper, playServicesAvailable && !getResources().getBoolean(R.bool.config_white_label));
    // Nascondere pulsante Personalizza in versione facile oppure etichettato
    if (getResources().getBoolean(R.bool.config_white_label) || getResources().getBoolean(R.bool.config_easy_version)) {
      supportoCustomizeDivider.setVisibility(View.GONE);
      supportoCustomize.setVisibility(View.GONE);
      supportoChangesDivider.setVisibility(View.GONE);
      supportoChanges.setVisibility(View.GONE);
      supportoVideoDivider.setVisibility(View.GONE);
      supportoVideo.setVisibility(View.GONE);
      marketplaceWrapper.setVisibility(View.GONE);
      downloadPlatformsWrapper.setVisibility(View.GONE);
    }

    // The contact action is chosen in this order: the support request flow if it is configured,
    // otherwise a mail link when the email string is not blank.
    boolean supportRequest = getResources().getBoolean(R.bool.config_use_support_request);
    String supportEmail = getString(R.string.config_support_email);

    if (supportRequest) {
      supportoContact.setOnClickListener(v -> SupportRequest.register(context));
    } else if (StringUtils.isNotBlank(supportEmail)) {
      supportoContact.setOnClickListener(v -> SupportMailTo.open(context, supportEmail));
    } else {
      // EMAIL NON SETTATA! Nascondiamo tutto
      supportoWrapper.setVisibility(View.GONE);
    }

    // App Version
    appVersionLabel.setText(getString(R.string.SIDEBAR_VERSION_s, ""));
    // The label is formatted with an empty argument in place of the version, and the version
    // string goes in its own view.
    appVersion.setText(App.getAppVersionString(context));

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Events posted while the fragment is stopped are not received. The refreshLogin call right
    // after registering catches up on any change made in the meantime.
    EventBus.getDefault().register(this);

    refreshLogin();
  }

  @OnClick(R.id.databases_cloud)
  void databasesCloud() {
    final Fragment fragment = this.getParentFragment();
    // When there is no parent, or the parent is not a SidebarFragment, the click does nothing.
    if (fragment instanceof SidebarFragment) {
      ((SidebarFragment) fragment).loadMenuFragment(SidebarDatabasesFragment.newInstanceForCloud());
    }
  }

  @OnClick(R.id.databases_local)
  void databasesLocal() {
    final Fragment fragment = this.getParentFragment();
    if (fragment instanceof SidebarFragment) {
      ((SidebarFragment) fragment).loadMenuFragment(SidebarDatabasesFragment.newInstanceForLocal());
    }
  }

  @OnClick(R.id.aggiungi_utenti)
  void aggiungiUtenti() {
    startActivity(new Intent(getContext(), CreateDatabaseSettaggiUtentiActivity.class).putExtra("pulsante", true));
  }

  @OnClick(R.id.supporto_customize)
  void customize() {
    final Fragment fragment = this.getParentFragment();
    if (fragment instanceof SidebarFragment) {
      ((SidebarFragment) fragment).loadMenuFragment(SidebarCustomizeFragment.newInstance());
    }
  }

  @OnClick(R.id.supporto_changes)
  void support() {
    final Fragment fragment = this.getParentFragment();
    if (fragment instanceof SidebarFragment) {
      ((SidebarFragment) fragment).loadMenuFragment(SidebarSupportFragment.newInstance());
    }
  }

  @OnClick(R.id.supporto_video)
  void video() {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.config_video_url))));
  }

  @OnClick(R.id.marketplace)
  void marketplace() {
    // The seed is read again at click time rather than reused from onCreateView, so the URL
    // reflects the database that is current when the link is clicked. config_marketplace_url is a
    // format string that takes the seed.
    Uri.Builder uriBuilder = Uri.parse(getString(R.string.config_marketplace_url, getCurrentDatabaseSeed(requireContext())))
        .buildUpon();
    // Currency
    uriBuilder.appendQueryParameter("currency", LocaleUtils.getFirstLocaleCurrencyCode());
    // Start marketplace activity
    startActivity(new Intent(Intent.ACTION_VIEW, uriBuilder.build()));
  }

  @OnClick(R.id.download_platforms)
  void download() {
    // The download URL is a format string filled with the config_system string.
    String url = getString(R.string.config_download_url, getString(R.string.config_system));
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  @OnClick(R.id.app_rate_link)
  void appRateLink() {
    // If starting the store intent throws, for example when no activity can handle it, the
    // library's own rating dialog is shown instead.
    try {
      startActivity(AppRate.with(requireContext()).getAppstoreIntent());
    } catch (Exception e) {
      AppRate.with(requireContext()).showRateDialog(getActivity());
    }
  }

  private void refreshLogin() {
    // Event callbacks can arrive while the fragment is not attached. requireContext would throw
    // then, so the method returns early.
    if (!isAdded()) {
      return;
    }

    User user = UserLoginManager.getUser(requireContext());
    boolean isUserLogged = user != null;

    // When no user is logged in, the username is emptied and hidden and the button reads LOGIN.
    // refreshDatabases runs afterwards because the cloud entry also depends on the login state.
    username.setText(isUserLogged ? user.email : "");
    username.setVisibility(isUserLogged ? View.VISIBLE : View.GONE);
    buttonLoginLogoutText.setText(isUserLogged ? R.string.LOGOUT : R.string.LOGIN);

    refreshDatabases();
  }

  private void refreshDatabases() {
    if (!isAdded()) {
      return;
    }

    Context context = requireContext();
    User user = UserLoginManager.getUser(context);
    boolean isUserLogged = user != null;

    // The cloud entry shows only for a logged-in user. When config_enable_local_dbs is true, the
    // local entry's visibility is not changed here, so it keeps whatever the layout or an earlier
    // call set.
    ViewUtils.setVisibility(databasesCloud, isUserLogged);
    // Without local databases enabled, show the local entry only if some exist
    if (!getResources().getBoolean(R.bool.config_enable_local_dbs)) {
      Map<String, Database> localDbsList = DatabaseManager.getDatabasesLocal(context);
      ViewUtils.setVisibility(databasesLocal, !localDbsList.isEmpty());
    }
    // The divider reads back the two visibilities just set above, so it must come after them. It
    // shows only when both entries are visible.
    ViewUtils.setVisibility(databasesDivider, databasesCloud.getVisibility() == View.VISIBLE && databasesLocal.getVisibility() == View.VISIBLE);
    ViewUtils.setVisibility(aggiungiUtentiWrapper, CreateDatabaseSettaggiUtentiFragment.canAddUser(context));

    // Update current db info
    Database currentDatabase = DatabaseManager.getCurrentDatabase(context);
    if (currentDatabase != null) {
      // A local database shows no name, only its seed. Example: a cloud database named Shop with
      // seed abc gives the name Shop and the seed text " - abc". A local one with seed abc gives
      // an empty name and the seed text "abc".
      String name = currentDatabase.local ? null : currentDatabase.name;
      String seed = currentDatabase.getSeed(context);
      boolean bothAreNotBlank = (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(seed));

      currentDbInfoName.setText(name);
      currentDbInfoSeed.setText(String.format("%s%s", bothAreNotBlank ? " - " : "", seed));
      // The wrapper is hidden when both the name and the seed are blank. In the easy version the
      // seed line is hidden even when the wrapper shows.
      ViewUtils.setVisibility(currentDbInfoWrapper, (StringUtils.isNotBlank(name) || StringUtils.isNotBlank(seed)));
      ViewUtils.setVisibility(currentDbInfoSeed, !getResources().getBoolean(R.bool.config_easy_version));

    } else {
      ViewUtils.setVisibility(currentDbInfoWrapper, false);
    }
  }

  @OnClick(R.id.button_login_logout)
  void loginLogout() {
    // The action follows the stored login state at the moment of the click, not the label that
    // refreshLogin last set.
    if (UserLoginManager.isLogged(getActivity())) {
      logout();
    } else {
      login();
    }
  }

  protected void login() {
    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
    startActivityForResult(loginIntent, REQUEST_LOGIN_SIDEBAR_MENU);
  }

  protected void logout() {
    // When SidebarFragment's static silentLoginNotLogged is set, logout is offered in a menu
    // dialog next to a password re-entry item. Otherwise the confirmation dialog opens directly.
    if (SidebarFragment.silentLoginNotLogged) {
      NiosMenu menu = NiosMenu.create();
      // The re-entry item is added only when a fragment manager exists to show the password dialog
      // on; the logout item is added in every case.
      FragmentManager fragmentManager = this.getFragmentManager();
      // Silent login failed: offer to re-enter the password
      if (fragmentManager != null) {
        menu.addItem(new NiosMenuItem()
            .icon(R.drawable.refresh)
            .label(getString(R.string.PASSWORD_RE_ENTER))
            .click((item, view) -> {
              PasswordEnterDialogFragment reinsertPasswordFragment = PasswordEnterDialogFragment.newInstance();
              reinsertPasswordFragment.show(fragmentManager, null);
            }));
      }
      menu.addItem(new NiosMenuItem()
          .icon(R.drawable.power_button)
          .label(getString(R.string.LOGOUT))
          .click((item, view) -> logoutConfirm()));
      menu.showAsDialog(getChildFragmentManager());
    } else {
      logoutConfirm();
    }
  }

  protected void logoutConfirm() {
    // requireActivity throws if the fragment is detached. The activity is captured here for use by
    // the YES handler.
    final FragmentActivity activity = this.requireActivity();

    final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
    // Settiamo titolo, messaggio e pulsanti...
    alert.setTitle(R.string.LOGOUT_TTL);
    alert.setMessage(R.string.LOGOUT_MSG);
    alert.setPositiveButton(R.string.YES, (dialog, whichButton) -> {
      // After logout, the current database is reset through setCurrentDatabaseLastUsedOrAny. NO
      // has no handler and only closes the dialog.
      UserLoginManager.logout(activity);
      DatabaseManager.setCurrentDatabaseLastUsedOrAny(activity);
    });
    alert.setNegativeButton(R.string.NO, null);
    // ...e Mostriamo l'avviso!
    alert.show();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void OnUserLoginChanged(UserLoginManager.UserLoginChanged event) {
    refreshLogin();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void OnDatabasesUpdated(DatabaseManager.DatabasesUpdated event) {
    refreshDatabases();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void OnCurrentDatabaseChanged(DatabaseManager.CurrentDatabaseChanged event) {
    refreshDatabases();
  }

  /**
   * A blank seed is returned as null, so callers only have to test for null.
   */
  private static String getCurrentDatabaseSeed(Context context) {
    Database currentDatabase = DatabaseManager.getCurrentDatabase(context);
    if (currentDatabase != null) {
      String seed = currentDatabase.getSeed(context);
      if (StringUtils.isNotBlank(seed)) {
        return seed;
      }
    }
    return null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The database selection opens only when the login returned RESULT_OK, a user is logged in
    // afterwards, and the filtered cloud database list is not empty. A cancelled login does
    // nothing.
    if (requestCode == REQUEST_LOGIN_SIDEBAR_MENU) {
      if (resultCode == Activity.RESULT_OK) {
        FragmentActivity activity = getActivity();
        if (activity != null && UserLoginManager.isLogged(activity)) {
          // Se ci sono database cloud, aprire la selezione dei database.
          if (DatabaseManager.getDatabasesCloudWithFilter(activity).size() > 0) {
            activity.startActivity(new Intent(activity, DatabaseSelectionActivity.class));
          }
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onStop() {
    // This pairs with the registration in onStart. EventBus throws if a subscriber registers
    // twice, so each register must be matched by an unregister.
    EventBus.getDefault().unregister(this);

    super.onStop();
  }

  @Override
  public void onDestroyView() {
    // Clears the bound view fields when the view is destroyed. The fragment itself can outlive its
    // view and get a new one from onCreateView.
    unbinder.unbind();
    super.onDestroyView();
  }
}
