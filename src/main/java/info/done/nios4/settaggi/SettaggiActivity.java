/*
 * Shows a tabbed settings screen for the current database. On creation it opens the database,
 * queries which settings areas have content, adds a tab for each area that does plus a final
 * settings tab that is always added, and closes the database again if its open call returned true.
 * Tab changes go through setCurrentTabIndex, which offers to save pending changes, removes the old
 * fragment and posts creation of the fragment for the new tab into the container. The fragment
 * field is the state shared by tab switching, the add button, back handling and notification
 * handling. currentTabIndex is kept across recreation by Icepick.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.Ads;
import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.grid.GridFragment;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.utils.ui.PopupActivity;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.nios4.utils.ui.TabLayoutEx;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;

import java.util.List;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the owner of the hosted detail and grid fragments, giving them the editor, the progress
 * overlay and the fragment manager.
 */
public class SettaggiActivity extends PopupActivity implements DettaglioFragment.Owner, GridFragment.Owner, ScriptLibrary.Program.Implementation {

	/**
	 * Table that holds the general info record, used by infoExists, infoGet and the INFO tab's
	 * detail fragment.
	 */
	public final static String INFO_TABLE_NAME = "info";

	/**
	 * Each value is stored as the tag of its TabLayout tab. Tabs appear in the order they are
	 * added in onCreate, not in declaration order, so a tab's position must be found with
	 * findTabIndex and never taken from ordinal().
	 */
	public enum Tabs {
		INFO,
		CONTATORI,
		COSTANTI,
		ELENCHI,
		TABELLE_ACCESSORIE,
		RIPARTITORI,
		SEZIONI,
		ARCHIVI,
		SETTAGGI,
		UTENTI
	}

	@BindView(R.id.add)
	View add;

	@BindView(R.id.tabs)
	TabLayout tabs;

	/**
	 * A tab position, not a Tabs value, so it depends on which tabs were added. The default 0 is
	 * always valid because at least the SETTAGGI tab exists.
	 */
	@State
	int currentTabIndex = 0;

	public static void startActivity(Context context) {
		startActivity(context, null);
	}

	public static void startActivity(Context context, Tabs tabToOpen) {
		startActivity(context, tabToOpen, null);
	}

	/**
	 * A blank panel name is not added to the intent. The panel name is only read when the INFO tab
	 * opens an existing record.
	 */
	public static void startActivity(Context context, Tabs tabToOpen, String openPanelNamed) {

		Intent intent = new Intent(context, SettaggiActivity.class);

		if (tabToOpen != null)
			intent.putExtra("initial_tab", tabToOpen);

		if (StringUtils.isNotBlank(openPanelNamed))
			intent.putExtra("initial_panel", openPanelNamed);

		context.startActivity(intent);

	}

	/**
	 * Built with savedInstanceState so it can restore its own state. onBackPressed closes it
	 * before anything else.
	 */
	private CampoEditorManager editor;
	private ProgressOverlayUtil progressOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settaggi);

		ButterKnife.bind(this);

		Icepick.restoreInstanceState(this, savedInstanceState);

		editor = new CampoEditorManager(this, savedInstanceState);
		progressOverlay = new ProgressOverlayUtil(this, findViewById(R.id.progress_overlay));

		Syncone currentSyncone = DatabaseManager.getCurrentSynconeNN(this);

		// The database is closed afterwards only when this returned true, on both the early exit
		// and the normal path.
		boolean sensorsAlreadyOpen = currentSyncone.openDatabase();

		// Without admin settings the activity finishes before any tab or fragment is created.
		if (!currentSyncone.hasAdminSettings()) {
			if (sensorsAlreadyOpen)
				currentSyncone.closeDatabase();
			finish();
			return;
		} else {

			boolean infoMissing = !SettaggiActivity.infoExists(this);

			// In this branch hasAdminSettings() is already true, so the users tab is hidden
			// exactly when the database is local.
			boolean usersMissing = currentSyncone.getDatabase().local || !currentSyncone.hasAdminSettings();
			boolean formsMissing = !SettaggiActivity.sezioniExists(this);
			boolean countersAreEmpty = SettaggiActivity.contatoriIsEmpty(this);
			boolean defaultFieldsAreEmpty = SettaggiActivity.costantiIsEmpty(this);
			boolean listsAreEmpty = ElenchiFragment.getElenchi(currentSyncone).isEmpty();
			boolean tabelleAccessorieAreEmpty = TabelleAccessorieFragment.getTabelleAccessorie(currentSyncone).isEmpty();
			boolean ripartitoriAreEmpty = RipartitoriFragment.getRipartitori(currentSyncone).isEmpty();

			// Every query that decides tab visibility has to run above this close.
			if (sensorsAlreadyOpen)
				currentSyncone.closeDatabase();

			// Crea i tabs sulla base delle liste vuote/piene e del metodo di accesso

			if (!infoMissing) tabs.addTab(tabs.newTab().setTag(Tabs.INFO).setText(R.string.SETTAGGI_TUOI_DATI));
			if (!usersMissing) tabs.addTab(tabs.newTab().setTag(Tabs.UTENTI).setText(R.string.SETTAGGI_UTENTI));
			if (!formsMissing) tabs.addTab(tabs.newTab().setTag(Tabs.SEZIONI).setText(R.string.SETTAGGI_SEZIONI));
			if (!listsAreEmpty) tabs.addTab(tabs.newTab().setTag(Tabs.ELENCHI).setText(R.string.SETTAGGI_LISTE));
			if (!tabelleAccessorieAreEmpty) tabs.addTab(tabs.newTab().setTag(Tabs.TABELLE_ACCESSORIE).setText(R.string.SETTAGGI_EDITOR_TABELLE));
			if (!countersAreEmpty) tabs.addTab(tabs.newTab().setTag(Tabs.CONTATORI).setText(R.string.CONTATORI));
			if (!defaultFieldsAreEmpty) tabs.addTab(tabs.newTab().setTag(Tabs.COSTANTI).setText(R.string.SETTAGGI_COSTANTI));
			if (currentSyncone.hasArchivi()) tabs.addTab(tabs.newTab().setTag(Tabs.ARCHIVI).setText(R.string.SELECT_ARCHIVE_TTL));
			if (!ripartitoriAreEmpty) tabs.addTab(tabs.newTab().setTag(Tabs.RIPARTITORI).setText(R.string.SETTAGGI_RIPARTITORI_VALORE));

			// This tab is added unconditionally, so the tab list is never empty and index 0 always
			// exists.
			tabs.addTab(tabs.newTab().setTag(Tabs.SETTAGGI).setText(R.string.SETTAGGI_SETTAGGI));

			// User selections pass checkPendingChanges as true. The select() calls inside
			// setCurrentTabIndex happen after currentTabIndex already matches the selected tab, so
			// if they reach this listener the call is a no-op and no extra dialog appears.
			tabs.addOnTabSelectedListener(new TabLayoutEx.OnTabSelectedListener() {

				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					setCurrentTabIndex(tab.getPosition(), false, true);
				}

			});

			// On a fresh start no fragment exists yet, so force is passed as true to build one
			// even when the index equals the current one.
			if (savedInstanceState == null) {

				// se viene passato un tab specifico da mostrare

				if (getIntent().hasExtra("initial_tab")) {
					Tabs tabToOpen = (Tabs) getIntent().getSerializableExtra("initial_tab");

					int tabIndex = findTabIndex(tabToOpen);

					// A requested tab that was not added, for example ELENCHI when the lists are
					// empty, gives -1, and the default or restored index is kept.
					if (tabIndex > -1) {
						currentTabIndex = tabIndex;
					}
				}

				setCurrentTabIndex(currentTabIndex, true, false);

			} else {
				// After recreation the fragment manager restores the fragment itself. Here the
				// field is only linked back to it, and its type is mapped to a tag so the matching
				// tab can be selected again.
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
				this.fragment = fragment;
				Tabs fragmentTab = null;
				if (fragment instanceof DettaglioFragment) fragmentTab = Tabs.INFO;
				else if (fragment instanceof ElenchiFragment) fragmentTab = Tabs.ELENCHI;
				else if (fragment instanceof ContatoriEditorFragment) fragmentTab = Tabs.CONTATORI;
				else if (fragment instanceof CostantiEditorFragment) fragmentTab = Tabs.COSTANTI;
				else if (fragment instanceof TabelleAccessorieFragment) fragmentTab = Tabs.TABELLE_ACCESSORIE;
				else if (fragment instanceof RipartitoriFragment) fragmentTab = Tabs.RIPARTITORI;
				else if (fragment instanceof SezioniEditorFragment) fragmentTab = Tabs.SEZIONI;
				else if (fragment instanceof UtentiEditorFragment) fragmentTab = Tabs.UTENTI;
				else if (fragment instanceof ArchiviEditorFragment) fragmentTab = Tabs.ARCHIVI;
				else if (fragment instanceof SettaggiEditorFragment) fragmentTab = Tabs.SETTAGGI;
				TabLayout.Tab tab = null;
				if (fragmentTab != null) {
                    tab = findTab(fragmentTab);
                }
				if (tab != null) {
                    tab.select();
                }
			}
		}

		// The banner is set up only when the activity is not shown as a popup.
		if (!isPopup()) {
			Ads.setupBanner(this);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		((App) getApplication()).analyticsSendScreen("Settaggi");
	}

	private Fragment fragment = null;

	// Seleziona il tab e sostituisce il fragment mostrato, chiedendo prima se salvare le modifiche pendenti
	public void setCurrentTabIndex(int index, boolean force, boolean checkPendingChanges) {

		if ((index != currentTabIndex) || force) {

			// The pending-changes prompt appears only when the current fragment implements
			// FragmentSaveableWithChanges and reports changes.
			if (checkPendingChanges && (fragment != null) && (fragment instanceof FragmentSaveableWithChanges) && ((FragmentSaveableWithChanges) fragment).hasChanges()) {

				final int newIndex = index;
				final boolean newForce = force;

				final TabLayout.Tab currentTab = tabs.getTabAt(currentTabIndex);
				if (currentTab == null) {
					return;
				}
				// Restores the selection the user just moved, so the highlighted tab matches the
				// fragment still on screen while the dialog is open.
				currentTab.select();

				AlertDialog.Builder builder = new AlertDialog.Builder(SettaggiActivity.this);
				builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
				builder.setPositiveButton(R.string.YES, (dialog, whichButton) -> {
                    FragmentSaveableWithChanges fragmentWC = (FragmentSaveableWithChanges) fragment;
                    // The switch runs only from the completion callback passed to save. Passing
                    // false as checkPendingChanges stops the prompt from appearing again.
                    fragmentWC.save(() -> setCurrentTabIndex(newIndex, newForce, false));
                });
				builder.setNegativeButton(R.string.NO, (dialog, whichButton) -> setCurrentTabIndex(newIndex, newForce, false));
				builder.setNeutralButton(R.string.CANCEL, null);
				builder.show();

			} else {

				if (fragment != null) {
					getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				}

				// The index is set before select(), so a listener call caused by select() finds no
				// change and returns.
				currentTabIndex = index;

				final TabLayout.Tab tab = tabs.getTabAt(index);
				if (tab == null) {
					return;
				}
				tab.select();

				// The new fragment is built and committed in a posted runnable, so it runs after
				// this call returns rather than inside the tab selection.
				new Handler().post(() -> {

                    if (Tabs.INFO.equals(tab.getTag())) {

                        // Sezione info:
                        // - Cerca nel database corrente un record delle info generali in INFO_TABLE_NAME
                        // - Se trovato: usa DettaglioFragment per mostrarne i dettagli
                        // - Se non trovato: usa DettaglioFragment per creare un "nuovo" record

                        ContentValues info = SettaggiActivity.infoGet(DatabaseManager.getCurrentSynconeNN(SettaggiActivity.this));
                        // If a record exists, its gguid is edited. Without a record the detail
                        // fragment opens in new-record mode.
                        if (info != null) {
                            String openPanelNamed = null;
                            final Intent intent = getIntent();
                            if (intent.hasExtra("initial_panel")) {
                                openPanelNamed = intent.getStringExtra("initial_panel");
                                openPanelNamed = StringUtils.defaultIfBlank(openPanelNamed, null);
                            }
                            fragment = DettaglioFragment.newInstanceForEditing(INFO_TABLE_NAME, info.getAsString("gguid"), openPanelNamed);
                            // The panel extra is consumed once, so coming back to the INFO tab
                            // later does not reopen that panel.
                            intent.removeExtra("initial_panel");
                        } else {
                            fragment = DettaglioFragment.newInstanceForNew(INFO_TABLE_NAME, null, null);
                        }
                        ((DettaglioFragment) fragment).setTabsHideIfOnlyOne(true);

                    } else if (Tabs.ELENCHI.equals(tab.getTag())) {

                        fragment = ElenchiFragment.newInstance();

                    } else if (Tabs.CONTATORI.equals(tab.getTag())) {

                        fragment = ContatoriEditorFragment.newInstance();

                    } else if (Tabs.COSTANTI.equals(tab.getTag())) {

                        fragment = CostantiEditorFragment.newInstance();

                    } else if (Tabs.TABELLE_ACCESSORIE.equals(tab.getTag())) {

                        fragment = TabelleAccessorieFragment.newInstance();

                    } else if (Tabs.RIPARTITORI.equals(tab.getTag())) {

                        fragment = RipartitoriFragment.newInstance();

                    } else if (Tabs.SEZIONI.equals(tab.getTag())) {

                        fragment = SezioniEditorFragment.newInstance();

                    } else if (Tabs.UTENTI.equals(tab.getTag())) {

                        fragment = UtentiEditorFragment.newInstance();

                    } else if (Tabs.ARCHIVI.equals(tab.getTag())) {

                        fragment = ArchiviEditorFragment.newInstance();

                    } else if (Tabs.SETTAGGI.equals(tab.getTag())) {

                        fragment = SettaggiEditorFragment.newInstance();

                    }

                    try {
                        // The commit runs synchronously. If it throws IllegalStateException the
                        // exception is swallowed, and the field still refers to a fragment that
                        // was never attached.
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss();

                        if ((fragment != null) && (fragment instanceof DettaglioFragment)) {
                            ((DettaglioFragment) fragment).setToolbarBottomVisibility(false);
                        }
                    } catch (IllegalStateException ignored) {
                        // Transazione non eseguibile in questo stato: ignorata
                    }

                    // Visualizza o nasconti la scritta "AGGIUNGI" sulla base del supporto del fragment ad una funzione per l'aggiunta
                    ViewUtils.setVisibility(add, ((fragment instanceof SettaggiFragment) && ((SettaggiFragment) fragment).settaggiHasAdd()));

                });

			}

		}

	}

	/**
	 * Returns null when no tab carries that tag.
	 */
	private TabLayout.Tab findTab(Tabs tabNamed) {
		int index = findTabIndex(tabNamed);
		return index > -1 ? tabs.getTabAt(index) : null;
	}

	/**
	 * Linear search by tag over the tabs actually added. Returns -1 when the tag is absent.
	 */
	private int findTabIndex(Tabs tabNamed) {
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TabLayout.Tab tab1 = this.tabs.getTabAt(i);
			if (tab1 != null && tabNamed.equals(tab1.getTag())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this, outState);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// UI Callbacks
	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	@OnClick(R.id.add)
	void add() {
		// Repeats the check used for the button's visibility, so a click does nothing if the
		// fragment has no add support.
		if (fragment instanceof SettaggiFragment && ((SettaggiFragment) fragment).settaggiHasAdd())
			((SettaggiFragment) fragment).settaggiAdd();
	}

	@OnClick(R.id.close)
	void close() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {

		// Se c'e' un editor aperto lo chiudo, altrimenti chiedo se salvare le modifiche pendenti prima di uscire

		if (editor.isOpen()) {
			// An open field editor takes precedence, so one back press only closes the editor.
			editor.close();
		} else if ((fragment != null) && (fragment instanceof FragmentSaveableWithChanges) && ((FragmentSaveableWithChanges) fragment).hasChanges()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
			builder.setPositiveButton(R.string.YES, (dialog, whichButton) -> {
                FragmentSaveableWithChanges fragmentWC = (FragmentSaveableWithChanges) fragment;
                // Calls the superclass method directly so this override and its dialog are
                // skipped. The activity exits only after save reports completion.
                fragmentWC.save(SettaggiActivity.super::onBackPressed);
            });
			builder.setNegativeButton(R.string.NO, (dialog, whichButton) -> SettaggiActivity.super.onBackPressed());
			builder.setNeutralButton(R.string.CANCEL, null);
			builder.show();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		// The overlay exists even when onCreate finished early, because it is created before the
		// admin-settings check.
		progressOverlay.unbind();
		super.onDestroy();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// DettaglioFragment.Owner
	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public CampoEditorManager getEditor() {
		return this.editor;
	}

	@Override
	public ProgressOverlayUtil getProgressOverlay() {
		return this.progressOverlay;
	}

	@Override
	public FragmentManager getOwnFragmentManager() {
		return getSupportFragmentManager();
	}

	@Override
	public FragmentActivity getActivity() {
		// Satisfies the owner interface by returning this activity itself.
		return this;
	}

	@Override
	public void onDettaglioTitle(String title) {
		// Non usato
	}

	@Override
	public void onDettaglioDeleted() {
		// Non usato
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Shared
	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public static boolean infoExists(Context context) {
		// Returns false when there is no current database. A true result comes from tableInfo
		// alone, not from a row count, and when infoGet later finds no row the INFO tab opens in
		// new-record mode.
		Syncone syncone = DatabaseManager.getCurrentSyncone(context);
		return (syncone != null) && (syncone.tableInfo(INFO_TABLE_NAME).size() > 0);
	}

	public static ContentValues infoGet(Syncone syncone) {
		if (syncone != null) {
			// The anonymous map subclass used for initialization is the reason for the serial
			// warning. The single ordering key is tid, and the first row of the ordered result is
			// returned.
			@SuppressWarnings("serial") ListOrderedMap<String, Boolean> orders = new ListOrderedMap<String, Boolean>() {{
				put("tid", false);
			}};
			List<ContentValues> models = syncone.modelForTable(INFO_TABLE_NAME, null, orders, null, null);
			// An empty result, or a null database, yields null.
			if (models.size() > 0) {
				return models.get(0);
			}
		}
		return null;
	}

	public static boolean sezioniExists(Context context) {
		Syncone syncone = DatabaseManager.getCurrentSyncone(context);
		return (syncone != null) && (syncone.tableInfo("so_forms").size() > 0);
	}

	public static boolean contatoriIsEmpty(Context context) {
		Syncone syncone = DatabaseManager.getCurrentSyncone(context);
		// No current database counts as empty, so the counters tab is hidden.
		return (syncone == null) || !syncone.modelHasRecords("so_counters", null, null);
	}

	public static boolean costantiIsEmpty(Context context) {
		Syncone syncone = DatabaseManager.getCurrentSyncone(context);
		return (syncone == null) || !syncone.modelHasRecords("so_constant", null, null);
	}

	// --------------------------------------------------------------------------------------------------------------------------
	// ReminderNotificationReceiverActivity
	// --------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void notificationGoRequest(final ReminderNotificationReceiverActivity.Callback callback) {

		// Uses the same three-way prompt as onBackPressed. On every path except Cancel the
		// activity finishes before passing itself to the callback, and on Yes this happens only
		// after save completes.
		if ((fragment != null) && (fragment instanceof FragmentSaveableWithChanges) && ((FragmentSaveableWithChanges) fragment).hasChanges()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettaggiActivity.this);
			builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
			builder.setPositiveButton(R.string.YES, (dialog, whichButton) -> {
                FragmentSaveableWithChanges fragmentWC = (FragmentSaveableWithChanges) fragment;
                fragmentWC.save(() -> {
                    finish();
                    callback.go(SettaggiActivity.this);
                });
            });
			builder.setNegativeButton(R.string.NO, (dialog, whichButton) -> {
                finish();
                callback.go(SettaggiActivity.this);
            });
			builder.setNeutralButton(R.string.CANCEL, null);
			builder.show();
		} else {

			finish();

			callback.go(this);

		}

	}

}
