/*
 * Shows one stored list as an editable two-column grid of item text "v" and color code "c", lets
 * the user add, remove, reorder and select rows, and writes the result back as JSON into the
 * list's record. onCreate loads the so_lists record named by the "gguid" extra, parses its
 * listvalue into rowsOriginal, and builds rows of SynconeCampo maps from that or from the snapshot
 * kept across recreation. rows is the live model handed to the GridAdapter, and
 * selectedRowsIndexes holds positions into it, so structural changes here are followed by an
 * adapter notify and updateToolbarButtonsEnabling. Leaving by back or by a notification compares
 * rows with rowsOriginal and offers to save first; a successful save rebuilds rowsOriginal so
 * later comparisons start from the saved state.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;

import info.done.nios4.Ads;
import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.grid.GridAdapter;
import info.done.nios4.editing.grid.GridBaseAdapter;
import info.done.nios4.editing.grid.GridViewManager;
import info.done.nios4.editing.grid.preferences.GridPreferences;
import info.done.nios4.editing.grid.preferences.GridPreferencesUtils;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as owner for the field objects, the grid adapter, the horizontal scroll view and the field
 * editor, so those components call back into this activity for selection, navigation and row
 * lookup.
 */
public class ElenchiEditorActivity extends ReminderNotificationReceiverActivity implements SynconeCampo.Owner, GridBaseAdapter.Owner, CompatHorizontalScrollView.CompatOnScrollChangeListener, CampoEditorManager.Owner {

    @BindView(R.id.rows_list)                   RecyclerView                    rowsList;
    @BindView(R.id.rows_content)                ViewGroup                       rowsContent;
    @BindView(R.id.rows_header)                 LinearLayout                    rowsHeader;
    @BindView(R.id.rows_header_and_toolbar)     ViewGroup                       rowsHeaderAndToolbar;
    @BindView(R.id.rows_horizontal_scroll)      CompatHorizontalScrollView      rowsHorizontalScroll;
    @BindView(R.id.title)                       TextView                        titleView;
    @BindView(R.id.toolbar)                     View                            toolbar;
    @BindView(R.id.toolbar_rows_move_up)        View                            toolbarRowsMoveUp;
    @BindView(R.id.toolbar_rows_move_down)      View                            toolbarRowsMoveDown;
    @BindView(R.id.toolbar_rows_remove)         View                            toolbarRowsRemove;

    private Syncone                 syncone;
    private CampoEditorManager      editor;
    /**
     * The so_lists record being edited; saveChanges overwrites its listvalue and passes the whole
     * record to updateRecords.
     */
    private ContentValues           elenco;

    /**
     * Set from the edit permission in onCreate; when false the toolbar is hidden, editorOpen only
     * closes the editor and field navigation returns null.
     */
    private boolean                 isEditable = false;
    private String                  elencoNome;
    /**
     * Baseline for hasChanges: one entry per list item with "v" as a string and "c" as an int, -1
     * when the stored object had no color.
     */
    private List<ContentValues>     rowsOriginal = new ArrayList<>();
    /**
     * Each map holds the two fields built by buildRow under "v" and "c"; the adapter receives this
     * same list, so changes show after a notify call.
     */
    private List<Map<String, SynconeCampo>>
                                    rows = new ArrayList<>();
    private GridAdapter             rowsAdapter;

    /**
     * Non-null only after a restore; onCreate prefers it to rowsOriginal so unsaved edits survive
     * recreation.
     */
    ArrayList<ContentValues>        rowsInstanceState = null;
    /**
     * Holds row positions, not row objects, so moving or removing rows must rewrite or clear it.
     */
    HashSet<Integer>                selectedRowsIndexes = new HashSet<>();
    /**
     * Boxed so null means no editor was open; paired with editorOpenedFieldName to reopen the same
     * field after recreation.
     */
    Integer                         editorOpenedRowIndex = null;
    String                          editorOpenedFieldName = null;


    /**
     * The gguid extra names the so_lists record that onCreate loads.
     */
    public static void startActivity(Context context, String gguid) {
        Intent intent = new Intent(context, ElenchiEditorActivity.class);
        intent.putExtra("gguid", gguid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elenchi_editor);
        ButterKnife.bind(this);
        // Restore runs before the rows are built because the row loop below reads
        // rowsInstanceState.
        Icepick.restoreInstanceState(this, savedInstanceState);

        this.syncone = DatabaseManager.getCurrentSynconeNN(this);
        this.editor = new CampoEditorManager(this, savedInstanceState);

        // The returned flag decides the close below, which sits after the catch so it also runs
        // when loading failed.
        boolean opened = syncone.openDatabase();
        try {

            // Reads the so_tables row describing so_lists; its view permission gates the whole
            // screen and its edit permission sets isEditable.
            ContentValues row = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ?", new String[]{"so_lists"}));
            SynconeTable tabellaConfigListe = new SynconeTable(row);
            boolean visibile = syncone.isUserAllowed(tabellaConfigListe.getPermessiVisualizzazione());
            // Every exception in this block, including these two, leads to the error dialog whose
            // OK button finishes the activity.
            if (!visibile) {
                throw new Exception("Lists are not displayable: no permission");
            }

            this.elenco = syncone.modelForTable("so_lists", getIntent().getStringExtra("gguid"));
            if (elenco == null) {
                throw new Exception("List not found: " + getIntent().getStringExtra("gguid"));
            }
            this.isEditable = syncone.isUserAllowed(tabellaConfigListe.getPermessiEditazione());
            ViewUtils.setVisibility(toolbar, isEditable);

            this.elencoNome = elenco.getAsString("listname");
            this.titleView.setText(elencoNome);

            // This local shadows the field of the same name. listvalue must be a JSON array of
            // objects, e.g. [{"v":"Red","c":3},{"v":"Blue"}] gives rows ("Red",3) and ("Blue",-1);
            // a missing "v" becomes "" and non-array text throws JSONException.
            JSONArray elenco = new JSONArray(this.elenco.getAsString("listvalue"));
            for (int i = 0; i < elenco.length(); i++) {
                JSONObject jo = elenco.getJSONObject(i);
                ContentValues item = new ContentValues();
                item.put("v", jo.optString("v", ""));
                item.put("c", jo.optInt("c", -1));
                rowsOriginal.add(item);
            }

            // The restored snapshot wins over the stored list, so unsaved edits from before
            // recreation reappear while rowsOriginal still holds the stored baseline.
            for (ContentValues row2 : rowsInstanceState != null ? rowsInstanceState : rowsOriginal) {
                rows.add(buildRow(row2.getAsString("v"), row2.getAsInteger("c")));
            }
            // Column descriptions come from a throwaway empty row's fields in the fixed order "v"
            // then "c", so the header does not depend on any data row.
            List<GridPreferences.Column> columns = GridPreferencesUtils.columnsFromFields(Arrays.asList(buildRow().get("v"), buildRow().get("c")), Arrays.asList("v", "c"));
            GridViewManager.HeaderCellsInfo info = GridViewManager.createHeaderCells(this, this.getLayoutInflater(), rowsHeader, columns);

            // The header and toolbar block is measured and its height is used as the list's top
            // margin, so the first row starts below that block.
            View toolbarContainer = rowsHeaderAndToolbar;
            toolbarContainer.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ViewGroup.MarginLayoutParams rowsListLP = (ViewGroup.MarginLayoutParams) rowsList.getLayoutParams();
            rowsListLP.setMargins(0, toolbarContainer.getMeasuredHeight(), 0, 0);

            rowsAdapter = new GridAdapter(this, info.colsWidthFactor, this, rows, columns);
            rowsList.setAdapter(rowsAdapter);
            rowsList.setLayoutManager(new LinearLayoutManager(this));
            // With no item animator, moves and selection changes redraw at once without animation.
            rowsList.setItemAnimator(null);
            rowsHorizontalScroll.setCompatOnScrollChangeListener(this);

            updateToolbarButtonsEnabling();
            // The saved index can point past the end if rows changed, so the editor is reopened
            // only for an index inside rows.
            if (editorOpenedRowIndex != null && editorOpenedFieldName != null && editorOpenedRowIndex >= 0 && editorOpenedRowIndex < rows.size()) {
                editorOpen(rows.get(editorOpenedRowIndex).get(editorOpenedFieldName));
            }

            // Posted so it runs after layout; it resets the horizontal scroll and calls
            // onScrollChange with scrollX 0 so the toolbar offset matches. The null check covers
            // the view no longer being bound.
            rowsHorizontalScroll.post(new Runnable() {
                public void run() {
                    if (rowsHorizontalScroll != null) {
                        rowsHorizontalScroll.scrollTo(0, 0);
                        onScrollChange(rowsHorizontalScroll, rowsHorizontalScroll.getScrollX(), rowsHorizontalScroll.getScrollY(), 0, 0);
                    }
                }
            });

        } catch (Exception e) {
            Timber.e(e);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.GENERIC_ERROR);
            builder.setMessage(R.string.GENERIC_ERROR_MSG);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
        if (opened) {
            syncone.closeDatabase();
        }

        // Runs whether loading succeeded or failed.
        Ads.setupBanner(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((App) this.getApplication()).analyticsSendScreen("Settaggi - Elenco");
    }

    /**
     * Move up is disabled when row 0 is selected and move down when the last row is, because the
     * selected block cannot shift past the edge; with no rows, size minus one is -1, which never
     * appears in the set.
     */
    public void updateToolbarButtonsEnabling() {
        boolean somethingIsSelected = !selectedRowsIndexes.isEmpty();
        GridViewManager.toolbarButtonSetEnabled(toolbarRowsRemove, somethingIsSelected);
        GridViewManager.toolbarButtonSetEnabled(toolbarRowsMoveUp, somethingIsSelected && !selectedRowsIndexes.contains(0));
        GridViewManager.toolbarButtonSetEnabled(toolbarRowsMoveDown, somethingIsSelected && !selectedRowsIndexes.contains(rows.size() - 1));
    }

    /**
     * Used after removal, when the stored positions no longer point at the same rows.
     */
    public void clearSelectionAndRefreshList() {
        this.selectedRowsIndexes.clear();
        rowsAdapter.notifyDataSetChanged();
        updateToolbarButtonsEnabling();
    }

    // Generazione record

    private Map<String, SynconeCampo> buildRow() {
        // A new empty row has text "" and color -1, the same defaults used when parsing a stored
        // item.
        return buildRow("", -1);
    }

    /**
     * Map keys come from getNomeCampo, so they are "v" and "c". The text field is labelled with
     * the list name, and both fields get this activity as owner.
     */
    private Map<String, SynconeCampo> buildRow(String voce, int colore) {
        Map<String, SynconeCampo> row = new HashMap<>();
        SynconeCampo campoVoce = new SynconeCampo("v", 0, voce, this, null);
        SynconeCampo campoColore = new SynconeCampo("c", 6, colore, this, null);
        campoVoce.setEtichetta(elencoNome);
        campoColore.setEtichetta(getString(R.string.LISTE_COLORE));
        row.put(campoVoce.getNomeCampo(), campoVoce);
        row.put(campoColore.getNomeCampo(), campoColore);
        return row;
    }

    /**
     * Compares with == so it finds the row holding this exact field object, not an equal one; a
     * null field or one no longer in rows gives null. The scan is linear in the row count.
     */
    public Map<String, SynconeCampo> rowForCampo(SynconeCampo campo) {
        if (campo != null) {
            String nomeCampo = campo.getNomeCampo();
            for (Map<String, SynconeCampo> row : rows) {
                if (row.get(nomeCampo) == campo) {
                    return row;
                }
            }
        }
        return null;
    }

    public Integer rowIndexForCampo(SynconeCampo campo) {
        // indexOf on a null row gives -1, which becomes null.
        int index = rows.indexOf(rowForCampo(campo));
        return (index >= 0) ? index : null;
    }

    @OnClick(R.id.toolbar_rows_add)
    void rowAdd() {
        rows.add(buildRow());
        // Appending leaves existing positions valid, but the toolbar is refreshed because the last
        // index changed; e.g. a previously last selected row can now move down.
        rowsAdapter.notifyItemInserted(rows.size() - 1);
        updateToolbarButtonsEnabling();
    }

    // Gestione righe

    @OnClick(R.id.toolbar_rows_remove)
    void rowsRemove() {
        // Removal goes from the highest index down so earlier removals do not shift later ones:
        // selected {1,3} removes 3 then 1. The int local makes rows.remove pick the by-position
        // overload.
        List<Integer> indexes = new ArrayList<>(selectedRowsIndexes);
        Collections.sort(indexes);
        for (int i = indexes.size() - 1; i >= 0; i--) {
            int index = indexes.get(i);
            rows.remove(index);
        }
        clearSelectionAndRefreshList();
    }

    @OnClick(R.id.toolbar_rows_move_up)
    void rowsMoveUp() {
        // Rows are handled in ascending order so each selected row swaps into a slot that is
        // unselected or already vacated. Example with selection {2,3}: swap 2 and 1 gives {1,3},
        // then swap 3 and 2 gives {1,2}.
        if (selectedRowsIndexes.contains(0)) {
            return;
        }
        List<Integer> indexesSource = getSortedSelectedRowsIndexes(false);
        for (int rowIndex : indexesSource) {
            int rowIndexPrev = rowIndex - 1;
            Collections.swap(rows, rowIndex, rowIndexPrev);
            selectedRowsIndexes.remove(rowIndex);
            selectedRowsIndexes.add(rowIndexPrev);
        }
        rowsAdapter.notifyDataSetChanged();
        updateToolbarButtonsEnabling();
    }

    @OnClick(R.id.toolbar_rows_move_down)
    void rowsMoveDown() {
        // Same scheme in descending order. With four rows and selection {1,2}: swap 2 and 3 gives
        // {1,3}, then swap 1 and 2 gives {2,3}.
        if (selectedRowsIndexes.contains(rows.size() - 1)) {
            return;
        }
        List<Integer> indexesSource = getSortedSelectedRowsIndexes(true);
        for (int rowIndex : indexesSource) {
            int rowIndexNext = rowIndex + 1;
            Collections.swap(rows, rowIndex, rowIndexNext);
            selectedRowsIndexes.remove(rowIndex);
            selectedRowsIndexes.add(rowIndexNext);
        }
        rowsAdapter.notifyDataSetChanged();
        updateToolbarButtonsEnabling();
    }

    // Salvataggio

    private void save(boolean closeInCaseOfSuccess) {
        // checkObbligatori shows its own dialog when it fails, so nothing else is shown here in
        // that case. After a successful save rowsOriginal matches rows, so onBackPressed no longer
        // sees changes and leaves without asking again.
        if (checkObbligatori()) {
            if (saveChanges()) {
                ToastQueue.enqueue(this, R.string.SAVE_SUCCESS, Toast.LENGTH_LONG);
                if (closeInCaseOfSuccess) {
                    onBackPressed();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.GENERIC_ERROR);
                builder.setMessage(R.string.GENERIC_ERROR_MSG);
                builder.setPositiveButton(R.string.OK, null);
                builder.show();
            }
        }
    }

    /**
     * Returns true at the first difference: a different row count, a different text, or a
     * different color. Example: same rows but one color changed from -1 to 3 gives true.
     */
    private boolean hasChanges() {

        // Try to determine if we really need to save or not

        if (rows.size() != rowsOriginal.size()) {
            return true;
        }

        for (int i = 0; i < rows.size(); i++) {
            Map<String, SynconeCampo> row = rows.get(i);
            ContentValues originalRow = rowsOriginal.get(i);

            Object vNew = row.get("v").getObj();
            String vOld = originalRow.getAsString("v");
            if (!vNew.equals(vOld)) {
                return true;
            }

            // The new color is converted to long and compared with the stored int, so the same
            // number stored as different numeric types still counts as equal.
            long cNew = SynconeCampo.objToLong(row.get("c").getObj());
            int cOld = originalRow.getAsInteger("c");
            if (cNew != cOld) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the text field is mandatory; the first row with empty text shows its column label and
     * stops the save, while a color can stay -1.
     */
    private boolean checkObbligatori() {
        for (Map<String, SynconeCampo> row : rows) {
            if (row.get("v").isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.EMPTY_MANDATORY_FIELD);
                builder.setMessage(row.get("v").getEtichettaColonna());
                builder.setPositiveButton(R.string.OK, null);
                builder.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Each row becomes a JSON object keyed by field name, with key order following the map's
     * iteration. On success auto-sync is flagged and rowsOriginal is rebuilt from rows, so
     * hasChanges reports false until the next edit; only JSONException is caught.
     */
    private boolean saveChanges() {
        boolean result;

        try {
            JSONArray jaElenco = new JSONArray();
            for (Map<String, SynconeCampo> row : rows) {
                JSONObject joElenco = new JSONObject();
                for (SynconeCampo campo : row.values()) {
                    joElenco.put(campo.getNomeCampo(), campo.getObj());
                }
                jaElenco.put(joElenco);
            }
            elenco.put("listvalue", jaElenco.toString());
            boolean opened = syncone.openDatabase();
            result = syncone.updateRecords("so_lists", Collections.singletonList(elenco));
            if (result) {
                syncone.flagAutoSync();
                rowsOriginal.clear();
                for (Map<String, SynconeCampo> row : rows) {
                    rowsOriginal.add(SynconeUtils.recordToContentValues(row.values()));
                }
            }
            if (opened) {
                syncone.closeDatabase();
            }
        } catch (JSONException e) {
            Timber.e(e);
            result = false;
        }

        return result;
    }

    // Selezione righe

    private void rowSetSelection(int rowIndex, boolean select) {
        // Does nothing when the row is already in the requested state. Selecting an index at or
        // past the end of rows is ignored, and each real change notifies just that row and
        // refreshes the toolbar.
        if (selectedRowsIndexes.contains(rowIndex)) {
            if (!select) {
                selectedRowsIndexes.remove(rowIndex);
                rowsAdapter.notifyItemChanged(rowIndex);
                updateToolbarButtonsEnabling();
            }
        } else {
            if (select) {
                if (rowIndex < rows.size()) {
                    selectedRowsIndexes.add(rowIndex);
                    rowsAdapter.notifyItemChanged(rowIndex);
                    updateToolbarButtonsEnabling();
                }
            }
        }
    }

    @Override
    public boolean rowIsSelected(int rowIndex) {
        return selectedRowsIndexes.contains(rowIndex);
    }

    @Override
    public void rowToggleSelection(int rowIndex) {
        // Called by the grid adapter when a row's selection control is tapped.
        boolean select = !rowIsSelected(rowIndex);
        rowSetSelection(rowIndex, select);
    }

    /**
     * rowSetSelection already notifies each changed row; the full refresh afterwards redraws the
     * whole list once more.
     */
    private void rowSelectAll() {
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            rowSetSelection(i, true);
        }
        rowsAdapter.notifyDataSetChanged();
        updateToolbarButtonsEnabling();
    }

    private void rowDeselectAll() {
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            rowSetSelection(i, false);
        }
        rowsAdapter.notifyDataSetChanged();
        updateToolbarButtonsEnabling();
    }

    @OnClick(R.id.toolbar_rows_select_all)
    void rowToggleSelection() {
        // Selects all rows if any row is unselected, otherwise deselects all; with no rows it
        // falls through to deselect, which changes nothing.
        boolean hasUnselected = false;
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            if (!rowIsSelected(i)) {
                hasUnselected = true;
                break;
            }
        }
        if (hasUnselected) {
            rowSelectAll();
        } else {
            rowDeselectAll();
        }
    }

    /**
     * Returns a sorted copy, so callers can change selectedRowsIndexes while iterating over it;
     * reverse gives descending order.
     */
    private List<Integer> getSortedSelectedRowsIndexes(boolean reverse) {
        List<Integer> indexes = new ArrayList<>(selectedRowsIndexes);
        Collections.sort(indexes);
        if (reverse) {
            Collections.reverse(indexes);
        }
        return indexes;
    }

    @Override
    public void rowCampoHasBeenSelected(SynconeCampo campo) {
        // Tapping a cell goes through editorOpen, so read-only users only close an open editor.
        editorOpen(campo);
    }

    /**
     * No per-change work is done: hasChanges and saveChanges read the values from each field
     * object when they run.
     */
    @Override
    public void didChangeObject(SynconeCampo campo, Object obj) {
    }

    @Override
    public void editorOpen(SynconeCampo campo) {
        // A null field or a read-only list closes the editor instead of opening it.
        if (campo != null && isEditable) {
            editor.open(campo, this);
        } else {
            editor.close();
        }
    }

    @Override
    public Operazionale.DataSource editorGetDataSource() {
        return null;
    }

    @Override
    public Map<String, SynconeCampo> editorGetCampiPerNome(SynconeCampo campo) {
        // The editor sees only the two fields of the row that owns the given field.
        return rowForCampo(campo);
    }

    @Override
    public SynconeCampo editorGetPreviousCampo(SynconeCampo campo) {
        return editorFindPreviousOrNext(campo, false);
    }

    @Override
    public SynconeCampo editorGetNextCampo(SynconeCampo campo) {
        return editorFindPreviousOrNext(campo, true);
    }

    /**
     * Navigation stays inside one row: previous of "c" is "v" and next of "v" is "c". Previous of
     * "v", next of "c", a read-only list or a field not found in rows all give null.
     */
    private SynconeCampo editorFindPreviousOrNext(SynconeCampo campoAttuale, boolean next) {
        if (isEditable) {
            Map<String, SynconeCampo> row = rowForCampo(campoAttuale);
            if (row != null) {
                if (!next && campoAttuale.getNomeCampo().equals("c")) {
                    return row.get("v");
                } else if (next && campoAttuale.getNomeCampo().equals("v")) {
                    return row.get("c");
                }
            }
        }

        return null;
    }

    @OnClick(R.id.btn_close)
    void close() {
        // The close button uses the same path as back, including the unsaved-changes prompt.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // An open editor is closed first, so one back press never both closes the editor and
        // leaves. Yes saves and, on success, leaves via save's own back call; No leaves without
        // saving by calling the superclass directly so the prompt is not shown again; Cancel only
        // dismisses.
        if (editor.isOpen()) {
            editor.close();
        } else if (hasChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
            builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    save(true);
                }
            });
            builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ElenchiEditorActivity.super.onBackPressed();
                }
            });
            builder.setNeutralButton(R.string.CANCEL, null);
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onScrollChange(CompatHorizontalScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The toolbar is shifted by the horizontal scroll offset, e.g. scrollX 120 moves it 120
        // pixels to the right.
        toolbar.setTranslationX(scrollX);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The field objects are not kept across recreation, so each row is reduced to
        // ContentValues for the bundle.
        rowsInstanceState = new ArrayList<>();
        for (Map<String, SynconeCampo> row : rows) {
            rowsInstanceState.add(SynconeUtils.recordToContentValues(row.values()));
        }

        // Cleared first so a stale index from an earlier save is not written when no editor is
        // open or its field is no longer in rows.
        editorOpenedRowIndex = null;
        editorOpenedFieldName = null;
        SynconeCampo campoAperto = editor.getOpenedCampo();
        if (campoAperto != null) {
            Integer rowIndex = rowIndexForCampo(campoAperto);
            if (rowIndex != null) {
                editorOpenedRowIndex = rowIndex;
                editorOpenedFieldName = campoAperto.getNomeCampo();
            }
        }

        // Runs last, after the four fields have been filled in.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void notificationGoRequest(Callback callback) {
        // With changes, Yes runs save(true) and then the callback whether or not saving succeeded;
        // No finishes without saving and then runs the callback. Without changes it finishes and
        // runs the callback at once.
        if (hasChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
            builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    save(true);
                    callback.go(ElenchiEditorActivity.this);
                }
            });
            builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    callback.go(ElenchiEditorActivity.this);
                }
            });
            builder.setNeutralButton(R.string.CANCEL, null);
            builder.show();
        } else {
            finish();
            callback.go(ElenchiEditorActivity.this);
        }
    }

}
