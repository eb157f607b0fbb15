/*
 * Hosts the main screen: a drawer layout with a left sidebar fragment, a right reminders panel
 * built on demand, a toolbar and a content area whose fragment follows the current database and
 * module. onCreate may hand off to a welcome activity and stop early; otherwise it picks a
 * database, runs startup scripts and may show a purchase, banner or rating prompt. Between onStart
 * and onStop the activity is registered on the EventBus, and its subscribers react to login,
 * database, module, sync, package and migration events by swapping fragments, syncing, showing
 * dialogs or starting purchases. Static flags gate the tutorial and add-users launches across
 * instances, and two fields survive recreation through Icepick.
 */
package info.done.nios4.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorenzostanco.utils.Request;
import com.lorenzostanco.utils.ToastQueue;

import hotchemi.android.rate.AppRate;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.AboutActivity;
import info.done.nios4.Ads;
import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.addons.AddonsActivity;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.export.ExportSynconeDatabase;
import info.done.nios4.funnell.Funnell;
import info.done.nios4.funnell.FunnellWebViewActivity;
import info.done.nios4.home.sidebar.SidebarFragment;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterStat;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.moduli.ModuloDashboardFragment;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.pn.CommercialMessage;
import info.done.nios4.purchase.PurchaseCloudActivity;
import info.done.nios4.purchase.PurchaseCloudUsersActivity;
import info.done.nios4.purchase.PurchaseUnlock;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.reminders.ReminderNotificationEvent;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.reminders.RemindersListFragment;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.support.SupportMailTo;
import info.done.nios4.support.SupportRequest;
import info.done.nios4.support.SupportSendDatabase;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.nios4.utils.ui.DrawablesPresets;
import info.done.nios4.utils.ui.FileBrowseUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.nios4.video.VideoInApp;
import info.done.nios4.video.VideoInAppEvent;
import info.done.nios4.video.VideoInAppLauncher;
import info.done.nios4.welcome.LoginActivity;
import info.done.nios4.welcome.WelcomeActivity;
import info.done.nios4.welcome.database.CreateDatabaseTransparentActivity;
import info.done.nios4.welcome.easy.WelcomeEasyActivity;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeAutoSync;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeException;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeMigrateCloudToLocal;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeTranslations;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Its getProgressOverlay, getOwnFragmentManager and getActivity overrides hand out this activity's
 * overlay, its support fragment manager and the activity itself.
 */
public class HomeActivity extends BaseSyncActivity implements DrawerLayout.DrawerListener, ScriptLibrary.Program.Implementation {

	/**
	 * Created in onCreate only after the welcome check, so it stays null when the activity
	 * finished early; onSaveInstanceState and onDestroy check it for null for that case.
	 */
	private ProgressOverlayUtil progressOverlay;

	@BindView(R.id.drawer)
	DrawerLayout drawer;

	@BindView(R.id.body)
	ViewGroup body;

	@BindView(R.id.title)
	TextView title;

	@BindView(R.id.reminders_icon)
	View remindersIcon;

	@BindView(R.id.new_insertion_icon)
	View newInsertionIcon;

	@BindView(R.id.sync_icon)
	View syncIcon;

	/**
	 * Distance the body slides in setBodyOffscreen when a drawer is fully open.
	 */
	@BindDimen(R.dimen.drawer_size)
	float drawerSize;

	/**
	 * Base duration for the sync icon; one full turn takes three of these.
	 */
	@BindInt(R.integer.animation_duration)
	int animationDuration;

	@BindView(R.id.test_icon)
	View testIcon;

	/**
	 * EventBus request to open or close the left sidebar; when opening, showDatabases decides
	 * whether the sidebar menu ends up opened or closed. onStart posts one with both flags true
	 * when no database is current.
	 */
	public static class ToggleSidebarRequest {
		protected boolean open;
		protected boolean showDatabases;

		public ToggleSidebarRequest(boolean open) {
			this(open, false);
		}

		public ToggleSidebarRequest(boolean open, boolean showDatabases) {
			this.open = open;
			this.showDatabases = showDatabases;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the picked package Uri and the handled push ids before anything reads them;
		// elaboraNotificaPush below relies on the set to skip messages already handled.
		Icepick.restoreInstanceState(this, savedInstanceState);

		setContentView(R.layout.activity_home);
		ButterKnife.bind(this);

		if (testIcon != null) {
			ViewUtils.setVisibility(testIcon, false);
			testIcon.setOnClickListener(this::test);
		}

		// Must run before the drawer and overlay setup: with no seed-filtered database and nobody
		// logged in, it starts a welcome activity and finishes this one, and the method returns at
		// once.
		boolean welcomeScreenLaunched = checkAndLaunchWelcomeScreen();

		if (welcomeScreenLaunched) {
			return;     // termina di costruirsi ma non far nulla: tanto e' destinato a morire con l'avvento della WelcomeActivity
		}

		// With zero elevation and no scrim the body is never covered; instead onDrawerSlide moves
		// the body sideways as a drawer opens.
		drawer.setDrawerElevation(0);
		drawer.setScrimColor(Color.TRANSPARENT); // remove the shadow
		drawer.addDrawerListener(this);

		// Only on a fresh start, so a recreated activity does not reopen the sidebar from the
		// launching intent again.
		if (savedInstanceState == null && getIntent().getBooleanExtra("sidebarOpen", false)) {
			openSidebar();
		}

		drawer.setFocusable(false);
		drawer.setFocusableInTouchMode(false);

		progressOverlay = new ProgressOverlayUtil(this, findViewById(R.id.progress_overlay));

		// Falls back to the last used database and makes it current; if there is still none, the
		// intent asked for selection and at least one filtered cloud database exists, the
		// selection screen opens.
		Database db = DatabaseManager.getCurrentDatabase(this);
		if (db == null) {
			db = DatabaseManager.getLastUsedDatabase(this);
			DatabaseManager.setCurrentDatabase(this, db);
			if (db == null && getIntent().getBooleanExtra("openDatabaseSelection", false) && DatabaseManager.getDatabasesCloudWithFilter(this).size() > 0) {
				startActivity(new Intent(this, DatabaseSelectionActivity.class));
			}
		}

		// After recreation the fragment manager restores the sidebar fragment itself, and
		// replacing it here would discard the restored one.
		if (savedInstanceState == null) { //auto-add side menu fragment
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.sidebar_left, SidebarFragment.newInstance());
			transaction.commit();
		}

		SidebarFragment.silentLogin(this, true);

		// Thanks to &&, elaboraNotificaPush runs only when the intent did not come from history; a
		// handled push suppresses every startup prompt below.
		boolean pushElaborata = (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) && elaboraNotificaPush(getIntent()); // skip push handling when launched from history

		// After recreation only the overlay's saved state is restored and no prompt appears;
		// otherwise at most one of purchase, Funnell banner or rating prompt runs, in that order
		// of priority.
		if (savedInstanceState != null && savedInstanceState.containsKey("progressOverlay")) {
			progressOverlay.restoreInstanceState(savedInstanceState.getBundle("progressOverlay"));
		}
		else if (!pushElaborata) {
			if (savedInstanceState == null && getIntent().getBooleanExtra("startPurchaseNewCloudDatabase", false)) {
				startPurchaseNewCloudDatabase(true);
			}
			else if (launchFunnellBannerIfNeeded()) {
				// do nothing
			}
			else {
				launchAppRatePopupIfNeeded();
			}
		}

		// Runs the scripts with code 27 for the current database; the callback answers true for
		// every script error, then App is given the database for its pn update.
		if (db != null) {
			Syncone syncone = db.syncone(this);
			ScriptUtils.runScripts(this, syncone, "**NIOS4", 27, new ScriptUtils.ScriptsRunnerCallback() {
				@Override
				public boolean onScriptErrorDismissWillContinue(Script script, String s, String s1) {
					return true;
				}
			});

			((App) getApplication()).pnUpdateCommercialTargetOnServer(db, syncone);
		}

		Ads.setupBanner(this);

		// Records the time so onStart sends another open stat only after a long absence.
		MasterStat.send(this, "open");
		lastMasterStatOpen = new Date();
	}

	/**
	 * Null until onCreate sends the first stat, so onStart skips the check for an activity that
	 * finished early; on the first onStart right after onCreate the gap is near zero and no second
	 * stat is sent.
	 */
	private Date lastMasterStatOpen = null;

	@Override
	public void setTitle(CharSequence title) {
		// Null or blank titles fall back to the app name; the text goes to the toolbar TextView,
		// not the window title.
		title = StringUtils.defaultIfBlank(title, getString(R.string.app_name));
		this.title.setText(title);
	}

	@Override
	public void setTitle(@StringRes int id) {
		CharSequence title = null;
		// Ids not above zero, such as 0, give the app name without a resource lookup.
		if (id > 0) {
			title = getString(id);
		}
		setTitle(StringUtils.defaultIfBlank(title, getString(R.string.app_name)));
	}

	/**
	 * Returns the content container's fragment only when it is a HomeFragment, else null; used to
	 * reach the current screen for module and video checks.
	 */
	private HomeFragment getCurrentHomeFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		if (fragment instanceof HomeFragment) {
			return (HomeFragment) fragment;
		}
		else {
			return null;
		}
	}

	private ModuloFragment getCurrentModuloFragment() {
		HomeFragment fragment = getCurrentHomeFragment();
		// Any HomeFragment that is not a ModuloFragment, or no fragment at all, gives null.
		if (fragment instanceof ModuloFragment) {
			return (ModuloFragment) fragment;
		}
		else {
			return null;
		}
	}

	@Override
	public ProgressOverlayUtil getProgressOverlay() {
		return progressOverlay;
	}

	@Override
	public FragmentManager getOwnFragmentManager() {
		return getSupportFragmentManager();
	}

	/**
	 * True between onResume and onPause; the login, database, error and migration handlers check
	 * it so no dialog or activity launch starts from the background.
	 */
	private boolean isActivityResumed = false;

	public boolean isActivityResumed() {
		return isActivityResumed;
	}

	/**
	 * Set only by launchAddUsersAndVideoAndTutorialIfNeeded once a database is current and cleared
	 * in onPause; the public check also requires the activity to be resumed.
	 */
	private boolean isActivityReadyForVideoInApp = false;

	public boolean isActivityReadyForVideoInApp() {
		return isActivityResumed() && isActivityReadyForVideoInApp;
	}

	/**
	 * If the normal auto-sync does not run, a silent run is tried with 120 as its argument.
	 */
	public void autoSyncIfNeeded() {
		if (! SynconeAutoSync.run(this)) {
			SynconeAutoSync.runSilent(this, 120);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registered here and unregistered in onStop, so subscribers fire only while started;
		// sticky module and Funnell events posted meanwhile are delivered on registration.
		EventBus.getDefault().register(this);

		refreshToolbarVisibility();

		Database db = DatabaseManager.getCurrentDatabase(this);
		if (db != null) {
			if (! db.local) {
				// Cloud databases only: the first sync is forced, later ones go through
				// autoSyncIfNeeded; local databases are never synced here.
				if (db.getLastSync(this) == null) { // first sync ever
					db.syncone(this).sync();
				}
				else {
					autoSyncIfNeeded();
				}
			}
		}
		else {
			// With no database the content shows the no-database screen, and the request posted
			// after registration is handled by this activity's own OnToggleSidebarRequest, opening
			// the sidebar with its database menu.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content, NoDatabaseSelectedFragment.newInstance());
			transaction.commit();
			EventBus.getDefault().post(new ToggleSidebarRequest(true, true));
		}

		if (lastMasterStatOpen != null) {
			Date now = new Date();
			// 1800000 ms is 30 × 60 × 1000. The timestamp is refreshed on every start, so the gap
			// runs from the previous start: starts at 10:00, 10:20 and 10:45 send no stat, since
			// each gap is under 30 minutes.
			if (now.getTime() - lastMasterStatOpen.getTime() > 1800000L) { // 30 minuti
				MasterStat.send(this, "open");
			}
			lastMasterStatOpen = now;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		isActivityResumed = true;

		// The body translation is set only from slide callbacks, so the full offset is reapplied
		// for an open drawer; the left one wins if both are open.
		if (drawer.isDrawerOpen(Gravity.LEFT) || drawer.isDrawerOpen(Gravity.RIGHT)) {
			setBodyOffscreen(drawer.isDrawerOpen(Gravity.LEFT) ? Gravity.LEFT : Gravity.RIGHT, 1);
		}

		// Runs 300 ms later on the main thread; by then onPause may have cleared
		// isActivityResumed, which launchTutorialIfNeeded checks.
		new Handler().postDelayed(this::launchAddUsersAndVideoAndTutorialIfNeeded, 300L);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to the live activity get the same push handling; the handled-id set
		// keeps one message from running twice.
		elaboraNotificaPush(intent);
	}

	@Override
	protected void onPause() {
		isActivityResumed = false;
		// Clearing the video flag forces the delayed launcher from the next onResume to set it
		// again before any in-app video.
		isActivityReadyForVideoInApp = false;
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Besides the Icepick fields, the overlay state is stored under progressOverlay, which
		// onCreate checks to restore it and skip the startup prompts.
		Icepick.saveInstanceState(this, outState);
		if (progressOverlay != null) {
			outState.putBundle("progressOverlay", progressOverlay.saveInstanceState());
		}
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Back does nothing while the progress overlay is visible. Otherwise it closes an open right
	 * drawer; with the left drawer open the sidebar may consume it, else the default back action
	 * runs; with no drawer open the module fragment may consume it, else the left sidebar opens.
	 */
	@Override
	public void onBackPressed() {
		if (! progressOverlay.isVisible()) {
			if (isSidebarOpen(Gravity.RIGHT)) {
				closeSidebar(Gravity.RIGHT);
			}
			else if (isSidebarOpen(Gravity.LEFT)) {
				SidebarFragment sidebar = getSidebarFragment();
				if (sidebar != null && sidebar.onBackPressed()) {
					return;
				}

				super.onBackPressed();
			}
			else {
				ModuloFragment moduloFragment = getCurrentModuloFragment();
				if (moduloFragment != null && moduloFragment.onBackPressed()) {
					return;
				}

				openSidebar(Gravity.LEFT);
			}
		}
	}

	/**
	 * Distinct request codes routing onActivityResult; the two package codes share one branch
	 * there.
	 */
	private static final int REQUEST_PACKAGE_FILE_BROWSE = 3830;
	private static final int REQUEST_MYNIOS_PACKAGE = 3840;
	public static final int REQUEST_DETTAGLIO = 9183;
	private static final int REQUEST_PURCHASE_CLOUD = 7621;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_PACKAGE_FILE_BROWSE || requestCode == REQUEST_MYNIOS_PACKAGE) {

			// Cleared on every package result, cancel included, so the error handler below does
			// not act on a file from an earlier pick.
			this.packageFileBrowsed = null;     // reset

			if (resultCode == Activity.RESULT_OK && data != null) {
				this.packageFileBrowsed = data.getData();
				final int requestCodeFinal = requestCode;

				// Loading is posted to the main loop. File picks are read as a stream through
				// FileBrowseUtils, MyNios results are passed to loadPackage as the Uri string;
				// both use true as the second argument, the error handler retries with false.
				new Handler().post(() -> {
					Syncone syncone = DatabaseManager.getCurrentSyncone(this);
					if (syncone != null) {
						if (requestCodeFinal == REQUEST_PACKAGE_FILE_BROWSE) {
							FileBrowseUtils.browseResult(this, packageFileBrowsed, new FileBrowseUtils.ResultCallback() {
								@Override
								public void onFileInput(FileInputStream stream) {
									syncone.loadPackage(stream, true);
								}
							});
						}
						else {
							syncone.loadPackage(packageFileBrowsed.toString(), true);
						}
					}
				});
			}

		}
		else if (requestCode == REQUEST_DETTAGLIO) {
			// DettaglioActivity may return a table name to open on close; the sidebar then selects
			// that module.
			if (data != null) {
				String tablename = data.getStringExtra(DettaglioActivity.APRI_SEZIONE_ON_CLOSE_DATA_KEY);
				if (StringUtils.isNotBlank(tablename)) {
					SidebarFragment fragmentSidebar = getSidebarFragment();
					if (fragmentSidebar != null) {
						fragmentSidebar.selectModulo(tablename, false, 0);
					}
				}
			}
		}
		else if (requestCode == REQUEST_PURCHASE_CLOUD) {
			// Undoes the orientation lock set by startPurchase.
			ActivityUtils.unlockOrientation(this);
		}
		else if (PurchaseUtils.onPurchaseUnlockOriginActivityResult(this, requestCode)) {
			SidebarFragment fragmentSidebar = getSidebarFragment();
			if (fragmentSidebar != null) {
				fragmentSidebar.refreshPurchaseUnlockButtonVisibility();
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (progressOverlay != null) {
			progressOverlay.unbind();
		}
		// Stops the sync icon timer so its task no longer posts to the view.
		syncIconAnimationClear();
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnUserLoginChanged(UserLoginManager.UserLoginChanged event) {
		// Only while resumed; this may finish the activity in favour of the welcome screen.
		if (isActivityResumed) {
			checkAndLaunchWelcomeScreen();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnDatabasesUpdated(DatabaseManager.DatabasesUpdated event) {
		// Skipped when the welcome screen takes over. With no seed-filtered database and a
		// required default cloud, a cloud purchase starts once per instance through
		// cloudDatabasePurchaseStarted; otherwise, when asked to notify and the current cloud is
		// expired, a synthetic 420 error drives the same dialog as a failed sync.
		if (isActivityResumed && ! checkAndLaunchWelcomeScreen()) {
			Map<String, Database> seedDatabases = DatabaseManager.getDatabasesWithSeedFilter(this);
			if (seedDatabases.isEmpty()) {
				if (isDefaultCloudDatabaseRequired() && ! cloudDatabasePurchaseStarted) {
					startPurchaseNewCloudDatabase(true);
				}
			}
			else if (event.notifyExpiredDatabases) {
				Database currentDatabase = DatabaseManager.getCurrentDatabase(this);
				if (currentDatabase != null && currentDatabase.isCloudScaduto()) {
					onSynconeEvent(new SynconeEvents.Error(420, Syncone.SyncMode.DEFAULT, null));
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnCurrentDatabaseChanged(DatabaseManager.CurrentDatabaseChanged event) {
		// On each database switch: toolbar icons refresh, the scripts with code 26 run and, for a
		// local database, the tutorial follows once they complete; then App's pn update and the ad
		// banner are refreshed.
		refreshToolbarVisibility();

		Database db = DatabaseManager.getCurrentDatabase(this);
		if (db != null) {
			Syncone syncone = db.syncone(this);
			ScriptUtils.runScripts(this, syncone, "**NIOS4", 26, new ScriptUtils.ScriptsRunnerCallback() {
				@Override
				public void onScriptsCompleted() {
					if (db.local) {
						launchTutorialIfNeeded();
					}
				}

				@Override
				public boolean onScriptErrorDismissWillContinue(Script script, String s, String s1) {
					return true;
				}
			});

			((App) getApplication()).pnUpdateCommercialTargetOnServer(db, syncone);
		}

		Ads.setupBanner(this);
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void OnCurrentModuloChanged(SidebarFragment.CurrentModuloChanged event) {
		// Sticky so a selection posted before registration still arrives in onStart; removed at
		// once so the next registration does not deliver it again.
		EventBus.getDefault().removeStickyEvent(event);

		Syncone syncone = DatabaseManager.getCurrentSyncone(this);
		if (syncone != null) {

			HomeFragment fragment = null;

			// The title resets to the app name on every module switch.
			title.setText(getString(R.string.app_name));

			if (event.isWelcome()) {
				if (getResources().getBoolean(R.bool.config_easy_version)) {
					fragment = HomeWelcomeEasyFragment.newInstance();
				}
				else {
					fragment = HomeWelcomeFragment.newInstance();
				}
			}
			else {
				// Looks up the module row by its gguid in so_forms; an unknown id leaves fragment
				// null and the content unchanged.
				ContentValues tabellaModulo = syncone.modelForTable("so_forms", event.getModuloGguid());
				if (tabellaModulo != null) {
					fragment = ModuloFragment.newInstance(tabellaModulo, event.isCestino(), event.getArchivio(), event.isComeAnagrafica());
				}
			}

			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
			}
		}

		// Auto-sync is attempted even when no syncone is available.
		autoSyncIfNeeded();
	}

	/**
	 * Returns true only when it started a welcome activity and finished this one, which needs no
	 * seed-filtered database and no logged user. It also arms the tutorial flag when tutorials are
	 * enabled, so a later launchTutorialIfNeeded with a current database opens it.
	 */
	private boolean checkAndLaunchWelcomeScreen() {

		if (DatabaseManager.getDatabasesWithSeedFilter(this).isEmpty()) {
			if (! UserLoginManager.isLogged(this)) {
				if (getResources().getBoolean(R.bool.config_enable_tutorial)) {
					requestLaunchTutorial(true);
				}

				Class<?> welcomeActivityClass;
				if (getResources().getBoolean(R.bool.config_easy_version)) {
					welcomeActivityClass = WelcomeEasyActivity.class;
				}
				else {
					welcomeActivityClass = WelcomeActivity.class;
				}

				startActivity(new Intent(this, welcomeActivityClass));
				finish();

				return true;
			}
		}

		return false;
	}

	/**
	 * Precedence: nothing while a sync runs; then add-users; then the startup video; then a video
	 * from the current home fragment; finally the tutorial. Called after resume and after a
	 * successful cloud sync.
	 */
	private void launchAddUsersAndVideoAndTutorialIfNeeded() {

		if (isSyncInProgress()) {
			return;
		}

		if (launchAddUsersIfNeeded()) {
			// blocca tutto
		}
		else if (launchStartupVideoInAppIfNeeded()) {
			// blocca il tutorial
		}
		else {
			boolean launched = false;

			Database db = DatabaseManager.getCurrentDatabase(this);
			if (db != null) {

				// Marked ready only here, past the sync and startup video checks, and only with a
				// current database.
				isActivityReadyForVideoInApp = true;

				HomeFragment currentHomeFragment = getCurrentHomeFragment();
				if (currentHomeFragment != null) {
					launched = currentHomeFragment.lauchVideoInAppIfReadyAndNeeded();
				}
			}

			if (launched) {
				// do nothing
			}
			else {
				launchTutorialIfNeeded();
			}
		}
	}

	/**
	 * Auto-launches the videos for event code 256 once: after a launch the trigger is turned off
	 * and a pending tutorial is dropped. Returns false with no database, no trigger, no videos or
	 * a refused launch.
	 */
	private boolean launchStartupVideoInAppIfNeeded() {
		Database db = DatabaseManager.getCurrentDatabase(this);
		if (db != null && VideoInAppEvent.shouldAutoLaunch(this, null, 256)) {
			Syncone syncone = DatabaseManager.getCurrentSyncone(this);
			if (syncone != null) {
				List<VideoInApp> videos = VideoInApp.getForEvent(syncone, 256);
				if (! videos.isEmpty() && VideoInAppLauncher.launch(this, false, videos)) {
					VideoInAppEvent.setAutoLaunch(this, null, 256, false);   // disattiva il trigger
					launchTutorial = false; // blocca il tutorial
					return true;
				}
			}
		}

		return false;
	}

	private boolean launchAddUsersIfNeeded() {
		return false;
	}

	/**
	 * Static and set through the public static requesters, so the requests outlive any single
	 * instance and are shared by all of them.
	 */
	private static boolean launchTutorial = false;
	private static boolean launchAddUsers = false;

	/**
	 * Consumes the tutorial flag only when it actually launches; otherwise the request stays
	 * pending for a later call.
	 */
	private boolean launchTutorialIfNeeded() {
		if (launchTutorial && DatabaseManager.getCurrentDatabase(this) != null && isActivityResumed) {
			launchTutorial = false;
			startActivity(new Intent(this, TutorialActivity.class));
			return true;
		}
		return false;
	}

	private boolean launchFunnellBannerIfNeeded() {
		// Banners apply only with no pending add-users or tutorial and no filtered cloud
		// databases; only then are launches counted.
		if (! launchAddUsers && ! launchTutorial && DatabaseManager.getDatabasesCloudWithFilter(this).isEmpty()) {
			Funnell.Banner banner = Funnell.countLaunchesAndGetBanner(this);
			if (banner != null) {
				Funnell.showBanner(this, banner);
				return true;
			}
		}

		return false;
	}

	private void launchAppRatePopupIfNeeded() {

		// Also skipped while add-users or the tutorial is pending, when Play services are reported
		// missing, or in white-label and easy builds. AppRate shows after 1 install day and 10
		// launches and reminds every 5 days; the later button clears AppRate's stored settings.
		if (! launchAddUsers && ! launchTutorial) {

			boolean googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SERVICE_MISSING;

			if (googlePlayServicesAvailable && !getResources().getBoolean(R.bool.config_white_label) && !getResources().getBoolean(R.bool.config_easy_version)) {
				AppRate
						.with(this)
						.setInstallDays(1)
						.setLaunchTimes(10)
						.setRemindInterval(5)
						.setShowTitle(false)
						.setShowMessage(false)
						.setView(R.layout.dialog_app_rate)
						.setCancelable(true)
						.setOnClickButtonListener(which -> {
							if (which == R.id.button_later) {
								AppRate.with(this).clearSettingsParam();
							}
						})
						.monitor()
						.showIfMeetsConditions(this);
			}
		}
	}

	public static void requestLaunchAddUsers(boolean launch) {
		launchAddUsers = launch;
	}

	public static void requestLaunchTutorial(boolean launch) {
		launchTutorial = launch;
	}

	public static boolean willLaunchTutorial() {
		return launchTutorial;
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void OnFunnellActionUpgradeCloud(FunnellWebViewActivity.ActionUpgradeCloud event) {
		// Sticky and removed on receipt like the module event; only a local current database gets
		// the upgrade purchase.
		EventBus.getDefault().removeStickyEvent(event);
		Database db = DatabaseManager.getCurrentDatabase(this);
		if (db != null && db.local) {
			startPurchase(PurchaseCloudActivity.getIntentForUpgrade(this, db.name));
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void OnFunnellActionAddons(FunnellWebViewActivity.ActionAddons event) {
		EventBus.getDefault().removeStickyEvent(event);
		Database db = DatabaseManager.getCurrentDatabase(this);
		// Add-ons open only with a current database.
		if (db != null) {
			startActivity(new Intent(this, AddonsActivity.class));
		}
	}

	private void refreshToolbarVisibility() {
		Database db = DatabaseManager.getCurrentDatabase(this);
		// The new-insertion icon needs any database, the sync and reminders icons follow
		// HomeUtils, and the right drawer is locked closed while they are hidden so it cannot be
		// swiped open.
		boolean sync = HomeUtils.isSyncAndRemindersIconsVisible(db);
		ViewUtils.setVisibility(newInsertionIcon, db != null);
		ViewUtils.setVisibility(syncIcon, sync);
		ViewUtils.setVisibility(remindersIcon, sync);
		drawer.setDrawerLockMode(sync ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
	}

	/**
	 * Builds a popup of tables the user may create records in, from visible modules of certain
	 * form types, deduplicated by table name and skipping rdev tables; the current module's table
	 * comes first and in bold.
	 */
	@OnClick(R.id.new_insertion_icon)
	void newInsertion(View view) {
		ModuloFragment fragment = getCurrentModuloFragment();
		String currentTableName = (fragment != null ? fragment.getTableName() : null);

		List<SynconeTable> tables = new ArrayList<>();
		Set<String> tableNames = new HashSet<>();
		List<Integer> iconResources = new ArrayList<>();

		Syncone syncone = DatabaseManager.getCurrentSyncone(this);
		if (syncone != null) {
			// The database is closed below only if openDatabase returned true here.
			boolean openDone = syncone.openDatabase();

			List<ContentValues> modules = HomeUtils.getModuliVisualizzabili(syncone);

			for (ContentValues module : modules) {
				int modulePresenter = module.getAsInteger("formtype");

				// Only formtype values 2, 3, 4, 5, 6 and 8 offer insertion.
				if (modulePresenter != 2 && modulePresenter != 4 && modulePresenter != 3 && modulePresenter != 8 && modulePresenter != 5 && modulePresenter != 6) {
					continue;
				}

				ContentValues definitionTable = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ?", new String[]{module.getAsString("tablename")}));
				if (definitionTable != null) {
					SynconeTable table = new SynconeTable(definitionTable);

					// Tables the user may not edit are left out.
					if (!syncone.isUserAllowed(table.getPermessiEditazione())) {
						continue;
					}

					if (! tableNames.contains(table.getNomeTabella()) && ! SynconeJSONUtils.optTruthy(table.getParametriOrEmpty(), "rdev")) {      // skip `rdev` tables

						int iconRes = DrawablesPresets.getMenuIconResource(this, module.getAsInteger("formicon"), true);

						// Inserting at index 0 in both lists keeps icons aligned with tables by
						// index: with tables a, b, c and current b the order becomes b, a, c.
						if (table.getNomeTabella().equals(currentTableName)) {
							tables.add(0, table);
							iconResources.add(0, iconRes);
						}
						else {
							tables.add(table);
							iconResources.add(iconRes);
						}

						tableNames.add(table.getNomeTabella());
					}
				}
			}

			if (openDone) {
				syncone.closeDatabase();
			}
		}

		if (tables.size() > 0) {
			NiosMenu menu = NiosMenu.create();
			for (int i = 0; i < tables.size(); i ++) {
				SynconeTable table = tables.get(i);

				menu.addItem(new NiosMenuItem()
						.tag(table)
						.label(SynconeTranslations.get().map(this, table.getEtichettaNuovo()))
						.bold(table.getNomeTabella().equals(currentTableName))
						.icon(iconResources.get(i))
						.click((index, tag) -> {
							String tableNameToCreate = ((SynconeTable) tag).getNomeTabella();     // table name

							// The new record inherits the current module's eli and arc when
							// created in the same table; other tables get false and 0. The result
							// returns under REQUEST_DETTAGLIO.
							Map<String, Object> defaults = new HashMap<>();
							if (fragment != null && StringUtils.equals(fragment.getTableName(), tableNameToCreate)) {
								defaults.put("eli", fragment.getEli());
								defaults.put("arc", fragment.getArc());
							}
							else {
								defaults.put("eli", false);
								defaults.put("arc", 0);
							}

							startActivityForResult(DettaglioActivity.buildIntentForNew(this, tableNameToCreate, defaults, null), REQUEST_DETTAGLIO);
						}));
			}
			menu.showAsPopup(this, view, 290, false);
		}
	}

	@OnClick(R.id.sync_icon)
	void syncCurrentDatabase(View view) {
		final HomeActivity activity = this;

		Database db = DatabaseManager.getCurrentDatabase(this);
		if (db != null) {
			if (!db.local) {

				NiosMenu menu = new NiosMenu();

				menu.addItem(new NiosMenuItem()
						.label(getString(R.string.SYNC))
						.bold(true)
						.tip(db.getLastSyncText(activity, 3))
						.icon(R.drawable.refresh)
						.click((index, tag) -> {
							// Dashboard modules save their notes before the sync starts.
							ModuloFragment moduleFragment = getCurrentModuloFragment();
							if (moduleFragment instanceof ModuloDashboardFragment) {
								((ModuloDashboardFragment) moduleFragment).salvaNote();
							}

							db.syncone(this).sync();
						}));

				// Renew is offered to admins of a per-user or non-zero-size cloud with no
				// subscription and cloudScadenzaTID above zero, unless the build is white-label
				// with no buying; size 0 shows the upgrade label instead.
				if (db.admin && (db.pricePerUser || ! db.cloudSize.equals("0")) && ! db.hasCloudSubscription() && db.cloudScadenzaTID > 0 && ! PurchaseUtils.isWhiteLabelNoBuy(activity)) {
					menu.addItem(new NiosMenuItem()
							.label(db.cloudSize.equals("0") ? R.string.UPGRADE_CLOUD : R.string.RENEW)
							.tip(db.getCloudScadenzaText(activity, 1))
							.icon(R.drawable.cloud_clock)
							.click((index, tag) -> startPurchaseRenew()));
				}

				// Size upgrade is for admins of sizes 0, s or m in any case, not per-user and not
				// custom: size 0 shows GRATIS, others are upper-cased, so m gives M, and for size
				// 0 the expiry text is appended when set.
				if (db.admin && ! db.pricePerUser && StringUtils.equalsAnyIgnoreCase(db.cloudSize, "0", "s", "m") && ! db.cloudSizeCustom && ! PurchaseUtils.isWhiteLabelNoBuy(activity)) {
					String upgradeLabel = getString(R.string.UPGRADE_CLOUD_SIZE_NOW_s, db.cloudSize.equals("0") ? "GRATIS" : db.cloudSize.toUpperCase());

					if (db.cloudSize.equals("0") && db.getCloudScadenza() != null) {
						upgradeLabel += "\n" + db.getCloudScadenzaText(activity, 1);
					}

					menu.addItem(new NiosMenuItem()
							.label(getString(R.string.SIDEBAR_CHOOSE_VERSION))
							.tip(upgradeLabel)
							.icon(R.drawable.cloud_up)
							.click((index, tag) -> startPurchaseUpgrade()));
				}

				if (db.admin && db.pricePerUser && ! PurchaseUtils.isWhiteLabelNoBuy(activity)) {
					// A user quota of 0 is shown as the infinity sign.
					menu.addItem(new NiosMenuItem()
							.label(getString(R.string.UPGRADE_CLOUD_USERS))
							.tip(getString(R.string.USERS) + ": " + (db.cloudQuotaUsers == 0 ? "\u221e" : db.cloudQuotaUsers))
							.icon(R.drawable.cloud_up)
							.click((index, tag) -> startPurchaseUpgrade()));
				}

				if (!getResources().getBoolean(R.bool.config_easy_version)) {
					menu.addItem(new NiosMenuItem()
							.label(getString(R.string.CHECK_CLOUD_QUOTA))
							.icon(R.drawable.cloud_zoom)
							.click((index, tag) -> HomeUtils.launchCloudQuotaInfo(activity, DatabaseManager.getCurrentDatabaseNN(activity))));
				}

				menu.showAsPopup(activity, view, 280, false);

			}
			else {
				if (db.pricePerUser) {
					startPurchase(PurchaseCloudUsersActivity.getIntentForUpgrade(this, db.name));
				}
				else {
					startPurchase(PurchaseCloudActivity.getIntentForUpgrade(this, db.name));
				}
			}
		}
	}

	private void deleteAndSyncDatabase(Database db, int index, Object tag) {
		try {
			db.delete(this);
			db.syncone(this).sync();
		}
		catch (Exception e) {
			ToastQueue.enqueue(this, e.getMessage(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Assembles the help popup from config flags and the current database's role; the database is
	 * opened, when there is one, while items are built and closed before showing only if this call
	 * opened it.
	 */
	@OnClick(R.id.help_icon)
	void helpIcon(View view) {

		final HomeActivity activity = this;

		Database db = DatabaseManager.getCurrentDatabase(activity);

		Syncone syncone = null;
		if (db != null) {
			syncone = db.syncone(activity);
		}

		boolean openDone = (syncone != null && syncone.openDatabase());

		boolean whiteLabel = getResources().getBoolean(R.bool.config_white_label);
		boolean easyVersion = getResources().getBoolean(R.bool.config_easy_version);

		NiosMenu menu = new NiosMenu();

		if (db != null) {
			if (db.local || db.admin) {
				menu.addItem(new NiosMenuItem()
						.label(MyNiosActivity.getTitle(activity))
						.icon(R.drawable.razzo)
						.click((index, tag) -> {

							// MyNios requires login; its result returns under
							// REQUEST_MYNIOS_PACKAGE and is loaded as a package by Uri.
							if (UserLoginManager.isLogged(activity)) {
								startActivityForResult(new Intent(activity, MyNiosActivity.class), REQUEST_MYNIOS_PACKAGE);
							} else {
								startActivity(new Intent(activity, LoginActivity.class));
							}
						}));
			}
		}

		if (db != null && (db.local || db.admin) && getResources().getBoolean(R.bool.config_enable_package_installation)) {
			menu.addItem(new NiosMenuItem()
					.label(getString(R.string.ADD_PACKAGE))
					.icon(R.drawable.cube_add)
					.click((index, tag) -> installPackage()));
		}

		if (db != null && (db.local || db.admin)) {
			menu.addItem(new NiosMenuItem()
					.label(getString(R.string.EXPORT_DATABASE))
					.icon(R.drawable.pacchetto_n4)
					.click((index, tag) -> ExportSynconeDatabase.export(this, progressOverlay, db).execute()));
		}

		if (db != null && getResources().getBoolean(R.bool.config_enable_tutorial)) {
			menu.addItem(new NiosMenuItem()
					.label(getString(R.string.HELP_MENU_TUTORIAL))
					.icon(R.drawable.abc)
					.click((index, tag) -> {
						// A manual launch clears the pending flag so the tutorial does not also
						// open automatically.
						launchTutorial = false;
						startActivity(new Intent(activity, TutorialActivity.class));
					}));
		}

		{
			// Support items are gathered first: a single one is relabeled as the generic support
			// entry, two or more go under a submenu, none adds nothing.
			ArrayList<NiosMenuItem> supportMenu = new ArrayList<>();

			boolean configUseSupportRequest = getResources().getBoolean(R.bool.config_use_support_request);
			String configSupportEmail = getString(R.string.config_support_email);
			String configSupportUrl = getString(R.string.config_support_url, getString(R.string.LANG));

			// Support request registration takes precedence over email; with neither, only the
			// admin items below may remain.
			if (configUseSupportRequest) {
				supportMenu.add(new NiosMenuItem()
						.label(getString(R.string.HELP_MENU_ASSISTENZA_CONTATTACI))
						.icon(R.drawable.help)
						.click((index, tag) -> SupportRequest.register(activity)));
			}
			else if (StringUtils.isNotBlank(configSupportEmail)) {
				supportMenu.add(new NiosMenuItem()
						.label(getString(R.string.HELP_MENU_ASSISTENZA_CONTATTACI))
						.icon(R.drawable.help)
						.click((index, tag) -> SupportMailTo.open(activity, configSupportEmail)));
			}

			// Buying support and sending the database are for admins in builds that are neither
			// easy nor white-label.
			if (db != null && db.admin && ! easyVersion && ! whiteLabel) {
				if (StringUtils.isNotBlank(configSupportUrl)) {
					supportMenu.add(new NiosMenuItem()
							.label(getString(R.string.HELP_MENU_ASSISTENZA_BUY))
							.icon(R.drawable.call)
							.click((index, tag) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(configSupportUrl)))));
				}

				supportMenu.add(new NiosMenuItem()
						.label(getString(R.string.HELP_MENU_ASSISTENZA_INVA_DB))
						.icon(R.drawable.send_data)
						.click((index, tag) -> SupportSendDatabase.askAndSend(this, progressOverlay, db)));
			}

			if (supportMenu.size() == 1) {
				supportMenu.get(0).label(getString(R.string.HELP_MENU_ASSISTENZA)).icon(R.drawable.help);
				menu.addItem(supportMenu.get(0));
			}
			else if (supportMenu.size() > 1) {
				menu.addItem(new NiosMenuItem().label(getString(R.string.HELP_MENU_ASSISTENZA)).icon(R.drawable.help).subMenu(() -> supportMenu));
			}
		}

		if (! whiteLabel && ! easyVersion) {
			String configYoutubeUrl = getString(R.string.config_youtube_url);
			if (StringUtils.isNotBlank(configYoutubeUrl)) {
				menu.addItem(new NiosMenuItem()
						.label(R.string.HELP_MENU_VIDEO_YOUTUBE)
						.icon(R.drawable.youtube_social_icon_red_24dp)
						.click((index, tag) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(configYoutubeUrl)))));
			}
		}

		if (! whiteLabel) {
			// Collections and their videos are supplied as lambdas, so submenu items are built
			// only when NiosMenu asks for them.
			List<VideoInApp.Collection> videosCollections = VideoInApp.getAllCollections(syncone);
			if (! videosCollections.isEmpty()) {
				menu.addItem(new NiosMenuItem()
						.label(R.string.HELP_MENU_VIDEO_INAPP)
						.icon(R.drawable.video)
						.subMenu(() -> {
							List<NiosMenuItem> collectionMenuItems = new ArrayList<>();
							for (VideoInApp.Collection collection : videosCollections) {
								collectionMenuItems.add(new NiosMenuItem()
										.label(collection.getLabel(activity))
										.icon(R.drawable.video)
										.subMenu(() -> {
											List<NiosMenuItem> videoMenuItems = new ArrayList<>();
											for (VideoInApp video : collection.videos) {
												videoMenuItems.add(new NiosMenuItem()
														.label(StringUtils.defaultIfBlank(video.description, getString(R.string.UNTITLED)))
														.icon(R.drawable.video)
														.click((index1, tag1) -> VideoInAppLauncher.launch(activity, true, video)));
											}
											return videoMenuItems;
										}));
							}
							return collectionMenuItems;
						})
				);
			}
		}

		// Restore purchase needs unlock purchasing enabled, not yet purchased and Play Billing
		// available in the country.
		if (PurchaseUnlock.isEnabled(activity) && ! PurchaseUnlock.isPurchased(activity) && PurchaseUtils.isPlayBillingAvailableInCountry()) {
			menu.addItem(new NiosMenuItem()
					.label(R.string.RESTORE_PURCHASE)
					.icon(R.drawable.purchase)
					.click((index, tag) -> PurchaseUtils.startPurchaseUnlockActivity(activity, true)));
		}

		if (! whiteLabel) {
			menu.addItem(new NiosMenuItem()
					.label(R.string.HELP_MENU_ABOUT)
					.icon(R.drawable.info)
					.click((index, tag) -> startActivity(new Intent(activity, AboutActivity.class))));
		}

		if (openDone) {
			syncone.closeDatabase();
		}

		menu.showAsPopup(activity, view, 260, false);
	}

	public void startPurchaseRenew() {
		// Custom-size and per-user clouds renew through a web page, others through the purchase
		// activity.
		Database db = DatabaseManager.getCurrentDatabase(this);
		if (db != null) {
			if (db.cloudSizeCustom || db.pricePerUser) {
				HomeUtils.launchCloudRenewWebPage(this, db);
			}
			else {
				startPurchase(PurchaseCloudActivity.getIntentForRenew(this, db.name));
			}
		}
	}

	/**
	 * Set by startPurchaseNewCloudDatabase and never reset, so OnDatabasesUpdated starts at most
	 * one purchase per instance.
	 */
	private boolean cloudDatabasePurchaseStarted = false;

	public boolean isDefaultCloudDatabaseRequired() {
		// A default cloud is required when local databases are disabled and the default cloud
		// config is on.
		return ! getResources().getBoolean(R.bool.config_enable_local_dbs) && getResources().getBoolean(R.bool.config_default_cloud);
	}

	public void startPurchaseUpgrade() {
		Database db = DatabaseManager.getCurrentDatabase(this);
		if (db != null) {
			if (db.pricePerUser) {
				startPurchase(PurchaseCloudUsersActivity.getIntentForUpgrade(this, db.name));
			}
			else {
				startPurchase(PurchaseCloudActivity.getIntentForUpgrade(this, db.name));
			}
		}
	}

	/**
	 * Easy builds start nothing, yet the flag is still set. With the default cloud config,
	 * system_info is fetched and a new-cloud purchase starts with its seed, passing seed_label
	 * only when setDefaultDatabaseLabel is true; a missing seed or label shows a generic error.
	 * Otherwise, if new cloud databases are enabled, a plain new-cloud purchase starts.
	 */
	public void startPurchaseNewCloudDatabase(boolean setDefaultDatabaseLabel) {
		cloudDatabasePurchaseStarted = true;
		if (getResources().getBoolean(R.bool.config_easy_version)) {
			// niente da fare nella versione easy
		}
		else if (isDefaultCloudDatabaseRequired() || getResources().getBoolean(R.bool.config_default_cloud)) {
			new MasterWS(this, true, true, false).addEventListener(new Request.EventListener<JSONObject>() {
				@Override
				public void onSuccess(String request, JSONObject response) {
					JSONObject system = response.optJSONObject("system");
					// The isNull checks matter because optString returns the text null for a JSON
					// null.
					String seed = (system != null && !system.isNull("seed") ? system.optString("seed") : null);
					String seedLabel = (system != null && !system.isNull("seed_label") ? system.optString("seed_label") : null);

					if (!StringUtils.isBlank(seed) && !StringUtils.isBlank(seedLabel)) {
						if (getResources().getBoolean(R.bool.config_default_cloud_per_user)) {
							startPurchase(PurchaseCloudUsersActivity.getIntentForNew(HomeActivity.this, seed, setDefaultDatabaseLabel ? seedLabel : null));
						}
						else {
							startPurchase(PurchaseCloudActivity.getIntentForNew(HomeActivity.this, seed, setDefaultDatabaseLabel ? seedLabel : null));
						}
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
						builder.setCancelable(true);
						builder.setMessage(R.string.GENERIC_ERROR_MSG);
						builder.setPositiveButton(R.string.DISMISS, null);
						builder.show();
					}
				}
			}).request("system_info");
		}
		else {
			if (getResources().getBoolean(R.bool.config_enable_new_cloud_db)) {
				if (getResources().getBoolean(R.bool.config_default_cloud_per_user)) {
					startPurchase(PurchaseCloudUsersActivity.getIntentForNew(this));
				}
				else {
					startPurchase(PurchaseCloudActivity.getIntentForNew(this));
				}
			}
		}

	}

	/**
	 * Every purchase uses REQUEST_PURCHASE_CLOUD, so onActivityResult always unlocks the
	 * orientation locked here.
	 */
	public void startPurchase(Intent intent) {
		ActivityUtils.lockCurrentOrientation(this);
		startActivityForResult(intent, (REQUEST_PURCHASE_CLOUD));
	}

	@java.lang.Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

		// The drawer's gravity picks the direction of the body shift.
		int gravity = ((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity;
		setBodyOffscreen(gravity, slideOffset);

		// The reminders list lives in the right drawer only while it is open past 5%: added above
		// 0.05, removed below, unchanged at exactly 0.05. Fragment transaction errors are ignored.
		if (drawerView.getId() == R.id.sidebar_right) {
			try {
				Fragment fragmentRightSidebar = getSupportFragmentManager().findFragmentById(R.id.sidebar_right);
				if (fragmentRightSidebar == null && slideOffset > 0.05) {
					getSupportFragmentManager().beginTransaction().replace(R.id.sidebar_right, RemindersListFragment.newInstance()).commitNow();
				}
				else if (fragmentRightSidebar != null && slideOffset < 0.05) {
					getSupportFragmentManager().beginTransaction().remove(fragmentRightSidebar).commitNow();
				}
			}
			catch (IllegalStateException ex) {
				// ignore fragment transaction errors
			}
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// do nothing
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Opening the left drawer logs in silently and, without a current database, opens the
		// sidebar menu.
		if (drawerView.getId() == R.id.sidebar_left) {
			SidebarFragment sidebarFragment = getSidebarFragment();
			if (sidebarFragment != null) {
				sidebarFragment.silentLogin();

				if (DatabaseManager.getCurrentDatabase(this) == null) {
					sidebarFragment.openMenu(true);
				}
			}
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Closing the left drawer also closes its menu, without animation flag true.
		if (drawerView.getId() == R.id.sidebar_left) {
			SidebarFragment sidebarFragment = getSidebarFragment();
			if (sidebarFragment != null) {
				sidebarFragment.closeMenu(false);
			}
		}
	}

	protected void installPackage() {
		// The picked file returns under REQUEST_PACKAGE_FILE_BROWSE and is loaded as a stream.
		FileBrowseUtils.browseRequest(this, getString(R.string.INSTALL_PACKAGE_BROWSE_TITLE), intent -> startActivityForResult(intent, REQUEST_PACKAGE_FILE_BROWSE));
	}

	public void openSidebar() {
		openSidebar(Gravity.LEFT);
	}

	public void closeSidebar() {
		closeSidebar(Gravity.LEFT);
	}

	public boolean isSidebarOpen() {
		return isSidebarOpen(Gravity.LEFT);
	}

	/**
	 * Gravity.LEFT is the sidebar, Gravity.RIGHT the reminders drawer.
	 */
	public void openSidebar(int gravity) {
		drawer.openDrawer(gravity);
	}

	public void closeSidebar(int gravity) {
		drawer.closeDrawer(gravity);
	}

	public boolean isSidebarOpen(int gravity) {
		return drawer.isDrawerOpen(gravity);
	}

	@OnClick(R.id.open_facebook_toggle_button)
	public void toggleSidebar() {
		toggleSidebar(Gravity.LEFT);
	}

	public void toggleSidebar(int gravity) {
		if (isSidebarOpen(gravity)) {
			closeSidebar(gravity);
		}
		else {
			openSidebar(gravity);
		}
	}

	public SidebarFragment getSidebarFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sidebar_left);
		if (fragment instanceof SidebarFragment) {
			return (SidebarFragment) fragment;
		}
		else {
			return null;
		}
	}

	@OnClick(R.id.reminders_icon)
	void remindersIcon() {
		// The reminders drawer toggles only when a database is current.
		if (DatabaseManager.getCurrentDatabase(this) != null) {
			toggleSidebar(Gravity.RIGHT);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnToggleSidebarRequest(ToggleSidebarRequest event) {
		// Opening opens the sidebar only if closed, then opens or closes its menu by
		// showDatabases; closing ignores showDatabases.
		if (event.open) {
			if (! isSidebarOpen()) {
				openSidebar();
			}
			final SidebarFragment drawerFragment = getSidebarFragment();
			if (drawerFragment != null) {
				if (event.showDatabases) {
					drawerFragment.openMenu(true);
				}
				else {
					drawerFragment.closeMenu(true);
				}
			}
		}
		else {
			if (isSidebarOpen()) {
				closeSidebar();
			}
		}
	}

	public void setBodyOffscreen(int drawerGravity, float offset) {
		// Shifts the body by drawer size times slide fraction, right for the left drawer and left
		// for the right one: a 300 px drawer at offset 0.5 gives +150 or -150.
		body.setTranslationX(drawerSize * offset * ((drawerGravity == Gravity.LEFT) ? 1 : -1));
	}

	/**
	 * Shown during cloud-to-local migration and dismissed by either migration result handler.
	 */
	private ProgressDialog migrateProgressDialog = null;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.TemplateLoading event) {
		// Progress overlay text while a template downloads or a package installs.
		progressOverlay.setMessage(getString(R.string.LOCKVIEW_DOWNLOADING_TEMPLATE));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.PackageLoading event) {
		progressOverlay.setMessage(getString(R.string.LOCKVIEW_INSTALLING_PACKAGE));
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.Success event) {
		// After the base handling, a successful cloud sync retries the add-users, video and
		// tutorial chain.
		super.onSynconeEvent(event);

		Database db = DatabaseManager.getCurrentDatabase(this);
		if (db != null && ! db.local) {
			launchAddUsersAndVideoAndTutorialIfNeeded();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.PackageLoaded event) {

		// A loaded package closes the sidebar menu and, for a cloud database, syncs at once.
		ToastQueue.enqueue(this, R.string.PACKAGE_SUCCESS, Toast.LENGTH_LONG);
		SidebarFragment fragmentSidebar = getSidebarFragment();
		if (fragmentSidebar != null) {
			fragmentSidebar.closeMenu(true);
		}

		Database db = DatabaseManager.getCurrentDatabase(this);
		if (db != null && ! db.local) {
			db.syncone(this).sync();
		}

	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.Error event) {

		// Ignored unless resumed. Cases in order: a template package from a picked file opens
		// local creation with that file; a missing key on a cloud database asks for it; an
		// incompatible seed from a picked file offers to load again with false as second argument;
		// any other non-silent error shows a dialog whose close or cancel runs the event's action.
		if (! isActivityResumed) {
			return;
		}

		Database db = DatabaseManager.getCurrentDatabase(this);

		if (event.getException() instanceof SynconeException.PackageIsTemplate && packageFileBrowsed != null && getResources().getBoolean(R.bool.config_enable_local_dbs)) {
			Intent localTemplate = new Intent(this, CreateDatabaseTransparentActivity.class);
			localTemplate.putExtra("promptLabel", true);
			localTemplate.putExtra("templateFileUri", packageFileBrowsed);
			startActivity(localTemplate);
		}
		else if (event.getException() instanceof SynconeException.MissingEncryptionKey && db != null && ! db.local) {
			HomeEncryptionUtils.showEncryptionKeyEnterDialog(this, db);
		}
		else if (event.getException() instanceof SynconeException.PackageSeedNotCompatible && packageFileBrowsed != null) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage(event.getErrorMessage(this) + "\n\n" + getString(R.string.QUESTSEEDNOTCOMP));
			builder.setPositiveButton(R.string.YES, (dialog, which) -> {
				Syncone syncone = DatabaseManager.getCurrentSyncone(HomeActivity.this);
				if (syncone != null) {
					FileBrowseUtils.browseResult(HomeActivity.this, packageFileBrowsed, new FileBrowseUtils.ResultCallback() {
						@Override
						public void onFileInput(FileInputStream stream) {
							syncone.loadPackage(stream, false);
						}
					});
				}
			});
			builder.setNegativeButton(R.string.NO, null);
			builder.show();

		}
		else if (! event.isSilent()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage(event.getErrorMessage(this));
			builder.setNeutralButton(R.string.CLOSE, (dialog, which) -> event.getAction().run(HomeActivity.this));
			builder.setOnCancelListener(dialog -> event.getAction().run(HomeActivity.this));

			// Admins outside no-buy white label get a button that renews per-user or non-zero-size
			// clouds and upgrades size 0, plus a convert-to-local option; others see a different
			// message.
			if (db != null && event.getErrorCode() == 420) {    // purchase cloud expired
				if (db.admin && ! PurchaseUtils.isWhiteLabelNoBuy(this)) {
					builder.setPositiveButton(db.cloudSize.equals("0") ? R.string.UPGRADE_CLOUD : R.string.RENEW, (dialog, which) -> {
						if (db.pricePerUser || ! db.cloudSize.equals("0")) {
							startPurchaseRenew();
						}
						else {
							startPurchaseUpgrade();
						}
					});
					// Conversion asks for confirmation, then shows a non-cancelable spinner until
					// a migration result event arrives.
					builder.setNegativeButton(R.string.CLOUD_TO_LOCAL_CONVERT, (dialog, which) -> {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setCancelable(true);
						alert.setMessage(R.string.CLOUD_TO_LOCAL_CONVERT_CONFIRM);
						alert.setNegativeButton(R.string.NO, null);
						alert.setPositiveButton(R.string.YES, (dialog1, which1) -> {
							migrateProgressDialog = new ProgressDialog(HomeActivity.this);
							migrateProgressDialog.setCancelable(false);
							migrateProgressDialog.setIndeterminate(true);
							migrateProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							migrateProgressDialog.setMessage(getString(R.string.CLOUD_TO_LOCAL_CONVERTING));
							migrateProgressDialog.show();
							new SynconeMigrateCloudToLocal(this, db).start();
						});
						alert.show();
					});
				}
				else {
					builder.setMessage(R.string.DB_SCADUTO_SYNC_ERROR_NO_ADMIN);
				}
			}

			// For error 413 admins outside no-buy white label get an upgrade button.
			if (db != null && db.admin && event.getErrorCode() == 413 && ! PurchaseUtils.isWhiteLabelNoBuy(this)) {
				builder.setPositiveButton(R.string.UPGRADE_CLOUD, (dialog, which) -> startPurchaseUpgrade());
			}

			builder.show();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnCloudToLocalSuccess(SynconeMigrateCloudToLocal.EventSuccess event) {
		dismissMigrateProgressDialog();
		// Registers the migrated database and makes it current.
		DatabaseManager.updateDatabases(this, Collections.singletonList(event.getDatabase()), false, false);
		DatabaseManager.setCurrentDatabase(this, event.getDatabase().name);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnCloudToLocalError(SynconeMigrateCloudToLocal.EventError event) {
		dismissMigrateProgressDialog();
		// The failure is always recorded; the dialog appears only while resumed.
		FirebaseCrashlytics.getInstance().recordException(event.getException());

		if (isActivityResumed) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.GENERIC_ERROR);
			builder.setMessage(event.getException().getMessage());
			builder.setPositiveButton(R.string.DISMISS, null);
			builder.setCancelable(true);
			builder.show();
		}
	}

	/**
	 * Ticks run on the timer's own thread, so each one posts the rotation to the icon's UI thread.
	 */
	private Timer syncIconAnimationTimer;

	@Override
	protected void syncIconAnimationStart() {
		super.syncIconAnimationStart();
		// Clears any previous timer first so only one runs. Each turn lasts the full period with a
		// linear interpolator, so turns join without a pause: a 300 ms duration gives a 900 ms
		// turn every 900 ms.
		syncIconAnimationClear();
		final int animationPeriod = this.animationDuration * 3;     // ogni 3 x animation durata
		syncIconAnimationTimer = new Timer();
		syncIconAnimationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				syncIcon.post(() -> {
					syncIcon.setRotation(0);
					syncIcon.animate()
							.setDuration(animationPeriod)
							.setInterpolator(new LinearInterpolator())  //--> la rotazione sembra infinita.
							.rotationBy(-360);
				});
			}
		}, 0, animationPeriod);

	}

	@Override
	protected void syncIconAnimationEnd() {
		super.syncIconAnimationEnd();
		syncIconAnimationClear();
	}

	private void syncIconAnimationClear() {
		// Cancel stops future ticks, purge drops cancelled tasks, and null lets start, end and
		// onDestroy call this repeatedly.
		if (syncIconAnimationTimer != null) {
			syncIconAnimationTimer.cancel();
			syncIconAnimationTimer.purge();
			syncIconAnimationTimer = null;
		}
	}

	private void dismissMigrateProgressDialog() {
		if (this.migrateProgressDialog != null) {
			this.migrateProgressDialog.dismiss();
			this.migrateProgressDialog = null;
		}
	}

	/**
	 * Handles a push intent once per message id: the id goes into the saved set and leaves the
	 * intent, then commercial messages run their action after 300 ms, and others switch to the
	 * reminder's database and post the event as sticky. Returns true for a newly handled message
	 * even if processing threw, which is only logged.
	 */
	private boolean elaboraNotificaPush(Intent intent) {
		if (intent != null && intent.hasExtra("google.message_id")) {
			final String googleMessageId = intent.getStringExtra("google.message_id");
			if (googleMessageId != null && ! notifichePushElaborate.contains(googleMessageId)) {
				notifichePushElaborate.add(googleMessageId);
				intent.removeExtra("google.message_id");
				try {
					if (StringUtils.equalsIgnoreCase(intent.getStringExtra("type"), "commercial")) {
						new Handler().postDelayed(() -> CommercialMessage.handleCTA(this, intent.getExtras()), 300L);
					}
					else {
						ReminderNotificationEvent event = ReminderNotificationEvent.fromIntentExtras(intent.getExtras());
						DatabaseManager.setCurrentDatabase(this, event.db);
						ReminderNotificationEvent.getEventBus().postSticky(event);
					}
				}
				catch (Exception ex) {
					Timber.e(ex);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected void notificationGoRequest(ReminderNotificationReceiverActivity.Callback callback) {
		// Runs the callback at once with this activity.
		callback.go(this);
	}

	/**
	 * Ids of push messages already handled, saved with Icepick so recreation does not replay them.
	 */
	@State
	HashSet<String> notifichePushElaborate = new HashSet<>();

	/**
	 * Last package Uri picked or returned by MyNios; kept across recreation so the error handler
	 * can retry with it or create a local database from it.
	 */
	@State
	Uri packageFileBrowsed = null;

	private void test(View view) {

		View root = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_limit_reached_sales, null);

		((TextView) root.findViewById(R.id.sales)).setText(Html.fromHtml(getString(R.string.PURCHASE_CLOUD_USERS_PROVA_GRATIS_LIMIT_REACHED_SALES, getString(R.string.app_name), getString(R.string.config_sales_email))));
		root.findViewById(R.id.sales).setOnClickListener(v -> {
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:"));
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.config_sales_email) });
			startActivity(Intent.createChooser(emailIntent, null));
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(root);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.CLOSE, null);
		builder.show();
	}

	@Override
	public FragmentActivity getActivity() {
		return this;
	}
}
