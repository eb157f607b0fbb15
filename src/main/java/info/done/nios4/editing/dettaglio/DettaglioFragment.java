/*
 * onCreate loads the table definition, field model and record (or the initial values) into
 * fieldsByName, groups visible fields into Pannello objects and prepares one GridManager per
 * additional table. onCreateView builds one tab each for the document, the panels, the additional
 * tables and the history, and setCurrentTabIndex chooses which container is visible. A field edit
 * arrives in didChangeObject, which runs finalize steps, read triggers, ripartitori and
 * expressions while inModifica blocks re-entry, then refreshes the views and runs value-changed
 * scripts. Saving chains the checks, pre-save scripts, cloud counters for the record and for each
 * grid, and finally saveChanges. Instance state goes through Icepick, and each grid's state is
 * kept in its own Bundle.
 */
package info.done.nios4.editing.dettaglio;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;

import info.done.nios4.R;
import info.done.nios4.editing.ContatoriUtils;
import info.done.nios4.editing.ControlloLimiti;
import info.done.nios4.editing.Duplicatore;
import info.done.nios4.editing.Estrazioni;
import info.done.nios4.editing.FinalizeUpdateCampo;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.Ripartitore;
import info.done.nios4.editing.Trigger;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.editor.CampoEditorUtils;
import info.done.nios4.editing.grid.GridManager;
import info.done.nios4.editing.grid.GridViewManager;
import info.done.nios4.editing.grid.preferences.GridPreferencesActivity;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.espressioni.OperazionaleUtils;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.moduli.cart.Cart;
import info.done.nios4.moduli.cart.CartManager;
import info.done.nios4.reminders.ReminderEditorActivity;
import info.done.nios4.reminders.ReminderUtils;
import info.done.nios4.script.AzioniPulsanteUtils;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.stampa.PrintManager;
import info.done.nios4.stampa.PrintManagerUI;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.nios4.utils.ui.TabLayoutEx;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.nios4.video.VideoInApp;
import info.done.nios4.video.VideoInAppEvent;
import info.done.nios4.video.VideoInAppLauncher;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeContatore;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUsersProvider;
import info.done.syncone.SynconeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import timber.log.Timber;

/**
 * Scheda di un record: i campi divisi in pannelli (una scheda per pannello), le tabelle aggiuntive,
 * il documento (testata, righe, piedi) e lo storico. Tiene il record in memoria finché non viene
 * salvato, ricalcola espressioni, trigger e ripartitori a ogni modifica ed esegue gli script della
 * tabella. Il contenitore (Owner) fornisce l'editor dei campi e l'overlay di avanzamento.
 */
public class DettaglioFragment extends FragmentSaveableWithChanges implements ScriptLibrary.DataView.Implementation,
        ScriptLibrary.Program.Implementation, GridManager.Owner, CampoEditorManager.Owner, SynconeCampo.Owner,
        SynconeCampoView.Listener {

    /**
     * getOwner casts the hosting activity to this type, so a host that does not implement it fails
     * with ClassCastException; while the fragment is detached getOwner returns null, which the
     * many getOwner() != null checks allow for.
     */
    public interface Owner {
        CampoEditorManager getEditor();
        ProgressOverlayUtil getProgressOverlay();
        void onDettaglioTitle(String title);
        void onDettaglioDeleted();
    }

    /**
     * Tags of the two fixed tabs; panel tabs are tagged with their Pannello object and additional
     * table tabs with the table name, which setCurrentTabIndex uses to tell them apart.
     */
    private static final String TAB_DOCUMENTO = "#documento";
    private static final String TAB_STORICO = "#storico";

    // anatomy
    ViewGroup content;
    /**
     * Views are bound in onCreateView and cleared by unbinder in onDestroyView, so setters that
     * can run without a view check them for null first.
     */
    TabLayoutEx tabs;
    RecyclerView panelContentList;
    ViewGroup documentoContainer;
    ViewGroup tabellaAggiuntivaContainer;
    RecyclerView storicoList;
    View storicoEmpty;
    View toolbarBottom;
    View utaButton;
    View guidaButton;
    TextView saveButton;
    View actionsButton;
    View closeButton;
    private Unbinder unbinder;

    // stato
    String tableName;
    /**
     * Set to tableName + "_rows" only when the table has TTYPE 1, has that additional table and
     * the phone layout is not forced; when set, the first panel and up to three more form the
     * document tab together with those rows.
     */
    String tableNameRows;
    String gguid;
    /**
     * A blank gguid argument makes the record new, and onCreate then generates a random gguid, so
     * the record and its rows share a key before the first save.
     */
    boolean isNew;
    boolean isDuplicate;
    boolean scriptOnStartRun;
    boolean scriptCartOnStartRun;
    boolean videoInAppLaunched;
    /**
     * Index of the tab last shown, used to pick the starting tab when the view is rebuilt.
     */
    int currentTabIndex;
    boolean tabsVisibility = true;
    boolean tabsHideIfOnlyOne;
    boolean panelContentListScrollable = true;
    boolean toolbarBottomVisibility = true;
    boolean forceSchemesPhone;
    /**
     * Filled in onSaveInstanceState and read back in caricaDati, so grid rows and grid views come
     * back after recreation without reloading from the database.
     */
    HashMap<String, Bundle> managersTabelleAggiuntiveInstanceState = new HashMap<>();
    HashMap<String, Bundle> viewManagersTabelleAggiuntiveInstanceState = new HashMap<>();
    /**
     * Name of the field whose editor was open when state was saved; onCreateView reopens it once
     * and clears the name.
     */
    String editorOpenedFieldName;
    /**
     * Every field change is stored here as text by field name; after recreation caricaDati writes
     * the values back over the freshly built record, and a successful save clears the map.
     */
    HashMap<String, String> editedValues = new HashMap<>();
    /**
     * The script state fields stay null until a script sets them, and null means the default
     * applies: the edit permission for save and enabled for actions.
     */
    Boolean scriptStateSaveEnabled;
    Boolean scriptStateActionsEnabled;
    HashMap<String, Integer> scriptStateFieldBackgroundColor = new HashMap<>();
    HashMap<String, Integer> scriptStateFieldForegroundColor = new HashMap<>();
    HashMap<String, String> scriptStateFieldLabel = new HashMap<>();
    String scriptStateSaveLabel;
    Boolean scriptStateHideUtaButton;
    Boolean scriptStateHideRipartitori;
    HashSet<String> scriptStateHideAdditionalTable = new HashSet<>();
    HashSet<String> scriptStateHideAdditionalTableToolbar = new HashSet<>();

    // dati
    public Syncone syncone;
    private SynconeFileManager fileManager;
    private SynconeTable table;
    /**
     * Rows of so_fields for this table, ordered by panelindex and then ind; this order fixes the
     * order of panels and of fields within them.
     */
    private List<ContentValues> fieldsModel = new ArrayList<>();
    /**
     * The record being edited, keyed by field name; lookups here are exact, while getFieldByName
     * ignores case.
     */
    private Map<String, SynconeCampo> fieldsByName = new HashMap<>();
    /**
     * Visible fields in so_fields order; the editable list is a subset of them and gives the
     * editor its previous and next order.
     */
    private final List<SynconeCampo> fieldsVisible = new ArrayList<>();
    private final List<SynconeCampo> fieldsVisibleAndEditable = new ArrayList<>();
    private final List<Pannello> pannelli = new ArrayList<>();
    /**
     * Insertion order follows additionals_tables, which sets both the tab order and the order in
     * which grids are checked and saved.
     */
    private final Map<String, GridManager> managersTabelleAggiuntive = new LinkedHashMap<>();
    private List<Ripartitore> ripartitori = new ArrayList<>();
    /**
     * From a key field name to the triggers that list it in "key"; one trigger can sit under
     * several fields.
     */
    private final Map<String, List<JSONObject>> triggerLettura = new HashMap<>();
    /**
     * Names of local fields read by any table expression; an edit that touches none of them skips
     * recomputing the expressions.
     */
    private final Set<String> espressioniDipendenze = new HashSet<>();
    /**
     * Starts true so field changes made while caricaDati builds the record start no cascade;
     * caricaDati sets it false at its end, and didChangeObject sets it again while it writes other
     * fields.
     */
    private boolean inModifica = true;

    // viste dei tab
    private final List<Object> tabsTags = new ArrayList<>();
    /**
     * One adapter per panel that has its own tab, rebuilt each time the view is created.
     */
    private final Map<Pannello, PannelloAdapter> pannelliAdapter = new HashMap<>();
    private DocumentoViewManager documentoViewManager;
    private GridViewManager tabellaAggiuntivaViewManager;
    private String tabellaAggiuntivaViewManagerName;
    /**
     * The row opened in its own detail screen; onStart rereads it from the database and clears the
     * gguid.
     */
    private String rigaApertaTabella, rigaApertaGguid;

    // script
    private EasyImage imagePicker;
    /**
     * The field and the script waiting for an image; onActivityResult resumes the script on every
     * outcome.
     */
    private String imagePickerField;
    private Script imagePickerScript;

    /**
     * Both maps are copied into HashMaps so they can be stored as Serializable arguments, and null
     * becomes an empty map; without a gguid argument, onCreate treats the record as new.
     */
    public static DettaglioFragment newInstanceForNew(String tableName, Map<String, Object> initialValues, Map<String, List<Map<String, Object>>> initialValuesTabelleAggiuntive) {
        Bundle args = new Bundle();
        args.putString("tablename", tableName);
        args.putSerializable("initialValues", initialValues != null ? new HashMap<>(initialValues) : new HashMap<String, Object>());
        args.putSerializable("initialValuesTabelleAggiuntive", initialValuesTabelleAggiuntive != null ? new HashMap<>(initialValuesTabelleAggiuntive) : new HashMap<String, List<Map<String, Object>>>());
        return newInstance(args);
    }

    public static DettaglioFragment newInstanceForEditing(String tableName, String gguid) {
        return newInstanceForEditing(tableName, gguid, null);
    }

    /**
     * openPanelNamed, se non null, sceglie la scheda del pannello con quel nome.
     */
    public static DettaglioFragment newInstanceForEditing(String tableName, String gguid, String openPanelNamed) {
        // The gguid is the key of the record to edit; openPanelNamed is read only at the first
        // view creation.
        Bundle args = new Bundle();
        args.putString("tablename", tableName);
        args.putString("gguid", gguid);
        args.putString("openPanelNamed", openPanelNamed);
        return newInstance(args);
    }

    /**
     * Gli extra dell'Intent costruito da DettaglioActivity diventano gli argomenti del fragment.
     */
    public static DettaglioFragment newInstanceFromIntent(Intent intent) {
        // The extras are copied into a new Bundle, so keys such as duplicate, cart and
        // cartWithScriptCode reach the fragment as arguments.
        return newInstance(intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle());
    }

    private static DettaglioFragment newInstance(Bundle args) {
        DettaglioFragment f = new DettaglioFragment();
        f.setArguments(args);
        return f;
    }

    private Owner getOwner() {
        return (Owner) getActivity();
    }

    private Bundle args() {
        // An empty Bundle stands in when there are no arguments, so every lookup returns its
        // default.
        return getArguments() != null ? getArguments() : new Bundle();
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Ciclo di vita                                                                               */
    /* ------------------------------------------------------------------------------------------ */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the identity comes from the arguments; after recreation Icepick
        // restores it, including the generated gguid, so a new record keeps the same key.
        if (savedInstanceState == null) {
            tableName = args().getString("tablename");
            gguid = args().getString("gguid");
            isNew = StringUtils.isBlank(gguid);
            isDuplicate = args().getBoolean("duplicate");
            if (isNew) gguid = SynconeUtils.randomGguid();
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }
        // Taken on every creation, restored or not, before caricaDati uses them.
        syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
        fileManager = DatabaseManager.getCurrentFileManagerNN(requireContext());
        caricaDati();
    }

    @SuppressWarnings("unchecked")
    private void caricaDati() {
        // The flag from openDatabase decides whether caricaDati closes the database at its end.
        boolean isOpen = syncone.openDatabase();
        table = new SynconeTable(Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{tableName})));

        ListOrderedMap<String, Boolean> orderby = new ListOrderedMap<>();
        orderby.put("panelindex", true);
        orderby.put("ind", true);
        // Deleted fields (eli not 0) are left out of the model, so they get no field object or
        // view.
        fieldsModel = syncone.modelForTable("so_fields", null, orderby, "tablename = ? COLLATE NOCASE AND eli == 0", new String[]{tableName});

        // If an existing gguid has no row, record stays null and the new-record branch below
        // builds the fields from the initial values.
        ContentValues record = isNew ? null : syncone.modelForTable(tableName, gguid);
        // le modifiche ripristinate, prima che la costruzione del record vi aggiunga i valori iniziali
        boolean modificheRipristinate = !editedValues.isEmpty();
        if (record != null) {
            fieldsByName = SynconeUtils.buildRecord(gguid, fieldsModel, record, this);
        } else {
            Map<String, Object> initialValues = (Map<String, Object>) args().getSerializable("initialValues");
            // The initial values are copied before building, so the argument map is not handed
            // over itself.
            fieldsByName = SynconeUtils.buildRecord(gguid, fieldsModel, initialValues != null ? new HashMap<>(initialValues) : new HashMap<>(), null, this, true, this);
        }
        // Restored edits override stored or initial values; inModifica is still true here, so they
        // start no cascade.
        for (Map.Entry<String, String> edited : editedValues.entrySet()) {
            SynconeCampo campo = fieldsByName.get(edited.getKey());
            if (campo != null) campo.setObj(edited.getValue());
        }

        // campi visibili ed editabili, nell'ordine di pannello
        boolean tableEditable = syncone.isUserAllowed(table.getPermessiEditazione());
        // The first time a panel name appears its Pannello is created, so panels come in the order
        // of panelindex.
        Map<String, Pannello> pannelliPerNome = new LinkedHashMap<>();
        for (ContentValues field : fieldsModel) {
            SynconeCampo campo = fieldsByName.get(field.getAsString("fieldname"));
            // Fields with ind -10 or without view permission are left out completely: no panel, no
            // editor and no mandatory check, since checkObbligatori only looks at fieldsVisible.
            if (campo == null || campo.getInd() == -10 || !syncone.isUserAllowed(campo.getPermessiVisualizzazione())) continue;
            fieldsVisible.add(campo);
            // Editable means the table and the field both allow editing, the field has an editor,
            // and no table expression writes to it.
            if (tableEditable && campo.supportsEditor() && syncone.isUserAllowed(campo.getPermessiEditazione()) && !table.hasEspressioneField(campo.getNomeCampo())) {
                fieldsVisibleAndEditable.add(campo);
            }
            // A null panel name counts as empty, so fields without a panel share one Pannello.
            String nome = StringUtils.defaultString(campo.getPannello());
            Pannello pannello = pannelliPerNome.get(nome);
            if (pannello == null) {
                pannello = new Pannello();
                pannello.nome = nome;
                pannelliPerNome.put(nome, pannello);
            }
            pannello.rows.add(campo);
        }
        pannelli.addAll(pannelliPerNome.values());
        // There is always at least one panel, because the document tab reads pannelli.get(0).
        if (pannelli.isEmpty()) pannelli.add(new Pannello());

        // espressioni e trigger di lettura
        for (SynconeTable.Espressione espressione : table.getEspressioniOrEmpty()) {
            // Only the local names each expression reads join the dependency set.
            espressioniDipendenze.addAll(Operazionale.expressionFieldsNames(espressione.getExp()).get(Operazionale.K_LOCAL));
        }
        JSONArray triggers = table.getParametriOrEmpty().optJSONArray("trigger");
        for (int i = 0; triggers != null && i < triggers.length(); i++) {
            JSONObject trigger = triggers.optJSONObject(i);
            // StringUtils.split drops empty pieces, so a key of "a,,b" gives two entries, a and b.
            String[] keys = trigger != null ? StringUtils.split(trigger.optString("key", ""), ",") : null;
            for (int k = 0; keys != null && k < keys.length; k++) {
                String campo = Operazionale.nomeCampoInChiaveEspressione(keys[k].trim());
                if (!triggerLettura.containsKey(campo)) triggerLettura.put(campo, new ArrayList<>());
                triggerLettura.get(campo).add(trigger);
            }
        }
        ripartitori = Ripartitore.getRipartitoriFromTabella(table);

        // tabelle aggiuntive
        Map<String, List<Map<String, Object>>> initialRows = (Map<String, List<Map<String, Object>>>) args().getSerializable("initialValuesTabelleAggiuntive");
        // Each name in additionals_tables becomes one GridManager; blank names and tables missing
        // from the database are skipped and get no tab.
        JSONArray aggiuntive = table.getParametriOrEmpty().optJSONArray("additionals_tables");
        for (int i = 0; aggiuntive != null && i < aggiuntive.length(); i++) {
            String nome = aggiuntive.optString(i);
            if (StringUtils.isBlank(nome) || !syncone.tableExists(nome)) continue;
            GridManager gm = new GridManager(requireActivity(), syncone, fileManager, this, nome);
            // Source of the rows in order of priority: saved grid state, then the stored rows of
            // an existing record, then the initial rows passed for a new one.
            Bundle stato = managersTabelleAggiuntiveInstanceState.get(nome);
            if (stato != null) {
                gm.restoreInstanceState(stato);
            } else if (record != null) {
                gm.loadRowsFromDB(gguid);
            } else if (initialRows != null && initialRows.get(nome) != null) {
                for (Map<String, Object> riga : initialRows.get(nome)) gm.rowAdd(riga, true);
                // Row expressions are resolved once, after all initial rows have been added.
                gm.resolveExpressionsInRighe();
            }
            managersTabelleAggiuntive.put(nome, gm);
        }
        // forceSchemesPhone is checked here for a call made before onCreate; setForceSchemesPhone
        // clears tableNameRows for a later call.
        if (table.getParametriOrEmpty().optInt("TTYPE") == 1 && managersTabelleAggiuntive.containsKey(tableName + "_rows") && !forceSchemesPhone) {
            tableNameRows = tableName + "_rows";
        }

        // Expressions are computed only for a new record with no restored edits, so stored values
        // and restored edits are not overwritten.
        if (record == null && !modificheRipristinate) {
            OperazionaleUtils.resolveExpressions(table.getEspressioniOrEmpty(), fieldsByName, this);
        }
        applicaStatoScript();
        if (isOpen) syncone.closeDatabase();
        // From here on, field changes start the cascade in didChangeObject.
        inModifica = false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dettaglio, container, false);
        unbinder = ButterKnife.bind(this, v);
        Context context = v.getContext();

        panelContentList.setLayoutManager(new LinearLayoutManager(context));
        // The stored flag is applied here because the setter may have run before the view existed.
        panelContentList.setNestedScrollingEnabled(panelContentListScrollable);
        storicoList.setLayoutManager(new LinearLayoutManager(context));

        tabsTags.clear();
        int tabIniziale = currentTabIndex;
        // openPanelNamed is used only when there is no saved state, so after recreation the last
        // tab the user saw wins.
        String openPanelNamed = savedInstanceState == null ? args().getString("openPanelNamed") : null;
        int primoPannello = 0;
        if (tableNameRows != null) {
            // At most three footers after the header panel: with five panels, panel 0 is the
            // header, 1 to 3 are the footers and panel 4 gets its own tab; with one panel there
            // are no footers.
            Pannello[] piedi = new Pannello[Math.min(3, pannelli.size() - 1)];
            for (int i = 0; i < piedi.length; i++) piedi[i] = pannelli.get(i + 1);
            documentoViewManager = new DocumentoViewManager(requireActivity(), syncone, documentoContainer, pannelli.get(0),
                    managersTabelleAggiuntive.get(tableNameRows), piedi, this, getOwner().getEditor());
            aggiungiTab(SynconeTranslations.get().map(context, table.getEtichetta()), TAB_DOCUMENTO);
            // The header and footer panels live inside the document tab, so the panel loop skips
            // them.
            primoPannello = piedi.length + 1;
        }
        for (int i = primoPannello; i < pannelli.size(); i++) {
            Pannello pannello = pannelli.get(i);
            pannelliAdapter.put(pannello, new PannelloAdapter(pannello, 8, SynconeCampoView.CampoViewHost.DYNAMIC, this));
            // tabsTags.size() before aggiungiTab is the index the new tab will get.
            if (openPanelNamed != null && StringUtils.equalsIgnoreCase(openPanelNamed, pannello.nome)) tabIniziale = tabsTags.size();
            // An unnamed panel uses the table's label as its tab name.
            aggiungiTab(SynconeTranslations.get().map(context, StringUtils.defaultIfBlank(pannello.nome, table.getEtichetta())), pannello);
        }
        for (Map.Entry<String, GridManager> gm : managersTabelleAggiuntive.entrySet()) {
            // The rows table already sits inside the document tab, so it gets no tab of its own.
            if (!gm.getKey().equals(tableNameRows)) aggiungiTab(gm.getValue().getEtichettaTabellaOrRighe(), gm.getKey());
        }
        // The history tab exists only for records already stored; saveChanges adds it after the
        // first save.
        if (!isNew) aggiungiTab(getString(R.string.STORICO), TAB_STORICO);
        // Tabs hidden by scripts stay hidden when the view is rebuilt.
        for (String nome : scriptStateHideAdditionalTable) tabs.hideTabByTag(nome);
        tabs.addOnTabSelectedListener(new TabSelectedListener(this));

        setTabsVisibility(tabsVisibility);
        setToolbarBottomVisibility(toolbarBottomVisibility);
        aggiornaToolbar();
        // The index is clamped to the last tab: a saved index of 5 with 3 tabs selects tab 2.
        setCurrentTabIndex(Math.min(tabIniziale, tabs.getTabCount() - 1), true);

        // The editor open at the last save is reopened once; clearing the name keeps a later view
        // rebuild from reopening it.
        if (editorOpenedFieldName != null && fieldsByName.containsKey(editorOpenedFieldName)) {
            editorOpen(fieldsByName.get(editorOpenedFieldName));
            editorOpenedFieldName = null;
        }
        aggiornaTitolo();
        return v;
    }

    private void aggiungiTab(String etichetta, Object tag) {
        TabLayout.Tab tab = tabs.newTab().setText(etichetta).setTag(tag);
        tabsTags.add(tag);
        tabs.addTab(tab, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // After coming back from a row's own detail screen, that row is reread so edits made there
        // show here.
        if (rigaApertaGguid != null) {
            managersTabelleAggiuntive.get(rigaApertaTabella).reloadRowFromDB(rigaApertaGguid);
            rigaApertaGguid = null;
        }
        // The flag keeps the new or open scripts from running again on later onStart calls.
        if (!scriptOnStartRun) {
            scriptOnStartRun = true;
            runScripts(ScriptUtils.getScripts(syncone, tableName, isNew ? ScriptUtils.TIPO_NUOVA_SCHEDA : ScriptUtils.TIPO_APRI_SCHEDA), null, true);
        }
        String cartScriptCode = args().getString("cartWithScriptCode");
        // The cart script from the arguments runs once, with this fragment as its dataview.
        if (!scriptCartOnStartRun && cartScriptCode != null) {
            scriptCartOnStartRun = true;
            Script script = ScriptUtils.buildScript(this, syncone, "", args().getString("cartWithScript", ""), cartScriptCode, null);
            script.setGlobal("dataview", new ScriptLibrary.DataView(new WeakReference<>(requireActivity()), this, script));
            script.start();
        }
        int evento = isNew ? VideoInApp.EVENT_NEW : VideoInApp.EVENT_OPEN;
        // videoInAppLaunched takes the result of launch, so a launch that does not happen is tried
        // again on the next onStart.
        if (!videoInAppLaunched && VideoInAppEvent.shouldAutoLaunch(requireContext(), tableName, evento)) {
            videoInAppLaunched = VideoInAppLauncher.launch(requireContext(), false, VideoInApp.getForTableEvent(syncone, tableName, evento), tableName, evento);
        }
    }

    @Override
    public void onStop() {
        // Subscribed only between onStart and onStop; being sticky, a preferences change posted
        // while stopped is delivered on the next register.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** Le colonne scelte per una sotto tabella si vedono subito nella sua griglia. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGridPreferencesChanged(GridPreferencesActivity.GridPreferencesChanged event) {
        // Both the open grid and the document's rows grid reload their column preferences.
        if (tabellaAggiuntivaViewManager != null) tabellaAggiuntivaViewManager.reloadPreferences(event);
        if (documentoViewManager != null) documentoViewManager.getRowsViewManager().reloadPreferences(event);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Grid and grid view states are put into the maps before Icepick saves the fragment, so
        // this order matters.
        for (Map.Entry<String, GridManager> gm : managersTabelleAggiuntive.entrySet()) {
            managersTabelleAggiuntiveInstanceState.put(gm.getKey(), gm.getValue().saveInstanceState());
        }
        if (tabellaAggiuntivaViewManager != null) {
            viewManagersTabelleAggiuntiveInstanceState.put(tabellaAggiuntivaViewManagerName, tabellaAggiuntivaViewManager.saveInstanceState());
        }
        SynconeCampo aperto = getOwner() != null ? getOwner().getEditor().getOpenedCampo() : null;
        // The name is kept only if the open editor shows this record's own field object, not a
        // field of a grid row that has the same name.
        editorOpenedFieldName = aperto != null && fieldsByName.get(aperto.getNomeCampo()) == aperto ? aperto.getNomeCampo() : null;
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        // View managers are unloaded and dropped, while the GridManagers keep their data for the
        // next view.
        if (tabellaAggiuntivaViewManager != null) tabellaAggiuntivaViewManager.unload();
        tabellaAggiuntivaViewManager = null;
        if (documentoViewManager != null) documentoViewManager.unload();
        documentoViewManager = null;
        for (PannelloAdapter adapter : pannelliAdapter.values()) adapter.unload();
        pannelliAdapter.clear();
        unbinder.unbind();
        super.onDestroyView();
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Schede                                                                                      */
    /* ------------------------------------------------------------------------------------------ */

    /**
     * Mostra il contenuto della scheda in posizione index (tra quelle visibili); con selectTab la
     * seleziona anche nella barra, e il contenuto arriva dal listener della barra.
     */
    public void setCurrentTabIndex(int index, boolean selectTab) {
        // An index out of range finds no tab and does nothing.
        TabLayout.Tab tab = tabs.getTabAt(index);
        if (tab == null) return;
        // Selecting the tab lets the bar's listener show its content, so returning here avoids
        // doing the work twice.
        if (selectTab && !tab.isSelected()) {
            tab.select();
            return;
        }
        currentTabIndex = index;
        Object tag = tab.getTag();

        // Only one grid view exists at a time: leaving its tab saves its state and unloads it, and
        // coming back rebuilds it from that state.
        if (tabellaAggiuntivaViewManager != null && !tag.equals(tabellaAggiuntivaViewManagerName)) {
            viewManagersTabelleAggiuntiveInstanceState.put(tabellaAggiuntivaViewManagerName, tabellaAggiuntivaViewManager.saveInstanceState());
            tabellaAggiuntivaViewManager.unload();
            tabellaAggiuntivaViewManager = null;
        }
        ViewUtils.setVisibility(panelContentList, tag instanceof Pannello);
        ViewUtils.setVisibility(documentoContainer, TAB_DOCUMENTO.equals(tag));
        ViewUtils.setVisibility(tabellaAggiuntivaContainer, managersTabelleAggiuntive.containsKey(tag));
        ViewUtils.setVisibility(storicoList, TAB_STORICO.equals(tag));
        // The empty history message stays hidden until the history below has been loaded and found
        // empty.
        storicoEmpty.setVisibility(View.GONE);

        if (tag instanceof Pannello) {
            panelContentList.setAdapter(pannelliAdapter.get(tag));
        } else if (managersTabelleAggiuntive.containsKey(tag) && tabellaAggiuntivaViewManager == null) {
            // Reselecting the tab of the grid already shown keeps its view instead of building a
            // new one.
            tabellaAggiuntivaViewManagerName = (String) tag;
            tabellaAggiuntivaViewManager = new GridViewManager(requireActivity(), syncone, tabellaAggiuntivaContainer,
                    managersTabelleAggiuntive.get(tag), getOwner().getEditor(), false, true, true, true, true);
            tabellaAggiuntivaViewManager.restoreInstanceState(viewManagersTabelleAggiuntiveInstanceState.get(tag));
            tabellaAggiuntivaViewManager.setToolbarOpenRowDetailVisibility(true);
            // A toolbar hidden by a script stays hidden when the grid view is rebuilt.
            if (scriptStateHideAdditionalTableToolbar.contains(tag)) tabellaAggiuntivaViewManager.setToolbarVisibility(false);
        } else if (TAB_STORICO.equals(tag)) {
            // The history is read again each time its tab is shown.
            Storico storico = new Storico(syncone, tableName, gguid);
            List<ContentValues> rows = storico.getRows();
            storicoList.setAdapter(new StoricoAdapter(storico, rows));
            ViewUtils.setVisibility(storicoEmpty, rows.isEmpty());
        }
    }

    public void setTabsVisibility(boolean visibility) {
        tabsVisibility = visibility;
        // Hidden when asked, or when tabsHideIfOnlyOne is set and there is at most one tab;
        // tabsTags counts every added tab, including those hidden by scripts.
        if (tabs != null) ViewUtils.setVisibility(tabs, visibility && !(tabsHideIfOnlyOne && tabsTags.size() <= 1));
    }

    public void setTabsHideIfOnlyOne(boolean hide) {
        tabsHideIfOnlyOne = hide;
        setTabsVisibility(tabsVisibility);
    }

    public void setPanelContentListScrollable(boolean scrollable) {
        panelContentListScrollable = scrollable;
        if (panelContentList != null) panelContentList.setNestedScrollingEnabled(scrollable);
    }

    public void setToolbarBottomVisibility(boolean visibility) {
        toolbarBottomVisibility = visibility;
        if (toolbarBottom != null) ViewUtils.setVisibility(toolbarBottom, visibility);
    }

    /**
     * Con il layout da telefono forzato, la tabella delle righe di un documento è mostrata come
     * una normale tabella aggiuntiva.
     */
    public void setForceSchemesPhone(boolean force) {
        // Either way the change takes effect at the next onCreateView.
        forceSchemesPhone = force;
        if (force) tableNameRows = null;
    }

    private void aggiornaToolbar() {
        if (saveButton == null) return;
        saveButton.setEnabled(isSaveEnabled());
        // A disabled save button is dimmed to 40% opacity.
        saveButton.setAlpha(isSaveEnabled() ? 1f : 0.4f);
        if (scriptStateSaveLabel != null) saveButton.setText(scriptStateSaveLabel);
        ViewUtils.setVisibility(actionsButton, isActionsEnabled());
        // The UTA button needs every condition: not hidden by a script, saving enabled, a uta
        // field in the record and a user list for the table.
        ViewUtils.setVisibility(utaButton, !Boolean.TRUE.equals(scriptStateHideUtaButton) && isSaveEnabled() && fieldsByName.containsKey("uta")
                && SynconeUsersProvider.getUsersForTableUTA(syncone, table) != null);
        ViewUtils.setVisibility(guidaButton, !VideoInApp.getForTable(syncone, tableName).isEmpty());
    }

    private void aggiornaTitolo() {
        if (getOwner() != null) getOwner().onDettaglioTitle(getRecordTitle());
    }

    /**
     * Il titolo dal formato "list_layout.title" della tabella; se vuoto, l'etichetta della tabella.
     */
    @Override
    public String getRecordTitle() {
        // The title format is translated first, then its placeholders are replaced with the
        // current field values.
        Context context = syncone.getContext();
        JSONObject layout = table.getParametriOrEmpty().optJSONObject("list_layout");
        String formato = layout != null ? SynconeTranslations.get().map(context, layout.optString("title")) : "";
        String titolo = StringUtils.isBlank(formato) ? "" : Operazionale.stringByReplacingVariableDescription(context, formato,
                SynconeUtils.recordToContentValues(fieldsByName.values()), this, SynconeUtils.buildFormatInfo(fieldsModel), false, true);
        // A blank result falls back to the table's label for new records or the normal label
        // otherwise.
        return StringUtils.defaultIfBlank(titolo.trim(), SynconeTranslations.get().map(context, isNew ? table.getEtichettaNuovo() : table.getEtichetta()));
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Pulsanti                                                                                    */
    /* ------------------------------------------------------------------------------------------ */

    void showUtaEditor(View v) {
        // If either the user list or the uta field is missing, nothing opens.
        List<SynconeUsersProvider.User> users = SynconeUsersProvider.getUsersForTableUTA(syncone, table);
        SynconeCampo uta = fieldsByName.get("uta");
        if (users != null && uta != null) new UtaEditorPopup(v.getContext(), users, uta).show(v, true, 280);
    }

    void apriGuida(View v) {
        VideoInAppLauncher.launch(v.getContext(), true, VideoInApp.getForTable(syncone, tableName));
    }

    void save() {
        save(null);
    }

    void close() {
        // Closing goes through the activity's back handling rather than finishing it directly.
        requireActivity().onBackPressed();
    }

    void showActions(View anchor) {
        Context context = anchor.getContext();
        NiosMenu menu = NiosMenu.create();
        // The print templates are queried each time the menu opens.
        List<ContentValues> stampe = syncone.modelForTable("so_prints", null, null, "tablename = ? COLLATE NOCASE AND eli = 0", new String[]{tableName});

        // With zero or one template there is a single Print item: zero shows a dialog, one prints
        // at once; with more, the templates go in a submenu built through buildActionsSubMenu.
        if (stampe.size() <= 1) menu.addItem(new NiosMenuItem().label(getString(R.string.PRINT)).icon(R.drawable.export).click((i, tag) -> {
            if (stampe.isEmpty()) {
                new AlertDialog.Builder(context).setMessage(R.string.PRINT_NO_TEMPLATE).setPositiveButton(R.string.OK, null).show();
            } else if (stampe.size() == 1) {
                stampa(stampe.get(0));
            }
        }));
        if (stampe.size() > 1) {
            menu.addItem(new NiosMenuItem().label(getString(R.string.PRINT)).icon(R.drawable.export).subMenu(new ActionsSubMenuGetter(this, 1, isNew, context, stampe)));
        }

        // Duplication is offered only for stored records that can be saved, one item per target
        // table.
        if (!isNew && isSaveEnabled()) {
            for (SynconeTable destinazione : Duplicatore.getTabelleDuplicazione(syncone, tableName, table.getParametriOrEmpty())) {
                menu.addItem(new NiosMenuItem().label(getString(R.string.DUPLICATE_s, SynconeTranslations.get().map(context, destinazione.getEtichetta())))
                        .icon(R.drawable.add_72).click((i, tag) -> duplica(destinazione.getNomeTabella())));
            }
        }

        // Reminders need a stored record, a cloud database and a truthy "A" in the reminder
        // parameter.
        if (!isNew && !syncone.getDatabase().local && SynconeJSONUtils.optTruthy(table.getParametriOrEmpty().optJSONObject("reminder"), "A")) {
            menu.addItem(new NiosMenuItem().label(getString(R.string.ADD_NEW_REMINDER)).icon(R.drawable.bell)
                    .click((i, tag) -> ReminderEditorActivity.startActivityForNewForRecord(context, tableName, gguid, tableName, gguid)));
        }

        for (ContentValues script : ScriptUtils.getScripts(syncone, tableName, ScriptUtils.TIPO_AZIONE_SCHEDA)) {
            menu.addItem(new NiosMenuItem().label(ScriptUtils.getScriptName(script)).icon(R.drawable.script).click((i, tag) ->
                    runScripts(Collections.singletonList(script), () -> ToastQueue.enqueue(context, getString(R.string.SCRIPT_COMPLETED_s, ScriptUtils.getScriptName(script)), Toast.LENGTH_SHORT), true)));
        }

        // Deleting needs the delete permission and is confirmed in a dialog first.
        if (!isNew && syncone.isUserAllowed(table.getPermessiEliminazione())) {
            menu.addItem(new NiosMenuItem().label(getString(R.string.DELETE)).icon(R.drawable.trash_can_72).click((i, tag) ->
                    new AlertDialog.Builder(context).setTitle(R.string.DELETE_GENERIC_TTL).setMessage(R.string.DELETE_GENERIC_MSG)
                            .setPositiveButton(R.string.YES, (d, w) -> elimina()).setNegativeButton(R.string.NO, null).show()));
        }

        if (menu.isEmpty()) {
            new AlertDialog.Builder(context).setMessage(R.string.DETTAGLIO_ACTIONS_NONE).setPositiveButton(R.string.OK, null).show();
        } else {
            menu.showAsPopup(context, anchor, 280, true);
        }
    }

    /**
     * Una voce per ogni modello di stampa (details).
     */
    @SuppressWarnings("unchecked")
    List<NiosMenuItem> buildActionsSubMenu(int gguidsCount, boolean isNew, Context context, List details) {
        // A template without a printname is labelled with the generic print text.
        List<NiosMenuItem> items = new ArrayList<>();
        for (ContentValues modello : (List<ContentValues>) details) {
            items.add(new NiosMenuItem().label(StringUtils.defaultIfBlank(modello.getAsString("printname"), context.getString(R.string.PRINT)))
                    .icon(R.drawable.export).click((i, tag) -> stampa(modello)));
        }
        return items;
    }

    private void stampa(ContentValues modello) {
        // The print starts only if every pre-print script completes, since errors stop the chain.
        runScripts(ScriptUtils.getScripts(syncone, tableName, ScriptUtils.TIPO_PRE_STAMPA_SCHEDA), () -> {
            try {
                PrintManager printManager = PrintManager.createWithTemplate(requireActivity(), syncone, fileManager, new JSONObject(modello.getAsString("printmobile")), this);
                printManager.setDocumentTitle(getRecordTitle());
                // Unsaved changes are printed from a temporary database copy, so the print matches
                // the screen without saving the record.
                if (isNew || hasChanges()) {
                    printManager.initTemporaryDatabase();
                    saveChangesInPrintManager(printManager);
                }
                PrintManagerUI.launchPrint(requireActivity(), printManager, getProgressOverlay(), getOwnFragmentManager(), getPrintEmailsTo());
                // Post-print scripts run as soon as launchPrint returns and go on after errors.
                runScripts(ScriptUtils.getScripts(syncone, tableName, ScriptUtils.TIPO_POST_STAMPA_SCHEDA), null, true);
            } catch (Exception e) {
                // Any failure, such as printmobile text that is not valid JSON, ends in the
                // generic error dialog.
                Timber.e(e);
                mostraErrore();
            }
        }, false);
    }

    private void duplica(String destinazione) {
        Duplicatore duplicatore = new Duplicatore();
        // The values and rows are copied for the target table and a new detail screen opens with
        // them; this record is left unchanged.
        Map<String, Object> valori = duplicatore.duplicaRecord(syncone, tableName, destinazione, fieldsByName);
        Map<String, List<Map<String, Object>>> righe = duplicatore.duplicaTabelleAggiuntive(syncone, tableName, destinazione, managersTabelleAggiuntive);
        DettaglioActivity.startActivityForDuplicate(requireContext(), destinazione, valori, righe);
    }

    /**
     * Con il cestino il record viene solo segnato come eliminato (eli), altrimenti viene cancellato
     * insieme alle righe delle tabelle aggiuntive.
     */
    private void elimina() {
        // Whether the trash is on decides both the scripts and the delete mode; errors in the pre
        // scripts stop the deletion.
        boolean cestino = syncone.hasCestino();
        runScripts(ScriptUtils.getScripts(syncone, tableName, cestino ? ScriptUtils.TIPO_PRE_CESTINO_SCHEDA : ScriptUtils.TIPO_PRE_ELIMINAZIONE_SCHEDA), () -> {
            boolean isOpen = syncone.openDatabase();
            ContentValues cv = SynconeUtils.recordToContentValues(fieldsByName.values());
            boolean success;
            if (cestino) {
                cv.put("eli", 1);
                // With the trash, the rows are flagged as deleted and saved, then the record
                // itself is updated with eli = 1.
                for (GridManager gm : managersTabelleAggiuntive.values()) {
                    gm.rowsSetEli(true);
                    gm.saveChanges();
                }
                success = syncone.updateRecords(tableName, Collections.singletonList(cv));
            } else {
                // Without the trash, the rows are removed first, then the record is deleted and
                // its extractions cleaned up.
                for (GridManager gm : managersTabelleAggiuntive.values()) {
                    gm.rowsRemoveAll();
                    gm.saveChanges();
                }
                success = syncone.killRecords(tableName, Collections.singletonList(cv));
                Estrazioni.pulisci(syncone, table, gguid);
            }
            // Reminders for the record are removed in both modes.
            ReminderUtils.killRemindersFor(syncone, tableName, gguid);
            if (isOpen) syncone.closeDatabase();
            // The owner is told of the deletion only after the post scripts finish.
            if (success) {
                syncone.flagAutoSync();
                runScripts(ScriptUtils.getScripts(syncone, tableName, cestino ? ScriptUtils.TIPO_POST_CESTINO_SCHEDA : ScriptUtils.TIPO_POST_ELIMINAZIONE_SCHEDA), () -> {
                    if (getOwner() != null) getOwner().onDettaglioDeleted();
                }, true);
            } else {
                // If the write failed, no post scripts run and the generic error is shown.
                mostraErrore();
            }
        }, false);
    }

    /**
     * La scheda della riga legge la riga dal database: le modifiche non salvate (una riga nuova
     * soprattutto) si salvano prima. Al ritorno (onStart) la riga si rilegge come è stata salvata.
     */
    public void openRowDetail(String rowTableName, String rowGguid) {
        // The row is remembered before the screen opens, so onStart can reread it on return.
        Runnable apri = () -> {
            rigaApertaTabella = rowTableName;
            rigaApertaGguid = rowGguid;
            DettaglioActivity.startActivityForEditing(requireContext(), rowTableName, rowGguid);
        };
        // The question appears only with pending changes that can be saved; Cancel stays here, and
        // since save calls back only on success, a failed save never opens the row.
        if (hasChanges() && isSaveEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
            builder.setPositiveButton(R.string.YES, (dialog, which) -> save(apri::run));
            builder.setNeutralButton(R.string.CANCEL, null);
            builder.show();
        } else {
            // With nothing to save, or saving disabled, the row opens straight away and unsaved
            // changes stay in memory.
            apri.run();
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Salvataggio                                                                                 */
    /* ------------------------------------------------------------------------------------------ */

    @Override
    public boolean hasChanges() {
        // A new record always counts as changed, even if nothing was typed, so leaving it asks
        // first.
        if (isNew) return true;
        for (SynconeCampo campo : fieldsByName.values()) if (campo.isChanged()) return true;
        for (GridManager gm : managersTabelleAggiuntive.values()) if (gm.hasChanges()) return true;
        return false;
    }

    /**
     * Controlli (obbligatori, doppi, contatori, limiti), script di pre salvataggio, contatori cloud
     * e infine la scrittura. La callback viene chiamata solo a salvataggio riuscito.
     */
    @Override
    public void save(SaveCallback saveCallback) {
        // With saving disabled this returns at once and the callback is never called.
        if (!isSaveEnabled()) return;
        // The field editor is closed before any check runs.
        if (getOwner() != null) getOwner().getEditor().close();
        // Checks stop at the first failure, and each shows its own message; the record's checks
        // come before those of the grids.
        if (!checkObbligatori() || !checkCampiNonDuplicabili() || !checkLimiti()) return;
        for (GridManager gm : managersTabelleAggiuntive.values()) {
            if (!gm.checkObbligatori() || !gm.checkCampiNonDuplicabili() || !gm.checkContatori() || !gm.checkLimitiDatabase(null)) return;
        }
        // Chain order: pre-save scripts, which stop on error, then the record's cloud counters,
        // then each grid's cloud counters in turn, then the write.
        runScripts(ScriptUtils.getScripts(syncone, tableName, ScriptUtils.TIPO_PRE_SALVATAGGIO_SCHEDA), () ->
                incrementaContatoriCloud(() -> incrementaContatoriCloudTabelle(new ArrayList<>(managersTabelleAggiuntive.values()), () -> {
                    if (saveChanges()) {
                        // Toast, post-save scripts and callback happen only when the write
                        // succeeds.
                        ToastQueue.enqueue(syncone.getContext(), R.string.SAVE_SUCCESS, Toast.LENGTH_SHORT);
                        runScripts(ScriptUtils.getScripts(syncone, tableName, ScriptUtils.TIPO_POST_SALVATAGGIO_SCHEDA), null, true);
                        if (saveCallback != null) saveCallback.onSaved();
                    } else {
                        // A failed write shows the generic error and the callback is not called.
                        mostraErrore();
                    }
                })), false);
    }

    private boolean checkObbligatori() {
        // Only visible fields are checked, so hidden ones never block saving; the first one
        // failing is named in the message.
        for (SynconeCampo campo : fieldsVisible) {
            if (campo.isObbligatorio() && !campo.passMandatory()) {
                mostraMessaggio(getString(R.string.EMPTY_MANDATORY_FIELD), SynconeTranslations.get().map(requireContext(), campo.getEtichetta()));
                return false;
            }
        }
        return true;
    }

    /**
     * Campi NODUP e contatori non vuoti: nessun altro record della tabella deve avere lo stesso
     * valore.
     */
    private boolean checkCampiNonDuplicabili() {
        // Only visible, editable, non-empty fields are checked.
        for (SynconeCampo campo : fieldsVisibleAndEditable) {
            if (campo.isEmpty()) continue;
            boolean doppio = false;
            if (campo.getTipoCampo() == SynconeCampo.TIPO_CONTATORE_GLOBALE) {
                // Global counters are compared within the year of their cmpdata field; other
                // fields only when their NODUP parameter is truthy.
                String campoData = Operazionale.nomeCampoInChiaveEspressione(campo.getJsonParametriOrEmpty().optString("cmpdata"));
                doppio = !ContatoriUtils.checkValoreNonDuplicabile(syncone, gguid, campo, fieldsByName.get(campoData));
            } else if (SynconeJSONUtils.optTruthy(campo.getJsonParametriOrEmpty(), "NODUP")) {
                doppio = syncone.modelHasRecords(tableName, "eli = 0 AND gguid != ? AND `" + campo.getNomeCampo() + "` = ?", new String[]{gguid, campo.getObj().toString()});
            }
            if (doppio) {
                mostraMessaggio(null, String.format(getString(R.string.FIELD_NODUP_ERROR), SynconeTranslations.get().map(requireContext(), campo.getEtichetta()), campo.getObj().toString()));
                return false;
            }
        }
        return true;
    }

    private boolean checkLimiti() {
        // Limits are checked only for new records on local databases; cloud databases pass here.
        if (!isNew || !syncone.getDatabase().local) return true;
        ControlloLimiti.InfoLimite limite = ControlloLimiti.controllaTabella(requireContext(), syncone, table);
        if (limite != null && !limite.isValido()) {
            ControlloLimiti.mostraDialogLimiteRaggiunto(requireContext(), SynconeTranslations.get().map(requireContext(), table.getEtichetta()));
            return false;
        }
        return true;
    }

    private List<SynconeCampo> getCampiContatoreDaImpostare() {
        List<SynconeCampo> campi = new ArrayList<>();
        // Only new records get numbers: global counter fields left empty and untouched by the
        // user.
        if (isNew) {
            for (SynconeCampo campo : fieldsByName.values()) {
                if (campo.getTipoCampo() == SynconeCampo.TIPO_CONTATORE_GLOBALE && !campo.isChanged() && campo.isEmpty()) campi.add(campo);
            }
        }
        return campi;
    }

    /**
     * Per i database cloud i contatori lasciati vuoti di un record nuovo vengono presi dal server;
     * senza rete restano vuoti.
     */
    private void incrementaContatoriCloud(Runnable done) {
        List<SynconeCampo> campi = getCampiContatoreDaImpostare();
        // Local databases number their counters in saveChanges instead, and with no fields there
        // is nothing to ask for.
        if (syncone.getDatabase().local || campi.isEmpty()) {
            done.run();
            return;
        }
        Map<String, Long> incrementi = new HashMap<>();
        for (SynconeCampo campo : campi) {
            String gcounter = campo.getJsonParametriOrEmpty().optString("gcounter");
            // Fields are counted per gcounter: two fields on A and one on B send {A:2, B:1}.
            incrementi.put(gcounter, incrementi.containsKey(gcounter) ? incrementi.get(gcounter) + 1 : 1L);
        }
        ContatoriUtils.incrementContatoriFromCloud(requireContext(), syncone.getDatabase(), incrementi, new ContatoriUtils.CloudIncrementCallback() {
            @Override
            public void OnContatoriCloudIncremented(Map<String, Long[]> valori, Map<String, String> formati, long gprog) {
                Map<String, Integer> usati = new HashMap<>();
                for (SynconeCampo campo : campi) {
                    String gcounter = campo.getJsonParametriOrEmpty().optString("gcounter");
                    int n = usati.containsKey(gcounter) ? usati.get(gcounter) : 0;
                    // The nth field of a gcounter takes the nth value: if the server gives A [41,
                    // 42], the first A field gets 41 and the second 42, formatted with A's mask;
                    // fields past the values returned stay empty.
                    if (valori.containsKey(gcounter) && n < valori.get(gcounter).length) {
                        campo.setObj(SynconeContatore.format(formati.get(gcounter), valori.get(gcounter)[n]));
                    }
                    usati.put(gcounter, n + 1);
                }
                done.run();
            }

            @Override
            public void OnContatoriCloudNoNetwork() {
                // Without a network, and also on a server error, saving goes on with those counter
                // fields empty.
                done.run();
            }

            @Override
            public void OnContatoriCloudError(String errorCode, String errorMessage) {
                done.run();
            }
        });
    }

    private void incrementaContatoriCloudTabelle(List<GridManager> managers, Runnable done) {
        if (managers.isEmpty()) {
            done.run();
        } else {
            // The list is used up from the front, so each grid finishes its counters before the
            // next starts; save passes a copy, leaving the map itself untouched.
            managers.remove(0).incrementaContatoriCloud(() -> incrementaContatoriCloudTabelle(managers, done));
        }
    }

    private boolean saveChanges() {
        boolean isOpen = syncone.openDatabase();
        Context context = syncone.getContext();
        boolean needSync = false;

        // On local databases each counter is loaded, incremented and saved before the record is
        // written; a counter that cannot be loaded leaves its field empty.
        if (syncone.getDatabase().local) {
            for (SynconeCampo campo : getCampiContatoreDaImpostare()) {
                SynconeContatore contatore = SynconeContatore.load(syncone, campo.getJsonParametriOrEmpty().optString("gcounter"));
                if (contatore != null) {
                    campo.setObj(contatore.incrementaValore());
                    contatore.save(syncone);
                }
            }
        }
        SynconeCampo ind = fieldsByName.get("ind");
        // A new record whose ind is 0 gets the table's next ind.
        if (isNew && ind != null && SynconeCampo.objToLong(ind.getObj()) == 0) ind.setObj(SynconeUtils.getNextInd(syncone, tableName));

        ContentValues cv = SynconeUtils.recordToContentValues(fieldsByName.values(), syncone);
        // The record is written first, then the rows, write triggers, extractions and ripartitori,
        // in that order.
        boolean success = syncone.updateRecords(tableName, Collections.singletonList(cv));
        if (success) {
            syncone.flagAutoSync();
            // i valori di sistema scritti dal salvataggio (tid, creazione, utenti) tornano nel record
            ContentValues salvato = syncone.modelForTable(tableName, gguid);
            // inModifica keeps these system values from starting a cascade; didChangeObject still
            // records them in editedValues, which is cleared further down.
            inModifica = true;
            for (String chiave : new String[]{"tid", "tidc", "ut", "utc", "uta"}) {
                if (salvato != null && fieldsByName.containsKey(chiave)) fieldsByName.get(chiave).setObj(salvato.get(chiave));
            }
            inModifica = false;
            // Reminders are updated only for records stored before this save, and may ask for a
            // sync.
            if (!isNew) needSync = ReminderUtils.updateRemindersFor(context, syncone, tableName, gguid, fieldsByName);
            for (GridManager gm : managersTabelleAggiuntive.values()) {
                // A failing grid makes the result false even though the record is already written;
                // the &= still lets the remaining grids save.
                success &= gm.saveChanges();
                needSync |= gm.needSyncAfterSave();
            }
            // Write triggers receive the values just saved.
            Trigger.eseguiTriggerScrittura(context, syncone, table, cv, this);
            Estrazioni.esegui(syncone, table, cv);
            Ripartitore.elaboraDaModificaDettaglioConferma(context, syncone, tableName, gguid, fieldsByName, cv.getAsString("tap"), cv.getAsString("gguidp"));
            for (SynconeCampo campo : fieldsByName.values()) {
                // The upload check reads isChanged before setOriginalObj replaces the original
                // value on the same field.
                if (SynconeCampo.isFileOrImage(campo.getTipoCampo()) && campo.isChanged() && !campo.isEmpty()) fileManager.enqueueUploadForCampo(context, campo);
                campo.setOriginalObj(campo.getObj());
            }
            String cart = args().getString("cart");
            ContentValues modulo = cart != null ? syncone.modelForTable("so_forms", cart) : null;
            // The cart is emptied after the first save of a record created from a cart form.
            if (isNew && modulo != null) {
                Cart carrello = CartManager.get().getCart(syncone, modulo);
                carrello.getItems().clear();
                CartManager.get().saveCart(syncone, carrello);
            }
            isNew = false;
            isDuplicate = false;
            editedValues.clear();
        }
        if (isOpen) syncone.closeDatabase();
        // The sync starts only after the database has been closed.
        if (needSync) syncone.sync(Syncone.SyncMode.SILENT);
        if (success) {
            aggiornaTitolo();
            // After a new record's first save its history tab is added, if a view exists.
            if (tabs != null && !tabsTags.contains(TAB_STORICO)) aggiungiTab(getString(R.string.STORICO), TAB_STORICO);
        }
        return success;
    }

    @Override
    public void saveChangesInPrintManager(PrintManager printManager) throws Exception {
        Syncone temporaneo = printManager.getSynconeTemporary();
        boolean isOpen = temporaneo.openDatabase();
        // Only the temporary database is written; the real record stays as it is.
        temporaneo.updateRecords(tableName, Collections.singletonList(SynconeUtils.recordToContentValues(fieldsByName.values(), syncone)));
        if (isOpen) temporaneo.closeDatabase();
        for (GridManager gm : managersTabelleAggiuntive.values()) gm.saveChangesInPrintManager(printManager);
    }

    private void mostraMessaggio(String titolo, String messaggio) {
        new AlertDialog.Builder(requireContext()).setTitle(titolo).setMessage(messaggio).setPositiveButton(R.string.OK, null).show();
    }

    private void mostraErrore() {
        mostraMessaggio(getString(R.string.GENERIC_ERROR), getString(R.string.GENERIC_ERROR_MSG));
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Script                                                                                      */
    /* ------------------------------------------------------------------------------------------ */

    /**
     * Esegue gli script col "dataview" di questa scheda; done (se non null) viene chiamato quando
     * sono finiti tutti, oppure dopo un errore solo se continueOnError.
     */
    private void runScripts(List<ContentValues> scripts, @Nullable Runnable done, boolean continueOnError) {
        // An empty list calls done at once, on the caller's thread.
        if (scripts.isEmpty()) {
            if (done != null) done.run();
            return;
        }
        ScriptUtils.runScripts(this, syncone, scripts, new ScriptUtils.ScriptsRunnerCallback() {
            @Override
            public void onScriptInitialized(Script script) {
                // Every script gets a dataview bound to this fragment.
                script.setGlobal("dataview", new ScriptLibrary.DataView(new WeakReference<>(requireActivity()), DettaglioFragment.this, script));
            }

            @Override
            public void onScriptsCompleted() {
                if (done != null) done.run();
            }

            @Override
            public boolean onScriptErrorDismissWillContinue(Script script, String errorCode, String message) {
                // Tells the runner whether to carry on after an error dialog; done runs after an
                // error only when this is true.
                return continueOnError;
            }
        });
    }

    /**
     * Riapplica ai campi lo stato impostato dagli script (colori, etichette, ripartitori nascosti).
     */
    private void applicaStatoScript() {
        // Reapplied after caricaDati builds fresh field objects, because colours and labels are
        // set on the fields themselves.
        for (String nome : scriptStateFieldBackgroundColor.keySet()) stileCampo(nome, "CDS", scriptStateFieldBackgroundColor.get(nome));
        for (String nome : scriptStateFieldForegroundColor.keySet()) stileCampo(nome, "CDT", scriptStateFieldForegroundColor.get(nome));
        for (String nome : scriptStateFieldLabel.keySet()) {
            SynconeCampo campo = getFieldByName(nome);
            if (campo != null) campo.setEtichetta(scriptStateFieldLabel.get(nome));
        }
        if (Boolean.TRUE.equals(scriptStateHideRipartitori)) {
            for (Pannello pannello : pannelli) {
                for (SynconeCampo campo : pannello.rows) {
                    // Ripartitore value fields are hidden by name in each panel's hidden set.
                    if (campo.getTipoCampo() == SynconeCampo.TIPO_RIPARTITORE_VALORE) pannello.hidden.add(campo.getNomeCampo());
                }
            }
        }
    }

    private void stileCampo(String nome, String chiave, int colore) {
        SynconeCampo campo = getFieldByName(nome);
        if (campo == null) return;
        try {
            // The style is copied through its text, so the field's own style object is not
            // changed; a parse error leaves the style alone but still refreshes the field.
            JSONObject stile = new JSONObject(campo.getJsonStileOrEmpty().toString());
            stile.put(chiave, colore);
            campo.setCustomJsonStile(stile);
        } catch (JSONException ignored) {
        }
        refreshField(nome);
    }

    private void ricaricaPannelli() {
        // Adapters are rebuilt so a new hidden set takes effect, then the current tab is shown
        // again to attach them.
        for (Pannello pannello : new ArrayList<>(pannelliAdapter.keySet())) {
            pannelliAdapter.get(pannello).unload();
            pannelliAdapter.put(pannello, new PannelloAdapter(pannello, 8, SynconeCampoView.CampoViewHost.DYNAMIC, this));
        }
        if (panelContentList != null) setCurrentTabIndex(currentTabIndex, false);
    }

    @Override
    public void pickImageForScript(String destinationField, Script script) {
        // The field and script are kept for onActivityResult.
        imagePickerField = destinationField;
        imagePickerScript = script;
        if (imagePicker == null) {
            imagePicker = new EasyImage.Builder(requireContext()).setChooserTitle(getString(R.string.CHOOSE_IMAGE))
                    .setChooserType(ChooserType.CAMERA_AND_GALLERY).allowMultiple(false).build();
        }
        imagePicker.openChooser(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive with no picker or no waiting script are ignored.
        if (imagePicker == null || imagePickerScript == null) return;
        Script script = imagePickerScript;
        SynconeCampo campo = getFieldByName(imagePickerField);
        imagePicker.handleActivityResult(requestCode, resultCode, data, requireActivity(), new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                // The script is resumed on every path, since it waits for the pick; with no target
                // field nothing is stored.
                if (campo == null) {
                    script.resume();
                    return;
                }
                CampoEditorUtils.handlePickedImage(getContext(), fileManager, campo, imageFiles, source, new CampoEditorUtils.PickedImageCallback() {
                    @Override
                    public void onPickedImageHandled(String fileId, String originalFileName) {
                        campo.setObj(SynconeFileManager.packJsonObject(fileId, originalFileName));
                        script.resume();
                    }

                    @Override
                    public void onPickedImageError(Exception ex) {
                        script.resume();
                    }
                });
            }

            @Override
            public void onImagePickerError(Throwable error, MediaSource source) {
                script.resume();
            }

            @Override
            public void onCanceled(MediaSource source) {
                script.resume();
            }
        });
        // Cleared as soon as it is handed off, because the callbacks keep their own copies.
        imagePickerScript = null;
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Modifica dei campi                                                                          */
    /* ------------------------------------------------------------------------------------------ */

    @Override
    public void didChangeObject(SynconeCampo campo, Object originalObj) {
        // The change is recorded even during a cascade, so changes made by code also survive
        // recreation.
        String nome = campo.getNomeCampo();
        editedValues.put(nome, String.valueOf(campo.getObj()));
        if (inModifica) return;
        inModifica = true;

        // finalize_skip and script_skip are one-shot flags, removed once read so they apply to
        // this change only.
        boolean doFinalize = !campo.getUserInfoValueAsBoolean("finalize_skip", false);
        boolean doScripts = !campo.getUserInfoValueAsBoolean("script_skip", false);
        campo.getUserInfo().remove("finalize_skip");
        campo.getUserInfo().remove("script_skip");

        Set<String> modificati = new HashSet<>();
        modificati.add(nome);
        Context context = syncone.getContext();
        if (doFinalize) {
            // Subtable and tree finalize steps can change other fields, which join modificati; the
            // geographic one reports none.
            if (campo.getTipoCampo() == SynconeCampo.TIPO_SOTTOTABELLA) modificati.addAll(FinalizeUpdateCampo.finalizeUpdateCampoSottotabella(campo, fieldsByName, context, this));
            if (campo.getTipoCampo() == SynconeCampo.TIPO_ALBERO) modificati.addAll(FinalizeUpdateCampo.finalizeUpdateCampoAlbero(campo, fieldsByName));
            if (campo.getTipoCampo() == SynconeCampo.TIPO_POSIZIONE_GEOGRAFICA) FinalizeUpdateCampo.finalizeUpdateCampoPosizioneGeografica(campo, fieldsByName);
        }
        if (triggerLettura.containsKey(nome)) {
            Set<String> calcolati = new HashSet<>();
            Set<String> sbiancati = new HashSet<>();
            for (JSONObject trigger : triggerLettura.get(nome)) {
                Trigger.eseguiTriggerLettura(context, syncone, fieldsByName, trigger, this, calcolati, sbiancati);
            }
            // Blanking happens after every trigger has run, so the last trigger for a field
            // decides: one that finds no record blanks a field an earlier one filled, and one that
            // finds a record undoes an earlier blanking.
            for (String sbiancato : sbiancati) fieldsByName.get(sbiancato).setObj(null);
            modificati.addAll(calcolati);
            modificati.addAll(sbiancati);
        }
        for (Ripartitore ripartitore : ripartitori) {
            GridManager gm = managersTabelleAggiuntive.get(ripartitore.getTabellaAggiuntiva());
            if (gm != null && ripartitore.getCampiInteressati().contains(nome)) ripartitore.elaboraDaModificaDettaglio(context, syncone, campo, fieldsByName, gm, this);
        }
        // Expressions run only when a dependency changed, including fields set by finalize steps
        // and triggers.
        if (!Collections.disjoint(espressioniDipendenze, modificati)) {
            modificati.addAll(OperazionaleUtils.resolveExpressions(table.getEspressioniOrEmpty(), fieldsByName, this));
        }
        for (GridManager gm : managersTabelleAggiuntive.values()) gm.ownerDidUpdateFields(modificati);
        // Reset before views and scripts, so field changes made by scripts start their own
        // cascade.
        inModifica = false;

        aggiornaCampi(modificati);
        if (doScripts) {
            List<ContentValues> scripts = ScriptUtils.getScripts(syncone, tableName, ScriptUtils.TIPO_VALORE_CAMBIATO_SCHEDA);
            // Scripts need an attached activity, since the dataview takes requireActivity.
            if (!scripts.isEmpty() && getActivity() != null) {
                ScriptUtils.runScripts(this, syncone, scripts, new ScriptUtils.ScriptsRunnerCallback() {
                    @Override
                    public void onScriptInitialized(Script script) {
                        script.setGlobal("dataview", new ScriptLibrary.DataView(new WeakReference<>(requireActivity()), DettaglioFragment.this, script));
                        script.setGlobal("datafield", new ScriptLibrary.DataField(campo, script));
                    }

                    @Override
                    public boolean onScriptErrorDismissWillContinue(Script script, String errorCode, String message) {
                        // Value-changed scripts always go on after an error.
                        return true;
                    }
                });
            }
        }
    }

    private void aggiornaCampi(Set<String> nomi) {
        for (String nome : nomi) {
            SynconeCampo campo = fieldsByName.get(nome);
            if (campo == null) continue;
            // Every panel adapter and the document view are told of each changed field.
            for (PannelloAdapter adapter : pannelliAdapter.values()) adapter.notifyFieldChanged(campo);
            if (documentoViewManager != null) documentoViewManager.notifyFieldChanged(campo);
        }
        aggiornaTitolo();
    }

    @Override
    public void hadCampiUpdated(GridManager gridManager, Set<String> fieldnames) {
        Set<String> modificati = new HashSet<>();
        // The earlier value is restored instead of setting false, so a call made during a cascade
        // leaves the flag as it found it.
        boolean prima = inModifica;
        inModifica = true;
        for (Ripartitore ripartitore : ripartitori) {
            if (gridManager.getTableName().equals(ripartitore.getTabellaAggiuntiva()) && !Collections.disjoint(ripartitore.getCampiTabellaInteressati(), fieldnames)) {
                ripartitore.elaboraDaModificaTabella(fieldsByName, gridManager);
            }
        }
        // Unlike didChangeObject, expressions are always recomputed here.
        modificati.addAll(OperazionaleUtils.resolveExpressions(table.getEspressioniOrEmpty(), fieldsByName, this));
        inModifica = prima;
        aggiornaCampi(modificati);
        refreshGridView(gridManager.getTableName(), true);
    }

    @Override
    public void refreshGridView(String gridTableName, boolean markChanged) {
        if (tabellaAggiuntivaViewManager != null && gridTableName.equals(tabellaAggiuntivaViewManagerName)) {
            tabellaAggiuntivaViewManager.refreshList();
        }
        if (documentoViewManager != null && gridTableName.equals(tableNameRows)) {
            documentoViewManager.getRowsViewManager().refreshList();
        }
    }

    /**
     * "[campo]" è il valore di un campo, "[tabella.campo]" l'elenco dei valori di quella colonna
     * nelle righe di una tabella aggiuntiva (per SUM), "$costante" una costante del database.
     */
    @Override
    public Object valueForVariable(String variableName) {
        // Null or empty names give null.
        if (StringUtils.isEmpty(variableName)) return null;
        String nome = Operazionale.nomeCampoInChiaveEspressione(variableName);
        // A name starting with $ is looked up in so_constant by key, ignoring case; no match gives
        // null.
        if (variableName.charAt(0) == '$') {
            ContentValues costante = Syncone.getFirst(syncone.modelForTable("so_constant", null, null, "constantkey = ? COLLATE NOCASE", new String[]{nome}));
            return costante != null ? costante.getAsString("constantvalue") : null;
        }
        if (variableName.charAt(0) != '[') return null;
        // For "[righe.qta]" the result is an array of the qta values of every row of grid righe;
        // rows without that column are skipped, so the array can be shorter than the row count,
        // and an unknown grid gives null.
        if (nome.contains(".")) {
            GridManager gm = managersTabelleAggiuntive.get(StringUtils.substringBefore(nome, "."));
            if (gm == null) return null;
            String colonna = StringUtils.substringAfter(nome, ".");
            List<Object> valori = new ArrayList<>();
            for (Map<String, SynconeCampo> riga : gm.getRows()) {
                if (riga.get(colonna) != null) valori.add(riga.get(colonna).getObj());
            }
            return valori.toArray();
        }
        SynconeCampo campo = fieldsByName.get(nome);
        return campo != null ? campo.getObj() : null;
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Editor dei campi                                                                            */
    /* ------------------------------------------------------------------------------------------ */

    @Override
    public boolean isSelectable(SynconeCampoView observer) {
        SynconeCampo campo = observer.getCampo();
        // Buttons are selectable even without an editor; selecting one runs its ACTIONS.
        return campo != null && (campo.supportsEditor() || campo.getTipoCampo() == SynconeCampo.TIPO_PULSANTE);
    }

    @Override
    public void hasBeenSelected(SynconeCampoView observer) {
        SynconeCampo campo = observer.getCampo();
        if (campo == null) return;
        if (campo.getTipoCampo() == SynconeCampo.TIPO_PULSANTE) {
            AzioniPulsanteUtils.executeAzioniPulsante(requireContext(), requireActivity(), syncone, campo.getJsonParametriOrEmpty().optJSONArray("ACTIONS"), this);
        } else {
            editorOpen(campo);
        }
    }

    @Override
    public void editorOpen(SynconeCampo campo) {
        if (campo != null && campo.supportsEditor() && getOwner() != null) {
            // The third argument is true only for fields in fieldsVisibleAndEditable.
            getOwner().getEditor().open(campo, this, fieldsVisibleAndEditable.contains(campo));
        }
    }

    @Override
    public Map<String, SynconeCampo> editorGetCampiPerNome(SynconeCampo campo) {
        return fieldsByName;
    }

    @Override
    public SynconeCampo editorGetPreviousCampo(SynconeCampo campo) {
        int i = fieldsVisibleAndEditable.indexOf(campo);
        // The first field, or one not in the list, has no previous field; the same holds at the
        // other end for the next one.
        return i > 0 ? fieldsVisibleAndEditable.get(i - 1) : null;
    }

    @Override
    public SynconeCampo editorGetNextCampo(SynconeCampo campo) {
        int i = fieldsVisibleAndEditable.indexOf(campo);
        return i >= 0 && i < fieldsVisibleAndEditable.size() - 1 ? fieldsVisibleAndEditable.get(i + 1) : null;
    }

    @Override
    public Operazionale.DataSource editorGetDataSource() {
        return this;
    }

    /* ------------------------------------------------------------------------------------------ */
    /* DataView.Implementation, Program.Implementation, GridManager.Owner                          */
    /* ------------------------------------------------------------------------------------------ */

    public SynconeTable getTable() {
        return table;
    }

    public Map<String, SynconeCampo> getFieldsByName() {
        return fieldsByName;
    }

    public List<SynconeCampo> getFields() {
        // A new list, so callers cannot change the record's map through it.
        return new ArrayList<>(fieldsByName.values());
    }

    @Override
    public Syncone getSyncone() {
        return syncone;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public ProgressOverlayUtil getProgressOverlay() {
        return getOwner() != null ? getOwner().getProgressOverlay() : null;
    }

    @Override
    public FragmentManager getOwnFragmentManager() {
        return requireActivity().getSupportFragmentManager();
    }

    @Override
    public List<SynconeCampo> getFieldsVisible() {
        return fieldsVisible;
    }

    @Override
    public SynconeCampo getFieldByName(String fieldName) {
        // A linear scan that ignores case; with names differing only in case, the first in map
        // order wins.
        for (SynconeCampo campo : fieldsByName.values()) {
            if (campo.getNomeCampo().equalsIgnoreCase(fieldName)) return campo;
        }
        return null;
    }

    @Override
    public List<SynconeCampo> getFieldsVisibleAndEditable() {
        return fieldsVisibleAndEditable;
    }

    @Override
    public void refreshField(String fieldName) {
        SynconeCampo campo = getFieldByName(fieldName);
        if (campo != null) aggiornaCampi(Collections.singleton(campo.getNomeCampo()));
    }

    @Override
    public String getGguid() {
        return gguid;
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Override
    public String getUTA() {
        SynconeCampo uta = fieldsByName.get("uta");
        // Records without a uta field give an empty string.
        return uta != null ? uta.getObj().toString() : "";
    }

    @Override
    public boolean isEli() {
        SynconeCampo eli = fieldsByName.get("eli");
        // Any non-zero eli counts as deleted.
        return eli != null && SynconeCampo.objToLong(eli.getObj()) != 0;
    }

    /**
     * Gli indirizzi dei campi e-mail non vuoti, per i documenti da spedire.
     */
    @Override
    public List<String> getPrintEmailsTo() {
        List<String> emails = new ArrayList<>();
        for (SynconeCampo campo : fieldsVisible) {
            // Only visible, non-empty e-mail fields, trimmed.
            if (campo.getTipoCampo() == SynconeCampo.TIPO_EMAIL && !campo.isEmpty()) emails.add(campo.getObj().toString().trim());
        }
        return emails;
    }

    @Override
    public boolean isSaveEnabled() {
        // A script setting wins over the edit permission, in either direction.
        return scriptStateSaveEnabled != null ? scriptStateSaveEnabled : syncone.isUserAllowed(table.getPermessiEditazione());
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        scriptStateSaveEnabled = enabled;
        aggiornaToolbar();
    }

    @Override
    public boolean isActionsEnabled() {
        // Actions stay enabled until a script disables them.
        return scriptStateActionsEnabled == null || scriptStateActionsEnabled;
    }

    @Override
    public void setActionsEnabled(boolean enabled) {
        scriptStateActionsEnabled = enabled;
        aggiornaToolbar();
    }

    @Override
    public void setFieldBackgroundColor(String fieldName, int color) {
        scriptStateFieldBackgroundColor.put(fieldName, color);
        stileCampo(fieldName, "CDS", color);
    }

    @Override
    public void setFieldForegroundColor(String fieldName, int color) {
        scriptStateFieldForegroundColor.put(fieldName, color);
        stileCampo(fieldName, "CDT", color);
    }

    @Override
    public void setFieldLabel(String fieldName, String caption) {
        scriptStateFieldLabel.put(fieldName, caption);
        // applicaStatoScript reapplies all the stored script state, not only this label.
        applicaStatoScript();
        refreshField(fieldName);
    }

    @Override
    public void setSaveLabel(String caption) {
        scriptStateSaveLabel = caption;
        aggiornaToolbar();
    }

    @Override
    public void hideUtaButton() {
        scriptStateHideUtaButton = true;
        aggiornaToolbar();
    }

    @Override
    public void hideRipartitori() {
        scriptStateHideRipartitori = true;
        applicaStatoScript();
        // The panels are rebuilt so the new hidden fields disappear.
        ricaricaPannelli();
    }

    @Override
    public void hideAdditionalTable(String fieldName, boolean hide) {
        if (hide) scriptStateHideAdditionalTable.add(fieldName);
        else scriptStateHideAdditionalTable.remove(fieldName);
        // The state is kept even without a view, and onCreateView applies it.
        if (tabs == null) return;
        if (hide) tabs.hideTabByTag(fieldName);
        else tabs.showTabByTag(fieldName);
    }

    @Override
    public void hideAdditionalTableToolbar(String fieldName, boolean hide) {
        if (hide) scriptStateHideAdditionalTableToolbar.add(fieldName);
        else scriptStateHideAdditionalTableToolbar.remove(fieldName);
        // Only a grid view on screen is changed now; others get the setting when their tab is
        // opened.
        if (tabellaAggiuntivaViewManager != null && fieldName.equals(tabellaAggiuntivaViewManagerName)) {
            tabellaAggiuntivaViewManager.setToolbarVisibility(!hide);
        }
    }

    /**
     * Porta in primo piano la scheda (pannello o tabella aggiuntiva) chiamata viewName, o in
     * mancanza detailName.
     */
    @Override
    public void switchDettaglio(String viewName, String detailName) {
        // viewName is tried across all tabs before detailName; panels match by name and other tabs
        // by their tag text, so "#storico" selects the history tab.
        for (String nome : new String[]{viewName, detailName}) {
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                Object tag = tabs.getTabAt(i).getTag();
                if (StringUtils.equalsIgnoreCase(tag instanceof Pannello ? ((Pannello) tag).nome : String.valueOf(tag), nome)) {
                    setCurrentTabIndex(i, true);
                    return;
                }
            }
        }
    }

    @Override
    public List<String> getAdditionalTablesNames() {
        return new ArrayList<>(managersTabelleAggiuntive.keySet());
    }

    @Override
    public ScriptLibrary.TableView.Implementation getAdditionalTable(String tableName) {
        // Unknown names give null; each GridManager serves as the table view for scripts.
        return managersTabelleAggiuntive.get(tableName);
    }
}
