/*
 * Base fragment for one module screen. A static factory picks the concrete subclass from the form
 * type and stores the table name, form gguid, trash flag and archive index as arguments. onCreate
 * reads them back and loads the table and form rows from the current database, onActivityCreated
 * sets the activity title, and onStart asks the subclass to load data, refills the action scripts
 * and sends an analytics screen name. Menu builders add run-script, export, empty-trash and
 * archive entries, and archive switches go through the sidebar. Event-bus handlers refresh
 * structure, data, scripts or title when the database or translations change, and per-module
 * settings live as JSON in shared preferences.
 */
package info.done.nios4.moduli.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.home.HomeFragment;
import info.done.nios4.home.sidebar.SidebarFragment;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.moduli.ModuloAgendaMultiFragment;
import info.done.nios4.moduli.ModuloAnagraficaColonneFragment;
import info.done.nios4.moduli.ModuloAnagraficaFragment;
import info.done.nios4.moduli.ModuloDashboardFragment;
import info.done.nios4.moduli.ModuloGalleriaFragment;
import info.done.nios4.moduli.ModuloInvalidFragment;
import info.done.nios4.moduli.ModuloMappaFragment;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.settaggi.ArchiviEditorUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeArchive;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeTranslations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModuloFragment extends HomeFragment implements ScriptLibrary.Program.Implementation {

    /**
     * Codes matched against the form row's "formtype" column; any value without a constant here,
     * such as 7, reaches the default branch and yields ModuloInvalidFragment.
     */
    public static final int TIPO_DASHBOARD = 1;
    public static final int TIPO_ANAGRAFICA = 2;
    public static final int TIPO_AGENDA = 3;
    public static final int TIPO_DOCUMENTO = 4;
    public static final int TIPO_MAPPA = 5;
    public static final int TIPO_GALLERIA = 6;
    public static final int TIPO_TABELLA = 8;

    /**
     * tableInfo is the so_tables row for tableName, kept only when visible to the user's
     * categories; moduloInfo is the so_forms row for the form gguid. Either stays null when no
     * database is current or no row matches.
     */
    protected ContentValues tableInfo;
    protected ContentValues moduloInfo;
    protected String tableName;
    /**
     * eli true means the trash is being shown; arc is the archive index, where 0 is the main
     * archive.
     */
    protected boolean eli = false;
    protected int arc = 0;
    /**
     * Action-program scripts shown in the run-script menu, rebuilt by loadScriptsAzioneProgramma.
     */
    protected List<ContentValues> scriptsAzioneProgramma = new ArrayList<>();

    public static ModuloFragment newInstance(ContentValues moduloInfo, boolean eli, int arc) {
        return newInstance(moduloInfo, eli, arc, false);
    }

    public static ModuloFragment newInstance(ContentValues moduloInfo, boolean eli, int arc, boolean comeAnagrafica) {
        ModuloFragment modulo;
        // The form row must carry "formtype"; getAsInteger returns an Integer, and a null would
        // fail when unboxed for the switch.
        switch (moduloInfo.getAsInteger("formtype")) {
            case TIPO_DASHBOARD:
                modulo = new ModuloDashboardFragment();
                break;
            case TIPO_ANAGRAFICA:
            case TIPO_DOCUMENTO:
            case TIPO_TABELLA:
                // Table-like types choose the column layout when isColonne accepts the form, for
                // example formtype 4 with isColonne true gives ModuloAnagraficaColonneFragment.
                if (ModuloAnagraficaColonneFragment.isColonne(moduloInfo)) {
                    modulo = new ModuloAnagraficaColonneFragment();
                } else {
                    modulo = new ModuloAnagraficaFragment();
                }
                break;
            case TIPO_GALLERIA:
                // comeAnagrafica only changes gallery and map forms, turning them into the plain
                // list; the other types ignore it.
                if (comeAnagrafica) {
                    modulo = new ModuloAnagraficaFragment();
                } else {
                    modulo = new ModuloGalleriaFragment();
                }
                break;
            case TIPO_MAPPA:
                if (comeAnagrafica) {
                    modulo = new ModuloAnagraficaFragment();
                } else {
                    modulo = new ModuloMappaFragment();
                }
                break;
            case TIPO_AGENDA:
                modulo = new ModuloAgendaMultiFragment();
                break;
            default:
                modulo = new ModuloInvalidFragment();
                break;
        }

        // Argomenti
        Bundle b = new Bundle();
        // Only keys are stored, not the rows, so onCreate reloads the rows from the database and a
        // recreated fragment sees current data.
        b.putString("table_name", moduloInfo.getAsString("tablename"));
        b.putString("modulo_gguid", moduloInfo.getAsString("gguid"));
        b.putBoolean("eli", eli);
        b.putInt("arc", arc);
        modulo.setArguments(b);

        return modulo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default and both info rows stay null, so
        // getTitle returns null.
        if (getArguments() != null) {
            tableName = getArguments().getString("table_name");
            eli = getArguments().getBoolean("eli", false);
            arc = getArguments().getInt("arc", 0);
            loadTableAndModuloInfo();
        }
    }

    //----- Ciclo di vita

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is set here rather than in onCreate because it needs the hosting activity to
        // be a HomeActivity.
        loadTitle();
    }

    @Override
    public void onStart() {
        // onStart runs on every return to the screen, so data and the script list are reloaded
        // each time it becomes visible.
        super.onStart();

        // Carica dati
        load();

        // Script azione programma
        loadScriptsAzioneProgramma();
        refreshScriptsAzioneProgrammaUI();

        // Analytics
        FragmentActivity activity = getActivity();
        // The screen name falls back to "N/A" when the form row is missing or its label is blank,
        // otherwise it reads like "Modulo: " followed by the form label.
        if (activity != null) {
            ((App) activity.getApplication()).analyticsSendScreen(String.format("Modulo: %s", StringUtils.defaultIfBlank(moduloInfo == null ? "" : moduloInfo.getAsString("formlabel"), "N/A")));
        }

    }
    
    //----- API pubbliche

    public abstract boolean newInsertionAllowed();

    /**
     * Implemented by subclasses; called from onStart, after database updates and after the trash
     * is emptied.
     */
    public abstract void load();

    public abstract void clear();

    /**
     * Called after the script list changes, so subclasses can show or hide their script controls.
     */
    public abstract void refreshScriptsAzioneProgrammaUI();

    public String getTableName() {
        return tableName;
    }

    public ContentValues getTableInfo() {
        return tableInfo;
    }

    public ContentValues getModuloInfo() {
        return moduloInfo;
    }

    public String getModuloGGUID() { return ( moduloInfo == null ? null : moduloInfo.getAsString("gguid") ); }

    public boolean getEli() {
        return eli;
    }
    public int getArc() {
        return arc;
    }

    /**
     * Uses the translated form label first; without a form row it uses the table label, falling
     * back to the table name; with neither it returns null. A suffix then names the trash or
     * archive, e.g. a form labelled "Clienti" in an archive labelled "Old" gives "Clienti - Old",
     * and a blank archive label gives the generic archive string instead.
     */
    public String getTitle() {

        // Titolo da tradurre
        Context context = requireContext();
        String s = null;
        if (moduloInfo != null) {
            s = SynconeTranslations.get().map(context, moduloInfo.getAsString("formlabel"));
        } else if (tableInfo != null) {
            s = StringUtils.defaultIfBlank(SynconeTranslations.get().map(context, tableInfo.getAsString("tablelabel")), tableName);
        } else {
            return null;
        }

        // Aggiungi etichetta archivio
        if (eli) {
            // The " - " separator is added only when the base title has text.
            s += (!StringUtils.isNotBlank(s) ? "" : " - ") + getString(R.string.TRASH);
        } else if (arc != 0 && tableName != null) {
            // The archive is looked up by table and index and can be null, in which case the
            // generic archive string is used.
            SynconeArchive arcObj = SynconeArchive.getArchiveForTable(DatabaseManager.getCurrentSyncone(context), tableName, arc);
            String label = null;
            if (arcObj != null) {
                label = arcObj.getEtichetta(context);
            }
            s += (!StringUtils.isNotBlank(s) ? "" : " - ") + StringUtils.defaultIfBlank(label, getString(R.string.ARCHIVE));
        }

        return s;

    }

    /**
     * Ritorna il fragment dell'eventuale sidebar parent
     */
    SidebarFragment getSidebarFragment() {
        // A sidebar exists only under HomeActivity; elsewhere this returns null, which turns the
        // reload methods into no-ops.
        Activity parentActivity = getActivity();
        if (parentActivity instanceof HomeActivity) {
            return ((HomeActivity) parentActivity).getSidebarFragment();
        }

        return null;
    }

    /**
     * Legge info modulo e della tabella associata
     */
    public void loadTableAndModuloInfo() {

        // Leggi dati tabella
        Syncone so = DatabaseManager.getCurrentSyncone(requireContext());
        // With no current database both info rows keep their previous values.
        if (so != null) {
            // openDatabase reports whether this call opened the connection, and only then is it
            // closed, leaving a connection opened elsewhere untouched.
            boolean closeDb = so.openDatabase();
            // displayable is a bitmask tested against the user's categories: categories 6 with
            // displayable 4 gives 4, so the row matches; displayable 1 gives 0 and tableInfo
            // becomes null. NOCASE makes the name match case-insensitive, and Locale.US keeps the
            // number in ASCII digits.
            tableInfo = Syncone.getFirst(so.modelForTable("so_tables", null, null,
                    String.format(Locale.US, "tablename = ? COLLATE NOCASE AND displayable & %d != 0", so.getUserInfo().getAsLong("categories")),
                    new String[] {tableName}));
            // Reads the gguid straight from the arguments, so the fragment must have been built
            // through newInstance; onCreate guards this, while OnSynconeDidUpdate calls it
            // directly.
            moduloInfo = so.modelForTable("so_forms", getArguments().getString("modulo_gguid"));

            if (closeDb) {
                so.closeDatabase();
            }
        }

    }

    /**
     * Aggiorna titolo attività
     */
    public void loadTitle() {
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setTitle(getTitle());
        }
    }

    /**
     * Ricarica il fragment selezionando il modulo definito dal fragment
     */
    public void reload() {
        // Asks the sidebar to select the same form with the current trash and archive state, so
        // the module is rebuilt.
        SidebarFragment sidebar = getSidebarFragment();
        if (sidebar != null && getModuloGGUID() != null) {
            sidebar.selectModulo(getModuloGGUID(), eli, arc);
        }
    }

    /**
     * Crea il fragment per l'archivio specificato
     */
    public void reload(boolean eli, int arc) {
        // The parameters shadow the fields, so the requested trash or archive is passed, not the
        // one shown now.
        SidebarFragment sidebar = getSidebarFragment();
        if (sidebar != null && getModuloGGUID() != null) {
            sidebar.selectModulo(getModuloGGUID(), eli, arc);
        }
    }


    /**
     * Ricarica il modulo come elenco o nella sua forma originale, salvando la scelta nelle preferenze
     */
    public void reloadAsList(boolean asList) {
        SidebarFragment sidebar = getSidebarFragment();
        if (sidebar != null && getModuloGGUID() != null) {
            try {
                // The choice is saved before switching so it survives later visits; a JSON failure
                // skips the save but the switch still happens.
                JSONObject moduloPrefs = getModuloPreferences(getContext());
                moduloPrefs.put("comeAnagrafica", asList);
                setModuloPreferences(getContext(), moduloPrefs);
            } catch (JSONException e) {
                /* No prefs */
            }
            sidebar.selectModulo(getModuloGGUID(), eli, arc, asList);
        }
    }

    /**
     * Esegue un inserimento di un nuovo record nella tabella del modulo
     */
    public void newInsertion() {
        // The overload repeats the permission check, so calling it directly is also guarded.
        if (newInsertionAllowed()) {
            newInsertion(null);
        }
    }

    /**
     * Esegue un inserimento di un nuovo record nella tabella del modulo, precompilando alcuni campi
     */
    public void newInsertion(Map<String, Object> organicValues) {
        if (newInsertionAllowed()) {
            FragmentActivity activity = requireActivity();
            Map<String, Object> extras = new HashMap<>();
            // A new record starts in the archive or trash being shown; organicValues are added
            // afterwards and override these keys when they repeat them.
            extras.put("eli", getArguments().getBoolean("eli"));
            extras.put("arc", getArguments().getInt("arc"));
            if (organicValues != null) extras.putAll(organicValues);
            Intent i = DettaglioActivity.buildIntentForNew(activity, tableName, extras, null);
            // Started on the activity, so the result for this request code goes to the activity's
            // onActivityResult, not to this fragment.
            activity.startActivityForResult(i, 9183);
        }
    }

    /**
     * Ottiene gli script azione programma gridbuttons per la tabella
     */
    private void loadScriptsAzioneProgramma() {

        // Cleared first so repeated calls do not duplicate scripts.
        scriptsAzioneProgramma.clear();

        Syncone so = DatabaseManager.getCurrentSyncone(requireContext());

        if (so != null) {
            // Gridbuttons sul database
            scriptsAzioneProgramma.addAll(ScriptUtils.getScripts(so, "**NIOS4", 29));
            // Gridbuttons sulla tabella
            if (tableName != null) {
                // Without a table name only the database-wide scripts are listed.
                scriptsAzioneProgramma.addAll(ScriptUtils.getScripts(so, tableName, 48));
            }
        }

        refreshScriptsAzioneProgrammaUI();

    }

    public boolean hasScriptsAzione() {
        return !scriptsAzioneProgramma.isEmpty();
    }

    public boolean hasSvuotaCestino() {
        Context c = getContext();
        if (c == null) return false;
        Syncone so = DatabaseManager.getCurrentSynconeNN(c);
        // True only when the database has a trash, the trash is shown, the table row is loaded and
        // the user holds the table's "eliminable" permission; a detached fragment gives false.
        return so.hasCestino() && eli && tableInfo != null && so.isUserAllowed(tableInfo.getAsLong("eliminable"));
    }

    /**
     * Ottiene esportabile come CSV/Excel
     */
    public boolean hasExportCsv() {
        // Subclasses that cannot export override this to return false.
        return true; // default true, le eccezioni vanno nel metodo override
    }

    /* ----------- Script azione programma -------- */

    public void buildScriptsAzioneProgrammaMenuItem(NiosMenu menu) {
        if (hasScriptsAzione()) {
            Syncone so = DatabaseManager.getCurrentSyncone(requireActivity());
            if (so != null) {
                // The submenu list is built by a lambda, so it reflects the scripts held when the
                // menu is opened.
                menu.addItem(new NiosMenuItem().label(getString(R.string.SCRIPT_RUN)).icon(R.drawable.script_elenco).subMenu(() -> {
                    List<NiosMenuItem> subMenuItems = new ArrayList<>();
                    for (ContentValues script : scriptsAzioneProgramma) {
                        subMenuItems.add(new NiosMenuItem().label(script.getAsString("scriptname")).icon(R.drawable.script).click((item, value) -> {
                            // Controllo licenza
                            if (ScriptUtils.areScriptsPurchasable(so)) {
                                PurchaseUtils.startPurchaseUnlockActivity(requireActivity());
                                return;
                            }
                            ScriptUtils.buildScript(this, so, script, new ScriptUtils.ErrorDialogListener(requireContext(), script) {
                                @Override
                                public void onScriptCompleted(Script completedScript) {
                                    // Completion can arrive after the fragment is detached;
                                    // getString would throw then, so the toast is skipped.
                                    if (isAdded() && getContext() != null) {
                                        ToastQueue.enqueue(getContext(), getString(R.string.SCRIPT_COMPLETED_s, ScriptUtils.getScriptName(script)), Toast.LENGTH_SHORT);
                                    }
                                }
                            }).start();
                        }));
                    }
                    return subMenuItems;
                }));

            }
        }
    }

    /**
     * The caller's buildListener performs the export; this method only adds the entry and the
     * purchase gate.
     */
    public void buildExportCsvMenuItem(NiosMenu menu, NiosMenuItem.OnClickListener buildListener) {
        if (hasExportCsv()) {
            Activity a = getActivity();
            if (a != null) {
                menu.addItem(new NiosMenuItem().label(getString(R.string.EXPORT_CSV_EXCEL)).icon(R.drawable.export).click((item, value) -> {
                    if (ModuloCSVExport.isExportPurchasable(a)) {
                        PurchaseUtils.startPurchaseUnlockActivity(a);
                    } else {
                        buildListener.onClick(item, value);
                    }
                }));
            }
        }
    }

    public void buildSvuotaCestinoMenuItem(NiosMenu menu) {
        if (hasSvuotaCestino()) {
            Context c = requireContext();
            // The database is captured when the entry is built, and emptying the trash uses that
            // instance.
            Syncone so = DatabaseManager.getCurrentSynconeNN(c);
            menu.addItem(new NiosMenuItem().label(getString(R.string.CESTINO_SVUOTA)).icon(R.drawable.trash_can_72).click((item, value) -> {
                AlertDialog.Builder dlg = new AlertDialog.Builder(c);
                dlg.setMessage(R.string.CESTINO_SVUOTA_CONFERMA);
                dlg.setPositiveButton(R.string.OK, (dialog, which) -> {
                    ArchiviEditorUtils.svuotaCestino(so, tableName);
                    // Reloads so the emptied trash shows no records.
                    load();
                });
                dlg.setNegativeButton(R.string.CANCEL, null);
                dlg.show();
            }));
        }
    }

    /**
     * Lists the main archive, a create entry for administrators when archives are enabled, each
     * archive of the table, and the trash when enabled; the entry for the current view is bold.
     */
    public void showArchivesMenu(View anchorView) {

        // Costruisci menù popup con i comandi
        Context c = requireContext();
        final NiosMenu popupMenu = NiosMenu.create();

        // Database corrente e permessi
        Syncone so = DatabaseManager.getCurrentSynconeNN(c);
        boolean isAdmin = so.hasAdminSettings();

        // Archivio principale
        popupMenu.addItem(new NiosMenuItem().label(getString(R.string.ARCHIVE_0)).bold(!eli && arc == 0).icon(R.drawable.outbox).click((item, value) -> reload(false, 0)));

        // Crea nuovo archivio
        if (so.hasArchivi() && isAdmin) {
            popupMenu.addItem(new NiosMenuItem().label(getString(R.string.ARCHIVI_NUOVO)).icon(R.drawable.add_72).click((item, value) -> ArchiviEditorUtils.creaArchivio(c, so, tableName, null)));
        }

        // Elenco dinamico per l'archivio
        if (so.hasArchivi()) {
            // Each archive entry reloads the module on that archive's index, outside the trash.
            List<SynconeArchive> archivi = SynconeArchive.getArchivesForTable(DatabaseManager.getCurrentSyncone(c), tableName);
            for (SynconeArchive archive : archivi) {
                popupMenu.addItem(new NiosMenuItem().label(archive.getEtichetta(c)).bold(arc == archive.getIndex()).icon(R.drawable.folder).click((item, value) -> reload(false, archive.getIndex())));
            }
        }

        // Cestino
        if (so.hasCestino()) {
            popupMenu.addItem(new NiosMenuItem().label(getString(R.string.TRASH)).bold(eli).icon(R.drawable.trash_can_72).click((item, value) -> reload(true, 0)));
        }

        popupMenu.showAsPopup(c, anchorView, 280f, true);

    }

    /**
     * Se il controller relativo al fragment supporta la gestione del tasto back,
     * ritorni true solamente se l'evento è già stato gestito
     */
    public boolean onBackPressed() {
        // false lets the caller handle the back key itself.
        return false;
    }

    /* ------------ Eventi ------------ */

    /**
     * Database dati modificato
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSynconeDidUpdate(SynconeEvents.DidUpdate ev) {

        boolean formsUpdated = ev.didUpdateTable("so_forms");
        boolean tablesUpdated = ev.didUpdateTable("so_tables");

        // Changes to so_forms or so_tables reload the form and table rows and the title before the
        // data; other updates reload data only when needReloadAfterSynconeDidUpdate agrees. An
        // update touching only so_scriptslua skips both and only refreshes the scripts below.
        if (formsUpdated || tablesUpdated || needReloadAfterSynconeDidUpdate(ev)) {
            if (formsUpdated || tablesUpdated) {
                // Struttura modificata, ricarica modulo e info tabella
                loadTableAndModuloInfo();
                // Aggiorna il titolo perché potrebbe essere cambiato quello del modulo
                loadTitle();
            }
            // Ricarica dati
            load();
        }

        if (ev.didUpdateTable("so_scriptslua")) {
            loadScriptsAzioneProgramma();
        }

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSynconeTranslationsInvalidatedEvent(SynconeTranslations.InvalidatedEvent ev) {
        // Ricarica titolo
        loadTitle();
    }

    /**
     * By default data reloads only when the module's own table changed; subclasses can widen this.
     */
    public boolean needReloadAfterSynconeDidUpdate(SynconeEvents.DidUpdate ev) {
        return ev.didUpdateTable(tableName);
    }

    /**
     * Ottiene dalle preferenze la configurazione del modulo
     */
    public JSONObject getModuloPreferences(Context context) {
        // Uses this module's gguid; when the form row is missing the gguid is null and an empty
        // object comes back.
        return getModuloPreferences(context, getModuloGGUID());
    }

    /**
     * Scrive le preferenze del modulo
     */
    public void setModuloPreferences(Context context, JSONObject prefs) {
        // With a null gguid nothing is written.
        setModuloPreferences(context, getModuloGGUID(), prefs);
    }

    /**
     * Ottiene dalle preferenze la configurazione del modulo
     */
    public static JSONObject getModuloPreferences(Context context, String moduloGguid) {
        try {
            if (context != null && moduloGguid != null) {
                // The key joins database name and gguid, e.g. "demo" and "abc" give "demo_abc", so
                // the same form in two databases keeps separate settings; a missing or blank value
                // parses as "{}".
                String key = DatabaseManager.getCurrentDatabaseNN(context).name + "_" + moduloGguid;
                return new JSONObject(StringUtils.defaultIfBlank(getSharedPreferences(context).getString(key,  "{}"), "{}"));
            } else {
                return new JSONObject();
            }
        } catch (JSONException e) {
            /* Nothing to do... */
        }
        // Reached only after a parse failure, so unreadable stored settings come back as an empty
        // object.
        return new JSONObject();
    }

    /**
     * Scrive le preferenze del modulo
     */
    public static void setModuloPreferences(Context context, String moduloGguid, JSONObject prefs) {
        if (context != null && moduloGguid != null) {
            String key = DatabaseManager.getCurrentDatabaseNN(context).name + "_" + moduloGguid;
            SharedPreferences p = getSharedPreferences(context);
            // The whole object replaces the stored one; apply writes in the background.
            p.edit().putString(key, prefs.toString()).apply();
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // A single preferences file holds the settings of every module.
        return context.getSharedPreferences("MODULO_FRAGMENT", Context.MODE_PRIVATE);
    }

    /**
     * Fragment manager per l'esecuzione degli script
     */
    @Override
    public FragmentManager getOwnFragmentManager() {
        // Scripts show their fragments in this fragment's child manager.
        return getChildFragmentManager();
    }

    /**
     * Overlay di avanzamento per l'esecuzione degli script
     */
    @Override
    public ProgressOverlayUtil getProgressOverlay() {
        // Outside HomeActivity there is no overlay and null is returned.
        return ((getActivity()) instanceof HomeActivity ? ((HomeActivity) getActivity()).getProgressOverlay() : null);
    }
}
