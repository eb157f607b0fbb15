/*
 * Holds the rows of one table shown as a grid, optionally under an owner record, and tracks which
 * rows were added, removed or moved since loading. The constructor reads the table's metadata
 * (permissions, Modificatore and Commenti entries, scripts, expressions, triggers and fields).
 * Rows then come from loadRowsFromDB or restoreInstanceState. A cell edit reaches didChangeObject,
 * which runs finalizers, triggers, expressions and scripts and then reports the changed field
 * names. The check methods show a dialog and return false on bad data. saveChanges writes
 * deletions, new and changed rows, counters, write triggers and uploads.
 */
package info.done.nios4.editing.grid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import icepick.Icepick;

import info.done.nios4.R;
import info.done.nios4.editing.Commenti;
import info.done.nios4.editing.ContatoriUtils;
import info.done.nios4.editing.ControlloLimiti;
import info.done.nios4.editing.FinalizeUpdateCampo;
import info.done.nios4.editing.Modificatore;
import info.done.nios4.editing.Trigger;
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.espressioni.OperazionaleUtils;
import info.done.nios4.reminders.ReminderUtils;
import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;
import info.done.nios4.stampa.PrintManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeContatore;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.commons.lang3.mutable.MutableInt;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as owner of its SynconeCampo cells, which report edits through didChangeObject. It is also
 * the data source for expressions and the table object that scripts see.
 */
@SuppressWarnings("unused")
public class GridManager implements SynconeCampo.Owner, Operazionale.DataSource, ScriptLibrary.TableView.Implementation {

    /**
     * Used as the dialog context and as the Activity handed to scripts and counter calls.
     */
    private Activity context;
    private Syncone syncone;
    /**
     * Receives upload requests for changed file and image cells during saveChanges.
     */
    private SynconeFileManager fileManager;
    /**
     * Parent record, or null for a stand-alone table. When set, it supplies gguidp, tap, uta and
     * eli for new rows and receives hadCampiUpdated after row changes.
     */
    private Owner owner;
    /**
     * Receives the notice sent by didChangeObject. It starts as the owner and setListener can
     * replace it.
     */
    private Listener listener;

    private String tableName;
    private SynconeTable table;

    /**
     * Field definitions not flagged eli, in column order; every row is built from this list.
     */
    private List<ContentValues> fields = new ArrayList<>();
    /**
     * Fields whose values must not repeat, either within the grid or against other stored records.
     */
    private List<String> fieldsNoDuplicable = new ArrayList<>();
    /**
     * Counter field names, checked by checkContatori and filled in for new rows.
     */
    private List<String> fieldsCounters = new ArrayList<>();
    /**
     * Same definitions as fields, keyed by fieldname; its key set is the field list sent in owner
     * notices.
     */
    private Map<String, ContentValues> fieldsByName = new HashMap<>();

    /**
     * Package-visible, like the other restored fields below, because the Bundle helper in this
     * package reads and writes them directly.
     */
    boolean tableIsEditable;

    boolean enabledRowsAdd;
    boolean enabledRowsRemove;
    boolean enabledRowsMove;

    /**
     * Per-field enabled overrides keyed by lower-cased field name; a missing key means no
     * override.
     */
    HashMap<String, Boolean> enabledFieldsOverride = new HashMap<>();

    /**
     * Current rows in display order; each maps field name to its cell.
     */
    private List<Map<String, SynconeCampo>> rows = new ArrayList<>();
    /**
     * Rows added since the last successful save and not removed since. They are inserted rather
     * than updated, and they get counter values.
     */
    private Set<Map<String, SynconeCampo>> rowsAdded = new HashSet<>();
    /**
     * Removed rows that came from the database, killed by the next saveChanges. Removing a row
     * that is still in rowsAdded does not put it here.
     */
    private Set<Map<String, SynconeCampo>> rowsDeleted = new HashSet<>();

    @SuppressWarnings("FieldCanBeLocal")
    boolean rowsMoved = false;

    /**
     * Guard against starting the type 20 finalizer again while it is already running.
     */
    private boolean abbinamentiEnabled = true;

    /**
     * Trigger definitions indexed by each field named in their key list.
     */
    private Map<String, List<JSONObject>> triggerLetturaDependencies = new HashMap<>();
    /**
     * True while the outermost didChangeObject runs triggers; nested calls add to the shared sets
     * below instead of clearing them.
     */
    private boolean triggerLetturaLoop = false;
    private Set<String> triggerLetturaCampiCalcolati = new HashSet<>();
    private Set<String> triggerLetturaCampiSbiancati = new HashSet<>();

    /**
     * Modificatore entries keyed by their value field, kept in definition order for
     * getModificatori.
     */
    private ListOrderedMap<String, Modificatore> modificatoriByCampoValore = new ListOrderedMap<>();
    private List<Commenti> commenti = new ArrayList<>();

    private List<ContentValues> scripts = new ArrayList<>();
    private List<ContentValues> scriptsValoreCambiato = new ArrayList<>();
    private List<ContentValues> scriptsAggiuntaRiga = new ArrayList<>();
    private List<ContentValues> scriptsPostSalvataggioRiga = new ArrayList<>();
    private List<ContentValues> scriptsPostEliminazioneRiga = new ArrayList<>();

    /**
     * Re-entrancy guard: while false, resolveExpressionsInRiga returns an empty set without
     * evaluating.
     */
    private boolean expressionsEnabled = true;
    /**
     * Row fields whose change makes the row's expressions resolve again; every Modificatore's
     * modifying field is included.
     */
    private Set<String> expressionsFieldsDependency = new HashSet<>();
    /**
     * Owner fields used by the expressions; when one of them changes, ownerDidUpdateFields
     * resolves all rows again.
     */
    private Set<String> expressionsParentFieldsDependency = new HashSet<>();
    /**
     * While false, nested updates skip their own notices so the outermost caller sends one notice
     * with the combined fields.
     */
    private boolean notifyOwnerCampiUpdated = true;

    /**
     * Serializable snapshot written by saveInstanceState and read by restoreInstanceState; this
     * list and the next are parallel by row position.
     */
    ArrayList<HashMap<String, Object>> instanceStateRows = new ArrayList<>();
    ArrayList<HashMap<String, Object>> instanceStateRowsOriginal = new ArrayList<>();
    HashSet<Integer> instanceStateRowsAddedIndexes = new HashSet<>();
    HashSet<HashMap<String, Object>> instanceStateRowsDeleted = new HashSet<>();

    /**
     * Set during saveChanges when a reminder was killed or updated; read through
     * needSyncAfterSave.
     */
    private boolean needSyncAfterSave = false;

    /**
     * Loads everything about the table except its rows. The triggers, modifiers and expressions
     * set up here decide what didChangeObject does later.
     */
    public GridManager(final Activity context, final Syncone syncone, final SynconeFileManager fileManager, final Owner owner, final String tableName) {
        this.context = context;
        this.syncone = syncone;
        this.fileManager = fileManager;
        this.owner = owner;
        this.listener = owner;

        // True when this call opened the database; the constructor closes it at the end only in
        // that case.
        final boolean initialDatabaseOpen = syncone.openDatabase();

        this.tableName = tableName;
        // Reads the table's metadata record from so_tables, matching the name without regard to
        // case.
        table = new SynconeTable(Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{tableName})));

        // Permessi tabella: se c'è un Owner prende i permessi dalla sua tabella
        setTableIsEditable(syncone.isUserAllowed(owner != null ? owner.getTable().getPermessiEditazione() : table.getPermessiEditazione()), false);

        // Modificatori
        JSONArray modificatori = table.getParametriOrEmpty().optJSONArray("MOD");
        if (modificatori != null) {
            for (int i = 0; i < modificatori.length(); i++) {
                JSONObject obj = modificatori.optJSONObject(i);
                if (obj != null) {
                    Modificatore modificatore = new Modificatore(obj);
                    // A later Modificatore for the same value field replaces the earlier entry.
                    this.modificatoriByCampoValore.put(modificatore.getCampoValore(), modificatore);
                    expressionsFieldsDependency.add(modificatore.getCampoModificatore());       // la modifica del campo modificatore forza la resolve delle espressioni della riga
                }
            }
        }

        // Commenti
        JSONArray note = table.getParametriOrEmpty().optJSONArray("NOTE");
        if (note != null) {
            for (int i = 0; i < note.length(); i++) {
                JSONObject obj = note.optJSONObject(i);
                if (obj != null) {
                    Commenti commento = new Commenti(obj);
                    // A Commenti entry is kept only if its comments table has a record in
                    // so_tables.
                    if (syncone.modelHasRecords("so_tables", "tablename = ? COLLATE NOCASE", new String[]{commento.getTabellaCommenti()})) {
                        this.commenti.add(commento);
                    }
                }
            }
        }

        // Scripts
        this.scripts.addAll(ScriptUtils.getScripts(syncone, tableName, 24));
        this.scriptsValoreCambiato.addAll(ScriptUtils.getScripts(syncone, tableName, 25));            // valore cambiato
        this.scriptsAggiuntaRiga.addAll(ScriptUtils.getScripts(syncone, tableName, 16));              // aggiunta riga
        this.scriptsPostSalvataggioRiga.addAll(ScriptUtils.getScripts(syncone, tableName, 18));       // post salvataggio riga
        this.scriptsPostEliminazioneRiga.addAll(ScriptUtils.getScripts(syncone, tableName, 23));      // post eliminazione riga

        // Carico espressioni
        List<SynconeTable.Espressione> espressioni = table.getEspressioniOrEmpty();
        for (SynconeTable.Espressione espressione : espressioni) {
            // Splits the fields each expression refers to into this row's fields and the owner's
            // fields.
            Map<String, Set<String>> dependencies = Operazionale.expressionFieldsNames(espressione.getExp());
            this.expressionsFieldsDependency.addAll(dependencies.get("local"));
            this.expressionsParentFieldsDependency.addAll(dependencies.get("parent"));
        }

        // Carico la configurazione per i trigger di lettura
        JSONArray triggers = table.getParametriOrEmpty().optJSONArray("trigger");
        if (triggers != null) {
            for (int i = 0; i < triggers.length(); i++) {
                JSONObject trigger = triggers.optJSONObject(i);
                if (trigger != null) {
                    // The key holds a comma-separated field list. For example, key "a, b" files
                    // the same trigger under the names derived from a and from b, so a change to
                    // either field runs it.
                    String[] keys = StringUtils.split(trigger.optString("key", ""), ",");
                    if (keys != null) {
                        for (String key : keys) {
                            String campo = Operazionale.nomeCampoInChiaveEspressione(key.trim());
                            if (!triggerLetturaDependencies.containsKey(campo)) {
                                triggerLetturaDependencies.put(campo, new ArrayList<JSONObject>());
                            }
                            triggerLetturaDependencies.get(campo).add(trigger);
                        }
                    }
                }
            }
        }

        ListOrderedMap<String, Boolean> orderby = new ListOrderedMap<>();
        orderby.put("columnindex", true);
        orderby.put("ind", true);
        // Ordered by column index, then ind, and excluding fields flagged eli.
        fields.addAll(syncone.modelForTable("so_fields", null, orderby, "tablename = ? COLLATE NOCASE AND eli == 0", new String[]{tableName}));

        // Indicizzo i campi per 'fieldname'
        for (ContentValues field : fields) {
            fieldsByName.put(field.getAsString("fieldname"), field);
        }

        for (ContentValues field : fields) {
            // Template cell with no row data, built only to read the field's parameters and
            // permissions.
            SynconeCampo campo = new SynconeCampo(field, null, null, null);
            // A field is tracked as non-duplicable only when the table is editable, NODUP is
            // truthy and the user may view it. It must also pass the editor and edit-permission
            // checks below.
            if (isTableEditable() && SynconeJSONUtils.optTruthy(campo.getJsonParametriOrEmpty(), "NODUP") && syncone.isUserAllowed(campo.getPermessiVisualizzazione())) {
                if (campo.getInd() != -10 && campo.supportsEditor()) {
                    if (syncone.isUserAllowed(campo.getPermessiEditazione())) {
                        this.fieldsNoDuplicable.add(campo.getNomeCampo());
                    }
                }
            }

            // Campo contatore
            if (campo.getTipoCampo() == 15) {
                this.fieldsCounters.add(campo.getNomeCampo());
            }
        }

        // Chiudo il database solo se all'inizio era chiuso
        if (initialDatabaseOpen) {
            syncone.closeDatabase();
        }
    }

    /**
     * Sets the add, remove and move switches to match the new editability. The constructor passes
     * notify false, so no refresh reaches the owner during construction.
     */
    private void setTableIsEditable(boolean isEditable, boolean notify) {
        this.tableIsEditable = isEditable;

        enabledRowsAdd = isTableEditable();
        enabledRowsRemove = isTableEditable();
        enabledRowsMove = isTableEditable();

        if (notify) refresh(false);
    }

    /**
     * Replaces only the listener; calls made through owner still go to the owner.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // SynconeCampo.Owner
    @Override
    public Syncone getSyncone() {
        return this.syncone;
    }

    /**
     * Loads every row of the table, with no filter.
     */
    public void loadRowsFromDB() {
        this.loadRowsFromDB(null, null, new ListOrderedMap<String, Boolean>());
    }

    /**
     * Loads only the rows whose gguidp matches the given parent.
     */
    public void loadRowsFromDB(String gguidp) {
        loadRowsFromDB("gguidp = ?", new String[]{gguidp}, new ListOrderedMap<String, Boolean>());
    }

    /**
     * Replaces the grid's rows and tracking sets with stored rows, so unsaved edits are lost. ind
     * ascending is added to the caller's order map, which is changed in place. A null where
     * selects all rows.
     */
    public void loadRowsFromDB(String where, String[] whereArgs, ListOrderedMap<String, Boolean> orderby) {
        boolean initialDatabaseOpen = this.syncone.openDatabase();

        this.clear();

        if (orderby == null) orderby = new ListOrderedMap<>();
        orderby.put("ind", true);

        List<ContentValues> tableRows = this.syncone.modelForTable(table.getNomeTabella(), null, orderby, where, whereArgs);
        for (ContentValues row : tableRows) {
            this.rows.add(SynconeUtils.buildRecord(row.getAsString("gguid"), fields, row, this));
        }

        Timber.v("%s: Loaded DB rows -> %d rows", this.toString(), this.rows.size());

        // Chiudo il database solo se all'inizio era chiuso
        if (initialDatabaseOpen) {
            this.syncone.closeDatabase();
        }
    }

    /**
     * Reads one row again as it was saved in its own screen. The other rows keep their edits, and
     * the owner hears of every field, so its expressions follow.
     */
    public void reloadRowFromDB(String gguid) {
        // Whole stored record for this gguid. When it is null, no row is replaced, but the owner
        // is still notified.
        ContentValues row = this.syncone.modelForTable(tableName, gguid);
        for (int i = 0; row != null && i < rows.size(); i++) {
            SynconeCampo ggc = rows.get(i).get("gguid");
            // Each grid row with this gguid gets a freshly built record, so its edit state starts
            // from the stored values.
            if (ggc != null && gguid.equals(String.valueOf(ggc.getObj()))) rows.set(i, SynconeUtils.buildRecord(gguid, fields, row, this));
        }
        if (owner != null) owner.hadCampiUpdated(this, fieldsByName.keySet());
    }

    /**
     * Rebuilds the rows from the snapshot written by saveInstanceState and does nothing for a null
     * Bundle. fields must already be loaded, because rows are rebuilt from it.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.clear();
            Icepick.restoreInstanceState(this, savedInstanceState);

            // instanceStateRowsOriginal must be at least this long, since both lists are read at
            // the same index.
            int size = this.instanceStateRows.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, Object> dataRow = this.instanceStateRows.get(i);
                HashMap<String, Object> originalDataRow = this.instanceStateRowsOriginal.get(i);
                Object valObject = dataRow.get("gguid");
                // Rows without a String gguid are skipped. rowsAdded still uses the saved index i,
                // which is the position saveInstanceState recorded.
                if (valObject != null && valObject instanceof String) {
                    Map<String, SynconeCampo> row = SynconeUtils.buildRecord((String) valObject, fields, dataRow, originalDataRow, this, false, null);
                    this.rows.add(row);
                    if (this.instanceStateRowsAddedIndexes.contains(i)) {
                        rowsAdded.add(row);
                    }
                }
            }

            // Deleted rows are rebuilt from their values alone, with no originals.
            for (HashMap<String, Object> dataRow : this.instanceStateRowsDeleted) {
                Object valObject = dataRow.get("gguid");
                if (valObject != null && valObject instanceof String) {
                    this.rowsDeleted.add(SynconeUtils.buildRecord((String) valObject, fields, dataRow, this, false, null));
                }
            }

            Timber.v("%s: Restored instance state -> %d rows including %d new, %d deleted", this.toString(), this.rows.size(), this.rowsAdded.size(), this.rowsDeleted.size());
        }
    }

    /**
     * For a table named after the owner's table plus "_rows" (for example orders and orders_rows),
     * the label is built from the owner table's label. Otherwise the table's own label is
     * translated.
     */
    public String getEtichettaTabellaOrRighe() {
        if (this.owner != null && this.table.getNomeTabella().equals(this.owner.getTable().getNomeTabella() + "_rows")) {
            return this.context.getString(R.string.CAMPO_OBBLIGATORIO_IN_RIGHE_TABELLA, SynconeTranslations.get().map(this.context, this.owner.getTable().getEtichetta()));
        }
        return SynconeTranslations.get().map(this.context, this.table.getEtichetta());
    }

    public SynconeTable getTable() {
        return table;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public List<Map<String, SynconeCampo>> getRows() {
        return rows;
    }

    public boolean isRowNew(Map<String, SynconeCampo> row) {
        return rowsAdded.contains(row);
    }

    public List<ContentValues> getFields() {
        return fields;
    }

    @Override
    public Map<String, ContentValues> getFieldsByName() {
        return fieldsByName;
    }

    /**
     * Finds the row holding this exact cell instance, compared by identity rather than value.
     * Returns null when the cell is null or belongs to no row. The search is linear in the number
     * of rows.
     */
    public Map<String, SynconeCampo> rowForCampo(SynconeCampo campo) {
        if (campo != null) {
            String fieldname = campo.getNomeCampo();
            for (Map<String, SynconeCampo> row : this.rows) {
                if (row.get(fieldname) == campo) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Returns null instead of -1 when the cell belongs to no row.
     */
    public Integer rowIndexForCampo(SynconeCampo campo) {
        int index = rows.indexOf(rowForCampo(campo));
        return index >= 0 ? index : null;
    }

    @Override
    public int rowAdd() {
        return this.rowAdd(null);
    }

    public int rowAdd(Map<String, Object> seedValues) {
        return this.rowAdd(seedValues, false);
    }

    /**
     * Appends a row with a random gguid and returns its index, which is always the last position.
     */
    public int rowAdd(Map<String, Object> seedValues, boolean skipEvents) {
        String gguid = SynconeUtils.randomGguid();
        Map<String, Object> row;
        if (seedValues == null) {
            row = new HashMap<>();
        } else {
            // Copied so the owner values written below do not change the caller's map.
            row = new HashMap<>(seedValues);
        }

        // Popolo i campi interni (se e' una sotto tabella)
        if (this.owner != null) {
            row.put("gguidp", this.owner.getGguid());
            row.put("tap", this.owner.getTable().getNomeTabella());
            row.put("uta", this.owner.getUTA());
            row.put("eli", SynconeCampo.objToLong(this.owner.isEli()));
        }

        Map<String, SynconeCampo> syncRow = SynconeUtils.buildRecord(gguid, fields, row, this, true, this);
        rows.add(syncRow);
        rowsAdded.add(syncRow);

        // skipEvents leaves out expression resolution, the owner notice and the add-row scripts.
        if (!skipEvents) {
            // Risolvo le espressioni della nuova riga
            boolean backupNotifyOwnerCampiUpdated = notifyOwnerCampiUpdated;
            notifyOwnerCampiUpdated = false;
            resolveExpressionsInRiga(syncRow);
            notifyOwnerCampiUpdated = backupNotifyOwnerCampiUpdated;
            // Skipped when an outer caller already has notices suppressed.
            if (notifyOwnerCampiUpdated) if (owner != null) owner.hadCampiUpdated(this, fieldsByName.keySet());

            // Scripts - Aggiunta riga
            executeScriptsOnRow(scriptsAggiuntaRiga, syncRow, null, true);
        }

        return rows.size() - 1;
    }

    /**
     * Only sets the flag; saveChanges writes the new order as renumbered ind values.
     */
    public void markRowsMoved() {
        rowsMoved = true;
    }

    /**
     * Sets eli on live rows and on pending-deleted rows alike; throws if a row has no eli cell.
     */
    public void rowsSetEli(boolean eli) {
        long val = SynconeCampo.objToLong(eli);
        for (Map<String, SynconeCampo> row : CollectionUtils.union(rows, rowsDeleted)) {
            Objects.requireNonNull(row.get("eli")).setObj(val);
        }
    }

    @Override
    public void rowRemove(int index) {
        this.rowRemove(index, true);
    }

    /**
     * A row that was never saved is simply dropped. A stored row is queued for deletion at the
     * next save. The post-delete scripts then run with the removed row.
     */
    public void rowRemove(int index, boolean notifyOwner) {
        Map<String, SynconeCampo> row = rows.get(index);
        rows.remove(index);

        if (rowsAdded.contains(row)) {
            rowsAdded.remove(row);
        } else {
            rowsDeleted.add(row);
        }

        // Scripts - Post eliminazione riga
        executeScriptsOnRow(scriptsPostEliminazioneRiga, row, null, true);

        // Notifica il Owner
        if (notifyOwner) if (owner != null) owner.hadCampiUpdated(this, fieldsByName.keySet());
    }

    /**
     * Removes from the highest index down so that earlier removals do not shift later ones. For
     * {1, 3}, index 3 goes first, then 1. Each removal skips its own notice, and one owner notice
     * follows at the end, even for an empty set.
     */
    public void rowsRemove(Set<Integer> indices) {
        List<Integer> indicesList = new ArrayList<>(indices);
        Collections.sort(indicesList);

        for (int i = indicesList.size() - 1; i >= 0; i--) {
            rowRemove(indicesList.get(i), false);
        }

        // Notifica il Owner
        if (owner != null) owner.hadCampiUpdated(this, fieldsByName.keySet());
    }

    /**
     * Collects every current index and removes them all through rowsRemove.
     */
    public void rowsRemoveAll() {
        final Set<Integer> indices = new HashSet<>();
        for (int i = 0; i < rows.size(); i++) {
            indices.add(i);
        }
        rowsRemove(indices);
    }

    public boolean isTableEditable() {
        return tableIsEditable;
    }

    public boolean isRowsAnyEditEnabled() {
        return this.isRowsAddEnabled() || this.isRowsRemoveEnabled() || this.isRowsMoveEnabled();
    }

    @Override
    public boolean isRowsAddEnabled() {
        return enabledRowsAdd;
    }

    @Override
    public boolean isRowsRemoveEnabled() {
        return enabledRowsRemove;
    }

    @Override
    public boolean isRowsMoveEnabled() {
        return enabledRowsMove;
    }

    /**
     * Returns null when no override was set; the name is lower-cased, as in setFieldEnabled.
     */
    public Boolean getFieldOverrideStatus(String fieldname) {
        return this.enabledFieldsOverride.get(fieldname.toLowerCase());
    }

    @Override
    public void setTableIsEditable(boolean isEditable) {
        this.setTableIsEditable(isEditable, true);
    }

    /**
     * Each of these setters changes one switch and asks the owner to redraw without marking
     * changes.
     */
    @Override
    public void setRowsAddEnabled(boolean isEnabled) {
        this.enabledRowsAdd = isEnabled;
        refresh(false);
    }

    @Override
    public void setRowsRemoveEnabled(boolean isEnabled) {
        this.enabledRowsRemove = isEnabled;
        refresh(false);
    }

    @Override
    public void setRowsMoveEnabled(boolean isEnabled) {
        this.enabledRowsMove = isEnabled;
        refresh(false);
    }

    /**
     * Stores the override under the lower-cased name, so "Qty" and "qty" share one entry.
     */
    @Override
    public void setFieldEnabled(String fieldname, boolean isEnabled) {
        enabledFieldsOverride.put(fieldname.toLowerCase(), isEnabled);
        refresh(false);
    }

    /*
     *      MARK:       - Validazione dati griglia
     */

    public boolean hasChanges() {
        return this.hasChanges(true);
    }

    /**
     * True for a reorder, any added or deleted row, or any changed cell. With includeUTAChanges
     * and an owner, a uta cell that differs from the owner's current uta also counts, because
     * saveChanges overwrites uta with that value.
     */
    public boolean hasChanges(boolean includeUTAChanges) {
        if (rowsMoved) return true;

        // These loops return on their first element, so any non-empty set counts as a change.
        for (Map<String, SynconeCampo> row : rowsAdded) return true;
        for (Map<String, SynconeCampo> row : rowsDeleted) return true;

        for (Map<String, SynconeCampo> row : rows) {
            for (SynconeCampo campo : row.values()) {
                if (campo.isChanged()) return true;
                if (includeUTAChanges && owner != null && campo.getNomeCampo().equals("uta") && !campo.getObj().equals(owner.getUTA())) return true;
            }
        }

        return false;
    }

    /**
     * Checks fields in column order and, within each field, rows in order, so the first failure
     * reported is in the earliest such column. The dialog numbers rows from 1, so the third row
     * shows as 3.
     */
    public boolean checkObbligatori() {
        for (ContentValues field : fields) {
            String fieldname = field.getAsString("fieldname");
            for (int i = 0; i < rows.size(); i++) {
                Map<String, SynconeCampo> row = rows.get(i);
                SynconeCampo campo = row.get(fieldname);
                if (campo != null && campo.isObbligatorio() && !campo.passMandatory()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle(R.string.EMPTY_MANDATORY_FIELD);
                    builder.setMessage(this.context.getString(R.string.CAMPO_OBBLIGATORIO_IN_RIGA, SynconeTranslations.get().map(this.context, campo.getEtichettaColonna()), this.getEtichettaTabellaOrRighe(), (i + 1)));
                    builder.setPositiveButton(R.string.OK, null);
                    builder.show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only local databases are checked here, and only when rows were added. Returns false after
     * showing the limit dialog. When 5 or fewer records remain, for example a limit of 100 with 96
     * used, it sets outWarningLimite if one was given and still returns true.
     */
    public boolean checkLimitiDatabase(MutableBoolean outWarningLimite) {
        if (!this.syncone.getDatabase().local) return true;

        if (rowsAdded.size() > 0) {
            ControlloLimiti.InfoLimite infoLimite = ControlloLimiti.controllaTabella(this.context, this.syncone, table);
            if (infoLimite != null) {
                if (!infoLimite.isValido()) {
                    ControlloLimiti.mostraDialogLimiteRaggiunto(this.context, this.getEtichettaTabellaOrRighe());
                    return false;
                }
                if (infoLimite.getLimite() - infoLimite.getUtilizzato() <= 5 && outWarningLimite != null) {
                    outWarningLimite.setTrue();
                }
            }
        }

        return true;
    }

    /**
     * First compares rows pairwise within the grid, then queries the table for matching stored
     * records; empty cells are ignored. Stops at the first duplicate, shows a dialog and returns
     * false.
     */
    public boolean checkCampiNonDuplicabili() {
        if (fieldsNoDuplicable.size() > 0 && rows.size() > 0) {
            int rowsCount = rows.size();

            // Verifica Interna
            for (String fieldname : fieldsNoDuplicable) {
                for (int i = 0; i < rowsCount; i++) {
                    // Each pair i < j is compared once, so n rows give n(n-1)/2 comparisons per
                    // field.
                    for (int j = i + 1; j < rowsCount; j++) {
                        SynconeCampo campoI = rows.get(i).get(fieldname);
                        SynconeCampo campoJ = rows.get(j).get(fieldname);
                        if (campoI != null && campoJ != null && !campoI.isEmpty() && !campoJ.isEmpty() && campoI.getObj().equals(campoJ.getObj())) {
                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(this.context);
                            errorDialog.setMessage(this.getEtichettaTabellaOrRighe() + " - " + String.format(this.context.getString(R.string.FIELD_NODUP_ERROR), SynconeTranslations.get().map(this.context, campoI.getEtichettaColonna()), campoI.getObj().toString()));
                            errorDialog.setPositiveButton(R.string.OK, null);
                            errorDialog.show();
                            return false;
                        }
                    }
                }
            }

            // Verifica Esterna
            boolean initialDatabaseOpen = this.syncone.openDatabase();
            // With an owner, records of the same parent are left out, so the stored copies of this
            // grid's own rows, already compared above, do not match.
            String extraWhere = "eli = 0 " + (owner != null ? (" AND gguidp != " + DatabaseUtils.sqlEscapeString(owner.getGguid())) : " ");
            for (String fieldname : fieldsNoDuplicable) {
                for (Map<String, SynconeCampo> row : rows) {
                    SynconeCampo campo = row.get(fieldname);
                    if (campo != null && !campo.isEmpty()) {
                        if (this.syncone.modelHasRecords(tableName, extraWhere + " AND `" + fieldname + "` = ?", new String[]{campo.getObj().toString()})) {
                            // On this early return, the database is closed before the dialog,
                            // under the same condition as the close below.
                            if (initialDatabaseOpen) {
                                this.syncone.closeDatabase();
                            }
                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(this.context);
                            errorDialog.setMessage(this.getEtichettaTabellaOrRighe() + " - " + String.format(this.context.getString(R.string.FIELD_NODUP_ERROR), SynconeTranslations.get().map(this.context, campo.getEtichettaColonna()), campo.getObj().toString()));
                            errorDialog.setPositiveButton(R.string.OK, null);
                            errorDialog.show();
                            return false;
                        }
                    }
                }
            }

            // Chiudo il DB se precedentemente chiuso
            if (initialDatabaseOpen) {
                this.syncone.closeDatabase();
            }
        }

        return true;
    }

    /**
     * For each counter field, checks every row's non-empty value through ContatoriUtils. It passes
     * the row's gguid and, when the cmpdata parameter names one, the companion cell from the same
     * row.
     */
    public boolean checkContatori() {
        if (fieldsCounters.size() > 0 && rows.size() > 0) {
            for (String fieldname : fieldsCounters) {
                for (Map<String, SynconeCampo> row : rows) {
                    SynconeCampo campo = row.get(fieldname);
                    if (campo != null && !campo.isEmpty()) {
                        String extraFieldname = Operazionale.nomeCampoInChiaveEspressione(campo.getJsonParametriOrEmpty().optString("cmpdata"));
                        SynconeCampo extraCampo = StringUtils.isNotBlank(extraFieldname) ? row.get(extraFieldname) : null;
                        // Expects every row to have a gguid cell.
                        String gguid = row.get("gguid").getObj().toString();

                        if (!ContatoriUtils.checkValoreNonDuplicabile(syncone, gguid, campo, extraCampo)) {
                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(this.context);
                            errorDialog.setMessage(this.getEtichettaTabellaOrRighe() + " - " + String.format(this.context.getString(R.string.FIELD_NODUP_ERROR), SynconeTranslations.get().map(this.context, campo.getEtichettaColonna()), campo.getObj().toString()));
                            errorDialog.setPositiveButton(R.string.OK, null);
                            errorDialog.show();
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Counter cells of new rows that the user left empty and untouched. They are listed by field
     * order, then in rowsAdded's hash set iteration order.
     */
    private List<SynconeCampo> getCampiContatoreDaImpostare() {
        List<SynconeCampo> campi = new ArrayList<>();

        if (fieldsCounters.size() > 0 && rowsAdded.size() > 0) {
            for (String fieldname : fieldsCounters) {
                for (Map<String, SynconeCampo> row : rowsAdded) {
                    SynconeCampo campo = row.get(fieldname);
                    if (campo != null && !campo.isChanged() && campo.isEmpty()) {
                        campi.add(campo);
                    }
                }
            }
        }

        return campi;
    }

    public interface ContatoriCloudCallback {
        void done();
    }

    /**
     * For a non-local database, asks for one new counter value per cell from
     * getCampiContatoreDaImpostare and writes the values into those cells. callback.done runs on
     * every path: local database, nothing to fill, success, no network and error. On failure the
     * cells stay empty.
     */
    public void incrementaContatoriCloud(final ContatoriCloudCallback callback) {
        if (this.syncone.getDatabase().local) {
            callback.done();
            return;
        }

        final List<SynconeCampo> campiContatoreDaImpostare = this.getCampiContatoreDaImpostare();

        if (campiContatoreDaImpostare.size() > 0) {
            Map<String, Long> contatoriDaIncrementare = new HashMap<>();
            for (SynconeCampo campoContatore : campiContatoreDaImpostare) {
                String gcounter = campoContatore.getJsonParametriOrEmpty().optString("gcounter");
                if (!contatoriDaIncrementare.containsKey(gcounter)) {
                    contatoriDaIncrementare.put(gcounter, 0L);
                }
                // Counts the cells per counter; three new rows sharing counter A give {A: 3}.
                contatoriDaIncrementare.put(gcounter, contatoriDaIncrementare.get(gcounter) + 1);
            }

            // Incremento dei contatori online
            ContatoriUtils.incrementContatoriFromCloud(
                    this.context, this.syncone.getDatabase(), contatoriDaIncrementare,
                    new ContatoriUtils.CloudIncrementCallback() {
                        @Override
                        public void OnContatoriCloudIncremented(Map<String, Long[]> contatoriImpostati, Map<String, String> contatoriFormati, long gprog) {
                            Map<String, MutableInt> contatoriProgrIncrementati = new HashMap<>();
                            for (SynconeCampo campoContatore : campiContatoreDaImpostare) {
                                String gcounter = campoContatore.getJsonParametriOrEmpty().optString("gcounter");
                                if (contatoriImpostati.containsKey(gcounter)) {
                                    if (!contatoriProgrIncrementati.containsKey(gcounter)) {
                                        contatoriProgrIncrementati.put(gcounter, new MutableInt(0));
                                    }
                                    // The k-th cell of a counter takes the k-th returned value,
                                    // formatted with that counter's format. If fewer values came
                                    // back, the remaining cells stay unchanged.
                                    int indexContatoreProgr = contatoriProgrIncrementati.get(gcounter).intValue();
                                    if (indexContatoreProgr < contatoriImpostati.get(gcounter).length) {
                                        campoContatore.setObj(SynconeContatore.format(contatoriFormati.get(gcounter), contatoriImpostati.get(gcounter)[indexContatoreProgr]));
                                    }
                                    contatoriProgrIncrementati.get(gcounter).increment();
                                }
                            }

                            callback.done();
                        }

                        @Override
                        public void OnContatoriCloudNoNetwork() {
                            callback.done();
                        }

                        @Override
                        public void OnContatoriCloudError(String title, String info) {
                            callback.done();
                        }
                    }
            );
        } else {
            callback.done();
        }
    }

    /**
     * Writes in this order: deletions, then new and changed rows, local counters, write triggers,
     * post-save scripts and file uploads. Returns false if the kill or the update failed, and
     * resets tracking state only for the part that succeeded.
     */
    public boolean saveChanges() {
        boolean success = true;
        boolean initialDatabaseOpen = this.syncone.openDatabase();

        // Reset for each save; set again when any reminder is killed or updated.
        needSyncAfterSave = false;

        if (rowsDeleted.size() > 0) {
            List<ContentValues> deletedRowsContentValues = new ArrayList<>();

            for (Map<String, SynconeCampo> row : rowsDeleted) {
                ContentValues cvRow = SynconeUtils.recordToContentValues(row.values());
                deletedRowsContentValues.add(cvRow);

                // Reminders of each deleted row are killed before the records themselves.
                if (ReminderUtils.killRemindersFor(this.syncone, this.tableName, cvRow.getAsString("gguid"))) {
                    needSyncAfterSave = true;
                }
            }

            // On failure, rowsDeleted keeps its rows, so they are still queued for the next save.
            success = this.syncone.killRecords(table.getNomeTabella(), deletedRowsContentValues);
            if (success) this.syncone.flagAutoSync();

            for (ContentValues cv : deletedRowsContentValues) {
            }

            Timber.i("%s: Deleted %d records", this.toString(), deletedRowsContentValues.size());
            if (success) rowsDeleted.clear();
        }

        if (rows.size() > 0) {
            Map<String, SynconeContatore> counters = new HashMap<>();
            // Counters are numbered here only for local databases; for other databases
            // incrementaContatoriCloud fills the cells.
            if (this.syncone.getDatabase().local && rowsAdded.size() > 0) {
                for (String fieldname : this.fieldsCounters) {
                    // Counter definitions are read from the first row's cells, since every row is
                    // built from the same fields.
                    SynconeCampo campo = this.rows.get(0).get(fieldname);
                    if (campo != null) {
                        SynconeContatore contatore = SynconeContatore.load(this.syncone, campo.getJsonParametriOrEmpty().optString("gcounter"));
                        if (contatore != null) {
                            counters.put(campo.getNomeCampo(), contatore);
                        }
                    }
                }
            }

            List<Map<String, SynconeCampo>> updatedRows = new ArrayList<>();
            List<ContentValues> updatedRowsContentValues = new ArrayList<>();

            // Before the change check below, ind is set to each row's position from 1 and uta to
            // the owner's value, so the check sees both values.
            int ind = 1;
            for (Map<String, SynconeCampo> row : rows) {
                row.get("ind").setObj(ind++);
                if (owner != null) {
                    row.get("uta").setObj(owner.getUTA());
                }

                // New rows are always written; an empty, untouched counter cell first takes the
                // counter's next value.
                if (rowsAdded.contains(row)) {
                    if (this.syncone.getDatabase().local) {
                        for (String fieldname : counters.keySet()) {
                            SynconeCampo campo = row.get(fieldname);
                            if (campo != null && !campo.isChanged() && campo.isEmpty()) {
                                campo.setObj(counters.get(fieldname).incrementaValore());
                            }
                        }
                    }
                    updatedRows.add(row);
                    updatedRowsContentValues.add(SynconeUtils.recordToContentValues(row.values(), this.syncone));
                } else {
                    // An existing row is written once if any cell changed, and its reminders are
                    // updated; break stops at the first changed cell.
                    for (SynconeCampo campo : row.values()) {
                        if (campo.isChanged()) {
                            ContentValues cvRow = SynconeUtils.recordToContentValues(row.values(), this.syncone);
                            updatedRows.add(row);
                            updatedRowsContentValues.add(cvRow);

                            if (ReminderUtils.updateRemindersFor(this.context, this.syncone, this.tableName, cvRow.getAsString("gguid"), row)) {
                                needSyncAfterSave = true;
                            }

                            break;
                        }
                    }
                }
            }

            // Called even when no row needs writing.
            boolean updated = this.syncone.updateRecords(table.getNomeTabella(), updatedRowsContentValues);
            if (updated) this.syncone.flagAutoSync();
            else success = false;

            // Local counters are saved whether or not the update succeeded.
            if (this.syncone.getDatabase().local) {
                for (SynconeContatore contatore : counters.values()) {
                    contatore.save(this.syncone);
                }
            }

            // Write triggers and, below, post-save scripts run only after a successful update.
            if (updated) {
                for (ContentValues cvRow : updatedRowsContentValues) {
                    Trigger.eseguiTriggerScrittura(this.context, this.syncone, table, cvRow, this);
                }
            }

            if (updated) {
                for (Map<String, SynconeCampo> row : updatedRows) {
                    executeScriptsOnRow(scriptsPostSalvataggioRiga, row, null, true);
                }
            }

            for (ContentValues cv : updatedRowsContentValues) {
            }

            // Elaboro i files se necessari
            for (Map<String, SynconeCampo> row : rows) {
                // Uploads are queued for changed, non-empty file or image cells whether or not the
                // update succeeded.
                for (SynconeCampo campo : row.values()) {
                    if (SynconeCampo.isFileOrImage(campo.getTipoCampo()) && campo.isChanged()) {
                        if (!campo.isEmpty()) {
                            this.fileManager.enqueueUploadForCampo(this.context, campo);
                        }
                    }
                }
            }

            Timber.i("%s: Updated %d / %d rows", this.toString(), updatedRowsContentValues.size(), rows.size());

            // Makes the current values the new originals and resets rowsAdded and rowsMoved, so
            // these rows count as saved.
            if (updated) {
                for (Map<String, SynconeCampo> row : rows) {
                    for (SynconeCampo campo : row.values()) {
                        campo.setOriginalObj(campo.getObj());
                    }
                }

                rowsAdded.clear();
                rowsMoved = false;
            }
        }

        // Chiudo il database solo se all'inizio era chiuso
        if (initialDatabaseOpen) {
            this.syncone.closeDatabase();
        }

        // When this table holds the translations, the cached translations are invalidated.
        if (success && StringUtils.equals(SynconeTranslations.get().getTablename(), tableName)) {
            SynconeTranslations.get().invalidate();
        }

        return success;
    }

    /**
     * Copies the grid into the print manager's temporary store: deletions first, then every row,
     * changed or not. ind is set only in the written values. Cells, tracking sets, counters,
     * reminders and scripts are left alone, and write triggers run against the temporary store.
     */
    public void saveChangesInPrintManager(final PrintManager printmgr) throws Exception {
        boolean initialDatabaseOpen = printmgr.getSynconeTemporary().openDatabase();

        if (rowsDeleted.size() > 0) {
            List<ContentValues> deletedRowsContentValues = new ArrayList<>();

            for (Map<String, SynconeCampo> row : rowsDeleted) {
                deletedRowsContentValues.add(SynconeUtils.recordToContentValues(row.values()));
            }

            printmgr.getSynconeTemporary().killRecords(table.getNomeTabella(), deletedRowsContentValues);
        }

        if (rows.size() > 0) {
            List<ContentValues> updatedRowsContentValues = new ArrayList<>();

            int ind = 1;
            for (Map<String, SynconeCampo> row : rows) {
                ContentValues cvRow = SynconeUtils.recordToContentValues(row.values(), this.syncone);
                cvRow.put("ind", ind++);
                updatedRowsContentValues.add(cvRow);
            }

            if (printmgr.getSynconeTemporary().updateRecords(table.getNomeTabella(), updatedRowsContentValues)) {
                for (ContentValues cvRow : updatedRowsContentValues) {
                    Trigger.eseguiTriggerScrittura(this.context, printmgr.getSynconeTemporary(), table, cvRow, this);
                }
            }
        }

        // Chiudo il database solo se all'inizio era chiuso
        if (initialDatabaseOpen) {
            printmgr.getSynconeTemporary().closeDatabase();
        }
    }

    public boolean needSyncAfterSave() {
        return needSyncAfterSave;
    }

    public List<Modificatore> getModificatori() {
        return this.modificatoriByCampoValore.valueList();
    }

    public List<Commenti> getCommenti() {
        return this.commenti;
    }

    public List<ContentValues> getScripts() {
        return this.scripts;
    }

    /**
     * Returns the names of the fields the expressions changed. The set is empty when the row is
     * null or resolution is already running, which keeps expressions from starting again through
     * the cell changes they cause.
     */
    private Set<String> resolveExpressionsInRiga(final Map<String, SynconeCampo> riga) {
        Set<String> modifiedFields = new HashSet<>();

        if (riga != null && expressionsEnabled) {
            expressionsEnabled = false;
            List<SynconeTable.Espressione> espressioni = table.getEspressioniOrEmpty();
            modifiedFields.addAll(OperazionaleUtils.resolveExpressions(espressioni, riga, this, true, modificatoriByCampoValore));
            expressionsEnabled = true;
        }

        return modifiedFields;
    }

    /**
     * Resolves each row in turn; the names of changed fields are discarded.
     */
    public void resolveExpressionsInRighe() {
        for (Map<String, SynconeCampo> riga : rows) {
            this.resolveExpressionsInRiga(riga);
        }
    }

    /**
     * Runs only when there are scripts and the owner is a DettaglioFragment. Each script gets the
     * grid as tableview, plus datarow and datafield when given. continueOnErrors decides whether
     * the remaining scripts run after an error is dismissed.
     */
    private void executeScriptsOnRow(List<ContentValues> scriptData, final Map<String, SynconeCampo> row, final SynconeCampo campo, final boolean continueOnErrors) {
        if (!scriptData.isEmpty() && this.owner != null && this.owner instanceof DettaglioFragment) {
            ScriptUtils.runScripts((DettaglioFragment) this.owner, syncone, scriptData, new ScriptUtils.ScriptsRunnerCallback() {
                @Override
                public void onScriptInitialized(Script script) {
                    script.setGlobal("tableview", new ScriptLibrary.TableView(GridManager.this, script));
                    if (row != null) {
                        script.setGlobal("datarow", new ScriptLibrary.DataRow(GridManager.this.syncone, GridManager.this.tableName, row, script));
                    }
                    if (campo != null) {
                        script.setGlobal("datafield", new ScriptLibrary.DataField(campo, script));
                    }
                }

                @Override
                public boolean onScriptErrorDismissWillContinue(Script script, String message, String stacktrace) {
                    return continueOnErrors;
                }
            });
        }
    }

    /*
     *      MARK:       - Instance State handler
     */
    public Bundle saveInstanceState() {
        // Turns rows into plain serializable maps: current values for every cell, originals only
        // for changed cells, and the positions of new rows. Deleted rows keep only their current
        // values. Icepick then writes these fields into a new Bundle.
        instanceStateRows.clear();
        instanceStateRowsOriginal.clear();
        instanceStateRowsAddedIndexes.clear();

        int size = rows.size();
        for (int i = 0; i < size; i++) {
            Map<String, SynconeCampo> row = rows.get(i);
            final HashMap<String, Object> dataRow = new HashMap<>();
            final HashMap<String, Object> originalDataRow = new HashMap<>();

            for (String fieldname : row.keySet()) {
                SynconeCampo campo = row.get(fieldname);
                dataRow.put(fieldname, campo.getObj());
                if (campo.isChanged()) {
                    originalDataRow.put(fieldname, campo.getOriginalObj());
                }
            }
            instanceStateRows.add(i, dataRow);
            instanceStateRowsOriginal.add(i, originalDataRow);

            if (rowsAdded.contains(row)) {
                instanceStateRowsAddedIndexes.add(i);
            }
        }

        instanceStateRowsDeleted.clear();
        for (Map<String, SynconeCampo> row : rowsDeleted) {
            final HashMap<String, Object> dataRow = new HashMap<>();
            for (String fieldname : row.keySet()) {
                dataRow.put(fieldname, row.get(fieldname).getObj());
            }
            instanceStateRowsDeleted.add(dataRow);
        }

        Timber.v("%s: Saved instance state -> %d rows including %d new, %d deleted", this.toString(), instanceStateRows.size(), instanceStateRowsAddedIndexes.size(), instanceStateRowsDeleted.size());

        Bundle bundle = new Bundle();
        Icepick.saveInstanceState(this, bundle);
        return bundle;
    }

    public Owner getOwner() {
        return owner;
    }

    /**
     * @noinspection WeakerAccess
     */
    public void clear() {
        // Leaves rowsMoved and the field overrides unchanged.
        rows.clear();
        rowsAdded.clear();
        rowsDeleted.clear();
    }

    @Override
    public String toString() {
        // Label used in log lines; a table named orders gives "GRID orders".
        return "GRID " + table.getNomeTabella();
    }

    // Operazionale.DataSource
    @Override
    public Object valueForVariable(String tag) {
        // A tag starting with $ goes to the owner unchanged. A tag starting with { is rewritten
        // into the [name] form first. Any other tag, an empty tag or a missing owner gives null.
        Object res = null;
        if (StringUtils.isNotEmpty(tag) && owner != null) {
            char tagType = tag.charAt(0);
            if (tagType == '$') {
                res = owner.valueForVariable(tag);
            } else if (tagType == '{') {
                tag = ("[" + Operazionale.nomeCampoInChiaveEspressione(tag)) + "]";
                res = owner.valueForVariable(tag);
            }
        }
        return res;
    }

    // SynconeCampo.Owner
    @Override
    public void didChangeObject(SynconeCampo campo, Object oldObj) {
        // Handles one cell change: type finalizers, then the triggers, expression resolution and
        // value-changed scripts, then one listener notice with every field that changed. When the
        // cell belongs to no row, row is null and only the finalizers run.
        Map<String, SynconeCampo> row = rowForCampo(campo);

        Timber.v("MODIFICA VALORE RIGA %d CAMPO %s: \"%s\" -> \"%s\"", rows.indexOf(row), campo.getNomeCampo(), oldObj, campo.getObj());

        Set<String> modifiedFields = new HashSet<>();
        modifiedFields.add(campo.getNomeCampo());

        // Suppresses notices from nested changes, so only this call reports, with the combined
        // set.
        boolean backupNotifyOwnerCampiUpdated = notifyOwnerCampiUpdated;
        notifyOwnerCampiUpdated = false;

        // Expressions pause while finalizers change other cells, so any nested change skips
        // resolution. This call resolves once afterwards if needed.
        boolean backupExpressionsEnabled = expressionsEnabled;
        expressionsEnabled = false;

        // finalize_skip and script_skip are flags for one change only: they are read from the
        // cell's user info and removed at once, so the next change runs normally.
        boolean doFinalize = !campo.getUserInfoValueAsBoolean("finalize_skip", false);
        boolean doScripts = !campo.getUserInfoValueAsBoolean("script_skip", false);

        // I flag di skip valgono solo per questa modifica
        campo.getUserInfo().remove("finalize_skip");
        campo.getUserInfo().remove("script_skip");

        if (doFinalize) {
            // Abbinamenti - campo sottotabella
            if (campo.getTipoCampo() == 20 && abbinamentiEnabled) {
                // Stops a nested change from starting this finalizer again.
                abbinamentiEnabled = false;
                modifiedFields.addAll(FinalizeUpdateCampo.finalizeUpdateCampoSottotabella(campo, row, context, this));
                abbinamentiEnabled = true;
            }

            // Calcoli sui campi che riguardano gli alberi
            if (campo.getTipoCampo() == 22) {
                modifiedFields.addAll(FinalizeUpdateCampo.finalizeUpdateCampoAlbero(campo, row));
            }

            // Finalizzazione del campo posizione geografica
            if (campo.getTipoCampo() == 24) {
                FinalizeUpdateCampo.finalizeUpdateCampoPosizioneGeografica(campo, row);
            }
        }

        expressionsEnabled = backupExpressionsEnabled;

        if (row != null) {
            // Trigger di lettura
            if (triggerLetturaDependencies.containsKey(campo.getNomeCampo())) {
                // Only the outermost run clears the shared sets and then applies them; triggers
                // started by nested changes add to the same sets.
                boolean thisIsInnermostIteration = !triggerLetturaLoop;
                if (thisIsInnermostIteration) {
                    triggerLetturaLoop = true;
                    triggerLetturaCampiCalcolati.clear();
                    triggerLetturaCampiSbiancati.clear();
                }
                for (JSONObject trigger : triggerLetturaDependencies.get(campo.getNomeCampo())) {
                    Trigger.eseguiTriggerLettura(this.context, this.syncone, row, trigger, this, triggerLetturaCampiCalcolati, triggerLetturaCampiSbiancati);
                }
                if (thisIsInnermostIteration) {
                    triggerLetturaLoop = false;
                    modifiedFields.addAll(triggerLetturaCampiCalcolati);
                    // Fields collected for blanking are set to null and reported as modified.
                    for (String fieldname : triggerLetturaCampiSbiancati) {
                        SynconeCampo backCampo = row.get(fieldname);
                        if (backCampo != null) {
                            backCampo.setObj(null);
                            modifiedFields.add(fieldname);
                        }
                    }
                }
            }

            // Resolve expressions
            if (expressionsEnabled) {
                // Resolves only when a modified field is one the expressions or a Modificatore
                // depend on; a change to any other field triggers no resolution.
                Collection<String> intersection = CollectionUtils.intersection(expressionsFieldsDependency, modifiedFields);
                if (!intersection.isEmpty()) {
                    Timber.i("WILL EVALUATE EXPRESSIONS BECAUSE: %s", StringUtils.join(intersection, ", "));
                    modifiedFields.addAll(resolveExpressionsInRiga(row));
                }
            }

            // Scripts - Valore cambiato
            if (doScripts) {
                executeScriptsOnRow(scriptsValoreCambiato, row, campo, true);
            }
        }

        // Restores the outer caller's setting before deciding whether this call reports.
        notifyOwnerCampiUpdated = backupNotifyOwnerCampiUpdated;

        // Aggiornare graficamente - Dopo le modifiche
        if (backupNotifyOwnerCampiUpdated) if (listener != null) listener.hadCampiUpdated(this, modifiedFields);
    }

    /**
     * Receives the owner fields that changed. If any is used by this table's expressions, every
     * row is resolved again and the owner is told which grid fields changed. Other owner fields
     * cause no work.
     */
    public void ownerDidUpdateFields(Set<String> fieldnames) {
        Timber.i("OWNER OF %s UPDATED %s", this.toString(), StringUtils.join(fieldnames, ", "));

        Collection<String> intersection = CollectionUtils.intersection(this.expressionsParentFieldsDependency, fieldnames);
        if (!intersection.isEmpty()) {
            // Risolvo le espressioni di tutte le righe che dipendono dai campi aggiornati del Owner
            Timber.i("WILL EVALUATE EXPRESSIONS OF ALL ROWS BECAUSE: %s", StringUtils.join(intersection, ", "));

            Set<String> modifiedFields = new HashSet<>();
            boolean backupNotifyOwnerCampiUpdated = notifyOwnerCampiUpdated;
            notifyOwnerCampiUpdated = false;
            for (Map<String, SynconeCampo> row : this.rows) {
                modifiedFields.addAll(resolveExpressionsInRiga(row));
            }
            notifyOwnerCampiUpdated = backupNotifyOwnerCampiUpdated;

            // Aggiornare graficamente - Dopo le modifiche delle griglie e del Owner
            if (backupNotifyOwnerCampiUpdated) if (owner != null) owner.hadCampiUpdated(this, modifiedFields);
        }
    }

    /**
     * GridManager Listener
     */
    public interface Listener {
        /**
         * Receives the names of the fields that changed after an edit, a row change or an
         * expression run.
         */
        void hadCampiUpdated(GridManager gridManager, Set<String> fieldnames);
    }

    /**
     * GridManager Owner -> Owner + DataSource + Listener
     */
    public interface Owner extends Operazionale.DataSource, Listener {
        /**
         * Written as gguidp in new rows and used to exclude this parent's records in the duplicate
         * query.
         */
        String getGguid();

        /**
         * Supplies the grid's edit permission, the tap value of new rows and the label used for a
         * _rows table.
         */
        SynconeTable getTable();

        /**
         * Written as uta into every row at save and compared against it in hasChanges.
         */
        String getUTA();

        /**
         * Copied as eli into new rows.
         */
        boolean isEli();

        /**
         * Asked to redraw the grid named by tableName; markChanged comes from refresh.
         */
        void refreshGridView(String tableName, boolean markChanged);
    }

    /*
     *     MARK:         - Metodi per implementare l'interfaccia ScriptLibrary.TableView.Implementation
     */
    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public Activity getActivity() {
        return this.context;
    }

    @Override
    public ScriptLibrary.DataView.Implementation getDataViewImplementation() {
        // Only a DettaglioFragment owner provides the data view; otherwise the result is null.
        if (this.owner instanceof DettaglioFragment) {
            return (ScriptLibrary.DataView.Implementation) this.owner;
        }
        return null;
    }

    @Override
    public void refresh() {
        // The script-facing refresh marks changes, unlike the setters, which pass false.
        this.refresh(true);
    }

    /**
     * Does nothing without an owner.
     */
    public void refresh(boolean markChanged) {
        if (this.owner != null) {
            this.owner.refreshGridView(this.tableName, markChanged);
        }
    }

}
