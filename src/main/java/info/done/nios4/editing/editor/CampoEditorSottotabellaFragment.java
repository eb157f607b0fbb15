/*
 * Lets the user pick a record from a linked table to fill a field, and can then drill into a
 * second level whose rows are children of the chosen record. onCreateCampoEditorView reads the
 * field's JSON parameters (table names, SQL conditions, mappings, free-text flag) and builds the
 * list. loadTable sets up the adapter and buttons for the main or child level, loadData runs the
 * query with the search text, and select records the pick and either confirms or descends a level.
 * The sub flag and the two picked records decide which table every action targets and survive
 * recreation through Icepick.
 */
package info.done.nios4.editing.editor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.moduli.common.DataListAdapter;
import info.done.nios4.utils.ui.RecyclerViewItemClickSupport;
import info.done.nios4.utils.ui.SearchView;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CampoEditorSottotabellaFragment extends CampoEditorFragment implements SearchView.OnSearchListener, RecyclerViewItemClickSupport.OnItemClickListener,
        TextView.OnEditorActionListener {

    /**
     * Request codes for the detail screen; onActivityResult handles both the same way, by
     * selecting the returned record.
     */
    private static final int REQUEST_NEW_RECORD = 43281;
    private static final int REQUEST_EDIT_RECORD = 43282;

    /**
     * Row count of the last unfiltered load. Zero means even the full list is empty, so Next on
     * the search box skips this field instead of asking for a pick.
     */
    private int initialItemsSize = 0;

    private EditText value;
    private SearchView search;
    private DataListAdapter adapter;
    private View back, add, edit;
    private View listEmptyWrapper, listEmpty, listEmptyAdd;
    private TextView listEmptyAddLabel;
    /**
     * Main table name ("ntab") and the child table name from the first "subtab" entry. The child
     * name stays null when the parameters have no usable subtable, and then a main-level pick is
     * final.
     */
    private String nomeSottotabella = null;
    private String nomeSottotabellaSub = null;
    /**
     * Mappings ("ABBI") that copy values from a picked main record into the text box; see select.
     */
    private JSONArray abbinamenti = null;
    /**
     * SQL conditions for the main and child levels, with expressions already filled from the
     * current record; null when blank.
     */
    private String cond = null;
    private String condSub = null;
    /**
     * When false the text box takes no typing and changes only through mappings.
     */
    private boolean freeText = false;
    /**
     * Set by loadTable from the table's editable permission; gates the add, edit and empty-list
     * actions.
     */
    private boolean isEditable = false;

    // boolean per tenere traccia se ci troviamo sulla tabella principale o sulla sottotabella
    @State boolean sub = false;

    // Record
    @State ContentValues selectedRecord = null;
    /**
     * Record picked at the child level; the back button resets it when returning to the main
     * level.
     */
    @State ContentValues selectedRecordSub = null;

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_campo_editor_sottotabella, container, false);
        Context context = view.getContext();

        // Restored before anything reads sub or selectedRecord, since loadTable below needs them
        // to reopen the same level.
        Icepick.restoreInstanceState(this, savedInstanceState);

        adapter = new DataListAdapter(inflater, null);
        adapter.setCompact(true);
        adapter.setShowSections(false);

        if(campo.getJsonParametri() != null) {

            // Contentvalues del record principale
            ContentValues values = null;
            if(campiPerNome != null) {
                // Current record's fields as ContentValues, used to fill the variables in the
                // conditions; stays null without a field map.
                values = SynconeUtils.recordToContentValues(campiPerNome.values());
            }

            // Nome della tabella + abbinamenti
            nomeSottotabella = StringUtils.defaultIfBlank(campo.getJsonParametri().optString("ntab"), null);
            abbinamenti = campo.getJsonParametri().optJSONArray("ABBI");

            // Condizione
            cond = StringUtils.defaultIfBlank(campo.getJsonParametri().optString("cond"), null);
            // Resolved only when a data source is present; otherwise the raw condition text is
            // used as SQL.
            if(cond != null && dataSource != null) {
                // Valorizza le espressioni
                cond = Operazionale.stringByReplacingVariableDescription(context, cond, values, dataSource, null, true);
            }

            // Testo libero
            freeText = SynconeJSONUtils.optTruthy(campo.getJsonParametri(), "txt");

            // Prendi dati della sottotabella
            try {
                // Only the first subtab entry is read. A missing or empty "subtab" array, or a
                // missing "ntab", throws JSONException, which leaves the field without a child
                // level.
                JSONObject sub = campo.getJsonParametri().getJSONArray("subtab").getJSONObject(0);

                // Nome della tabella
                nomeSottotabellaSub = StringUtils.defaultIfBlank(sub.getString("ntab"), null);

                // Condizione
                condSub = StringUtils.defaultIfBlank(sub.optString("cond"), null);
                if(condSub != null && dataSource != null) {
                    // Valorizza le espressioni
                    condSub = Operazionale.stringByReplacingVariableDescription(context, condSub, values, dataSource, null, true);
                }

            } catch(JSONException e) {
                nomeSottotabellaSub = null;
            }
        }

        back = view.findViewById(R.id.back);
        value = (EditText) view.findViewById(R.id.value);
        // Prefills with the field's current value only on a fresh start with no pick; after
        // recreation the text is left as the view restored it.
        if(selectedRecord == null && savedInstanceState == null) value.setText(campo.getObj().toString());
        if(!freeText) {
            // Removing the key listener blocks typing unless the "txt" parameter is truthy.
            value.setKeyListener(null);
        }

        add = view.findViewById(R.id.add);
        add.setOnClickListener(v -> creaNuovoRecord());

        edit = view.findViewById(R.id.edit);
        edit.setOnClickListener(v -> modificaRecordSelezionato());

        listEmptyWrapper = view.findViewById(R.id.list_empty_wrapper);
        listEmpty = view.findViewById(R.id.list_empty);

        listEmptyAdd = view.findViewById(R.id.list_empty_add);
        listEmptyAdd.setOnClickListener(v -> creaNuovoRecord());

        listEmptyAddLabel = (TextView) view.findViewById(R.id.list_empty_add_label);

        search = (SearchView) view.findViewById(R.id.search);
        search.setSearchWhileTyping(true);
        search.setOnSearchListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Taps go to onItemClicked, which selects the row and confirms.
        RecyclerViewItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);

        // Imposta la tabella data
        loadTable(context, sub);

        // Must run after loadTable, because isEditable is set there. Here the add action depends
        // only on the level's condition being blank.
        updateListEmptyVisibility(isEditable && StringUtils.isBlank(sub ? this.condSub : this.cond));

        // Crea automaticamente il nuovo record?
        if(isEditable && campo.getUserInfoValueAsBoolean("CREA_NUOVO", false)) {
            // The flag is removed before creating, so the automatic creation happens once and not
            // again when the view is rebuilt.
            campo.getUserInfo().remove("CREA_NUOVO");
            creaNuovoRecord();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Skips setup when there is no field to edit.
        if(campo == null) return;

        // Shows Next when another field follows and Done otherwise; both actions land in
        // onEditorAction.
        value.setImeOptions(campoNext != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        value.setOnEditorActionListener(this);

        search.setCustomImeOptions(campoNext != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE, this);
    }

    /**
     * Points the adapter at the main table (sub false) or at the children of selectedRecord (sub
     * true), and updates every control that depends on the level. selectedRecord must be set
     * before a child load. No rows are fetched here; callers follow it with loadData.
     */
    final void loadTable(Context context, boolean sub) {
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(context);
        // The database is closed at the end only if this call opened it, so one opened elsewhere
        // stays open.
        boolean hasOpenedDatabase = syncone.openDatabase();

        String tablename = sub ? nomeSottotabellaSub : nomeSottotabella;
        Timber.d("Loading table: %s", tablename);
        // Table metadata row from so_tables, matched case-insensitively. When it is null the
        // adapter is left unchanged and the table counts as not editable.
        ContentValues table = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{tablename}));
        // Visibilità dati per condizione
        // Condizione che i dati selezionabili devono rispettare, in sql.
        String cond = sub ? this.condSub : this.cond;

        // At child level the condition is narrowed to the picked parent. For cond "x > 0" and
        // parent gguid abc this gives "(x > 0) AND gguidp = 'abc'", and the adapter call wraps it
        // in parentheses again.
        if(sub) {
            // Per le sottotabelle: mostra solo i record figli del record selezionato
            cond = "(" + StringUtils.defaultIfBlank(cond, "1") + ") AND " + "gguidp = " + DatabaseUtils.sqlEscapeString(selectedRecord.getAsString("gguid"));
        }
        if(table != null) {
            // A blank condition becomes "(1)", which lets every row through.
            adapter.loadTable(syncone, table, false, "(" + StringUtils.defaultIfBlank(cond, "1") + ")");
        }
        if(hasOpenedDatabase) {
            syncone.closeDatabase();
        }

        // Imposta back (link alla tabella principale)
        ViewUtils.setVisibility(back, sub);
        // The listener is replaced on every load. Going back drops the child pick but keeps
        // selectedRecord, then reloads the main rows.
        back.setOnClickListener(v -> {
            selectedRecordSub = null;
            loadTable(context, false);
            loadData(context);
        });

        // Imposta visibilità value
        value.setVisibility(sub ? View.INVISIBLE : View.VISIBLE);

        // Tabella modificabile dall'utente?
        isEditable = table != null && syncone.isUserAllowed(table.getAsLong("editable"));

        // Imposta visibilità list empty view e add button
        // Visibile solo se la condizione è vuota o se ci sono abbinamenti per il nuovo record
        boolean addVisible = isEditable && (StringUtils.isBlank(sub ? this.condSub : this.cond) || !getAbbinamentiNew().isEmpty());

        // Imposta visibilità add
        ViewUtils.setVisibility(add, addVisible);

        // Imposta label per se vuoto
        if(table != null) {
            // The label of the empty-list add button comes from the table's translated new-record
            // caption.
            SynconeTable synconeTable = new SynconeTable(table);
            listEmptyAddLabel.setText(SynconeTranslations.get().map(context, synconeTable.getEtichettaNuovo()));
        }

        // Here the full add rule applies, which also counts ABBINEW mappings.
        updateListEmptyVisibility(addVisible);

        // Imposta visibilità edit
        if(sub) {
            // Child level: edit needs a picked child.
            ViewUtils.setVisibility(edit, isEditable && selectedRecordSub != null);
        }
        else {
            // Main level: the linked record's gguid is read from the companion field "gguid_" plus
            // this field's name in the current record, and edit appears only when that field holds
            // a value.
            SynconeCampo gguidValue = campiPerNome != null ? campiPerNome.get("gguid_" + campo.getNomeCampo()) : null;
            ViewUtils.setVisibility(edit, isEditable && gguidValue != null && !gguidValue.isEmpty());
        }

        //Non se richiesto di nascondere la barra di ricerca
        ViewUtils.setVisibility(search, adapter.isDataSearchable());

        // Compares against the previous this.sub, so the assignment below must stay last. The
        // query is cleared when the level changes, or when the new data is not searchable but a
        // query would stay hidden under the removed search bar.
        if(sub != this.sub || (!adapter.isDataSearchable() && !StringUtils.isEmpty(search.getQuery()))) {
            search.setQuery("");
        }

        this.sub = sub;
    }

    /**
     * Fetches rows for the table set by loadTable, filtered by the current search text, then
     * refreshes the empty-list state.
     */
    final void loadData(Context context) {
        String searchQuery = search.getQuery();
        Timber.d("Loading table data with search query: %s", StringUtils.defaultIfBlank(searchQuery, "(blank)"));

        Syncone syncone = DatabaseManager.getCurrentSynconeNN(context);
        adapter.loadData(syncone, searchQuery);

        if(StringUtils.isBlank(searchQuery)) {
            // Only an unfiltered load updates the count, so filtering down to zero rows does not
            // count as an empty table.
            initialItemsSize = adapter.getItemCount();
        }

        updateListEmptyVisibility(isEditable && StringUtils.isBlank(sub ? this.condSub : this.cond));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rows are reloaded each time the fragment starts, including on return from the detail
        // screen.
        loadData(getActivity());
    }

    /**
     * The wrapper appears only for an editable table with no rows and a blank query. Inside it,
     * either the plain empty text or the add button shows, never both.
     */
    private void updateListEmptyVisibility(boolean addVisible) {
        boolean isItemCountZero = adapter.getItemCount() == 0;
        boolean isQueryEmpty = StringUtils.isBlank(search.getQuery());
        ViewUtils.setVisibility(listEmptyWrapper, isEditable && isItemCountZero && isQueryEmpty);
        ViewUtils.setVisibility(listEmpty, !addVisible);
        ViewUtils.setVisibility(listEmptyAdd, addVisible);
    }

    /**
     * Opens the detail screen for a new record at the current level, prefilled with the parent
     * link and the ABBINEW values; the new record comes back through onActivityResult.
     */
    public void creaNuovoRecord() {
        // Per le sottotabelle occorre impostare prima il gguidp!
        Map<String, Object> insertValues = new HashMap<>();
        if(sub && selectedRecord != null) {
            // Links the new child to the picked main record.
            insertValues.put("gguidp", selectedRecord.getAsString("gguid"));
        }

        // Abbinamenti per creazione nuovo record
        if(campiPerNome != null) {
            // Each mapping copies the value of a current-record field named in FROM into the
            // new-record field named in TO.
            for(JSONObject abbinamento : getAbbinamentiNew()) {
                String nomeCampoOrigine = Operazionale.nomeCampoInChiaveEspressione(abbinamento.optString("FROM"));
                String nomeCampoDestinazione = Operazionale.nomeCampoInChiaveEspressione(abbinamento.optString("TO"));
                // This local shadows the fragment's campo field for the rest of the loop.
                SynconeCampo campo = campiPerNome.get(nomeCampoOrigine);
                // A mapping flagged OBL stops creation with a message when its source field is
                // missing or fails its mandatory check. Nothing is launched, even though earlier
                // mappings were already put into insertValues.
                if(SynconeJSONUtils.optTruthy(abbinamento, "OBL") && (campo == null || !campo.passMandatory())) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());
                    dialog.setMessage((campo != null ? (SynconeTranslations.get().map(getContext(), campo.getEtichetta()) + ": ") : "") + getString(R.string.FIELDNOCOMP));
                    dialog.setPositiveButton(R.string.OK, null);
                    dialog.show();
                    return;
                }
                // Mappings with a blank TO or an unknown source field are skipped.
                if(StringUtils.isNotBlank(nomeCampoDestinazione) && campo != null) {
                    insertValues.put(nomeCampoDestinazione, campo.getObj());
                }
            }
        }
        startActivityForResult(DettaglioActivity.buildIntentForNew(getContext(),
                sub ? nomeSottotabellaSub : nomeSottotabella,
                insertValues,
                null
        ), REQUEST_NEW_RECORD);
    }

    /**
     * Opens the detail screen for the picked child or, at main level, for the record linked
     * through the gguid companion field. Does nothing when neither is available. It passes
     * REQUEST_NEW_RECORD, which onActivityResult treats like the edit code.
     */
    public void modificaRecordSelezionato() {
        if(sub) {
            if(selectedRecordSub != null) {
                startActivityForResult(DettaglioActivity.buildIntentForEditing(getContext(),
                        nomeSottotabellaSub,
                        selectedRecordSub.getAsString("gguid")
                ), REQUEST_NEW_RECORD);
            }
        } else {
            if(campiPerNome != null) {
                SynconeCampo gguidValue = campiPerNome.get("gguid_" + this.campo.getNomeCampo());
                if(gguidValue != null && !gguidValue.isEmpty()) {
                    startActivityForResult(DettaglioActivity.buildIntentForEditing(getContext(),
                            nomeSottotabella,
                            gguidValue.getObj().toString()
                    ), REQUEST_NEW_RECORD);
                }
            }
        }
    }

    /**
     * Collects the objects in the ABBINEW parameter and skips entries that are not objects;
     * returns an empty list when the parameter is absent.
     */
    private List<JSONObject> getAbbinamentiNew() {
        List<JSONObject> list = new ArrayList<>();
        JSONArray abbinamentiNew = campo.getJsonParametriOrEmpty().optJSONArray("ABBINEW");
        if(abbinamentiNew != null) {
            for(int i = 0; i < abbinamentiNew.length(); i++) {
                JSONObject abbinamentoNew = abbinamentiNew.optJSONObject(i);
                if(abbinamentoNew != null) {
                    list.add(abbinamentoNew);
                }
            }
        }
        return list;
    }

    @Override
    public void search(String query) {
        // Search-while-typing can fire while the fragment is detached, and loadData needs the
        // activity.
        if(!isAdded()) return;
        loadData(getActivity());
    }

    /**
     * Loads the full row with this gguid from the current level's table; a missing row changes
     * nothing. With confirm false, as after the detail screen, the pick is recorded without
     * leaving the editor.
     */
    private void select(String gguid, boolean confirm) {
        Context context = requireContext();
        ContentValues newRec = DatabaseManager.getCurrentSynconeNN(context).modelForTable(sub ? nomeSottotabellaSub : nomeSottotabella, gguid);
        if(newRec != null) {
            if(!sub) {
                selectedRecord = newRec;
                if(abbinamenti != null) {
                    for(int i = 0; i < abbinamenti.length(); i++) {
                        JSONObject abbinamento = abbinamenti.optJSONObject(i);
                        if(abbinamento != null) {
                            // Only mappings whose TO expression uses this field among its local
                            // fields write into the text box; when several match, the last one
                            // wins.
                            Set<String> destinationFields = Operazionale.expressionFieldsNames(abbinamento.optString("TO")).get("local");
                            if(destinationFields != null && destinationFields.contains(campo.getNomeCampo())) {
                                // Evaluates the FROM expression against the picked record.
                                String valueToSet = Operazionale.stringByReplacingVariableDescription(context, abbinamento.optString("FROM"), newRec, null, null);
                                value.setText(valueToSet);
                                value.setSelection(value.length());
                            }
                        }
                    }
                }
                // Without a child table a main pick is final. Otherwise the editor descends to the
                // picked record's children, and confirmation waits for a child pick.
                if(StringUtils.isBlank(nomeSottotabellaSub)) {
                    if(confirm) {
                        confirmAndGoOn();
                    }
                } else {
                    loadTable(context, true);
                    loadData(context);
                }
            } else {
                // A child pick keeps selectedRecord unchanged as its parent.
                selectedRecordSub = newRec;
                if(confirm) {
                    confirmAndGoOn();
                }
            }
        }
    }

    @Override
    public void onItemClicked(RecyclerView parent, int position, View view) {
        ContentValues record = adapter.getDataItem(position);
        // Positions without a record are ignored.
        if(record != null) select(record.getAsString("gguid"), true);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Next or Done on the text box confirms whatever it holds.
        if(view == value && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) {
            confirmAndGoOn();
            return true;
        }
        // Next or Done on the search box resolves the search. A single result is picked, existing
        // text is kept, and an empty table skips the field; otherwise a toast asks for a choice.
        // Example: with 3 results, blank text and 10 unfiltered rows, the pick-one message shows.
        if(view == search.getTextView() && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) {
            int size = adapter.getItemCount();
            if(size == 1) {
                ContentValues record = adapter.getDataItem(0);
                if(record != null) select(record.getAsString("gguid"), true);
            } else if(StringUtils.isNotBlank(getCampoEditorValue().toString())) {
                confirmAndGoOn();
            } else if(initialItemsSize == 0) {
                // i risultati iniziali sono vuoti e non ne escono di più filtrando: salta il campo
                confirmAndGoOn();
            } else {
                int resId = size == 0 ? R.string.EDITOR_SEARCH_NOT_FOUND : R.string.EDITOR_SEARCH_PICK_ONE;
                Context context = view.getContext();
                if(context != null) ToastQueue.enqueue(context, resId, Toast.LENGTH_SHORT);
            }
            // Returned as handled in every case, so the key action does nothing else.
            return true;
        }
        return false;
    }

    @Override
    protected Object getCampoEditorValue() {
        // The field value is the text box content, not the picked record; records travel in the
        // field's user info through confirmCampoEditorValue.
        return value.getText().toString();
    }

    // Sovrascrive il metodo, perché vogliamo salvare il record selezionato nelle extra del campo
    @Override
    protected void  confirmCampoEditorValue() {
        // With no pick, the user info is rebuilt from the existing companion gguid and flagged to
        // skip mappings. These entries are only written when the record's fields are known.
        if(selectedRecord == null) {
            // Anche se non abbiamo selezionato nulla verifichiamo se è popolato il valore.
            campo.getUserInfo().clear();
            if(campiPerNome != null) {

                SynconeCampo gguidValue = campiPerNome.get("gguid_" + this.campo.getNomeCampo());
                if(gguidValue != null) {
                    campo.getUserInfo().put("editor_sottotabella_gguid", gguidValue.getObj().toString());
                }
                campo.getUserInfo().put("editor_sottotabella_skip_abbinamenti", true);
            }
        } else {
            // Clearing first drops stale keys, such as an earlier child gguid.
            campo.getUserInfo().clear();
            campo.getUserInfo().put("editor_sottotabella_gguid", selectedRecord.getAsString("gguid"));
            if(selectedRecordSub != null) {
                campo.getUserInfo().put("editor_sottotabella_gguid_sub", selectedRecordSub.getAsString("gguid"));
            }
        }
        // The base confirmation runs only after the user info is filled.
        super.confirmCampoEditorValue();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Stores sub and both picked records so the same level and pick come back after
        // recreation.
        Icepick.saveInstanceState(this, out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {
            case REQUEST_NEW_RECORD:
            case REQUEST_EDIT_RECORD:
                // Rilevazione cambi dei popup.
                if(resultCode == Activity.RESULT_OK && data != null) {

                    // Id della tabella da aggiornare
                    String tablename = data.getStringExtra("tablename");

                    // A result is applied only if it is for the table shown at the current level;
                    // others are ignored.
                    if(StringUtils.isNotBlank(tablename) && tablename.equals(sub ? nomeSottotabellaSub : nomeSottotabella)) {

                        // Gguid del record selezionato/modificato
                        String gguid = data.getStringExtra("gguid");

                        // Seleziona senza confermare
                        select(gguid, false);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        // The keyboard opens at start for typing and searching.
        return true;
    }
}
