/*
 * Shows the rows of the so_archives table in an editable grid and lets the user add, delete,
 * reorder and rename archives. onActivityCreated builds a GridManager for the data and a
 * GridViewManager for the view, customises the columns, then either restores earlier state or
 * loads rows from the database. The toolbar buttons call into ArchiviEditorUtils and then reload
 * the list. Saved state travels through the two Bundle fields: onSaveInstanceState fills them
 * before Icepick writes them, and onCreate reads them back before onActivityCreated uses them. The
 * hosting activity must implement GridFragment.Owner.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import icepick.Icepick;

import info.done.nios4.R;
import info.done.nios4.editing.grid.GridFragment;
import info.done.nios4.editing.grid.GridManager;
import info.done.nios4.editing.grid.GridViewManager;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeFileManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArchiviEditorFragment extends Fragment implements GridManager.Listener, GridViewManager.SelectionListener {
    public static ArchiviEditorFragment newInstance() {
        return new ArchiviEditorFragment();
    }

    // Stato salvato e ripristinato tramite Icepick:
    Bundle managerInstanceState = null;
    /**
     * Passed to viewManager.restoreInstanceState even when null, so that method also receives the
     * no-prior-state case.
     */
    Bundle viewManagerInstanceState = null;

    private Unbinder unbinder;
    private GridManager manager;
    private GridViewManager viewManager;

    @BindView(R.id.grid_container) ViewGroup gridContainer;

    @BindView(R.id.rows_add) View toolbarRowsAdd;
    @BindView(R.id.rows_remove) View toolbarRowsRemove;
    @BindView(R.id.rows_move_down) View toolbarRowsMoveDown;
    @BindView(R.id.rows_move_up) View toolbarRowsMoveUp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archivi_editor, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The owner is required because its editor is handed to the GridViewManager below.
        if (!(getActivity() instanceof GridFragment.Owner))
            throw new RuntimeException("Il fragment della griglia \u00e8 stato creato da una activity che non implementa l'interfaccia richiesta!");
        GridFragment.Owner owner = (GridFragment.Owner) getActivity();

        Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
        SynconeFileManager fileManager = DatabaseManager.getCurrentFileManagerNN(requireContext());
        // openDatabase reports whether the database was closed beforehand, so it is closed again
        // only in that case and a database someone else opened stays open.
        boolean dbWasClosed = syncone.openDatabase();

        manager = new GridManager(getActivity(), syncone, fileManager, null, "so_archives");
        manager.setListener(this);

        // Personalizzo le colonne:
        for (ContentValues field : manager.getFields()) {
            // Only three columns stay visible. Table name and index are read-only (editable 0),
            // and only the archive name can be edited. Every other field gets viewcolumn 0 and is
            // hidden.
            switch (field.getAsString("fieldname")) {
                case "tablename":
                    field.put("fieldlabel", getString(R.string.ARCHIVI_NOME_TABELLA));
                    field.put("fieldlabel2", getString(R.string.ARCHIVI_NOME_TABELLA));
                    field.put("viewcolumn", 1);
                    field.put("displayable", 2147483647L);
                    field.put("editable", 0);
                    field.put("columnindex", 1);
                    field.put("columnwidth", 200);
                    break;
                case "archivename":
                    field.put("fieldlabel", getString(R.string.ARCHIVI_NOME_ARCHIVIO));
                    field.put("fieldlabel2", getString(R.string.ARCHIVI_NOME_ARCHIVIO));
                    field.put("viewcolumn", 1);
                    field.put("displayable", 2147483647L);
                    field.put("editable", 2147483647L);
                    field.put("columnindex", 2);
                    field.put("columnwidth", 200);
                    break;
                case "arcindex":
                    field.put("fieldlabel", getString(R.string.ARCHIVI_INDICE_ARCHIVIO));
                    field.put("fieldlabel2", getString(R.string.ARCHIVI_INDICE_ARCHIVIO));
                    field.put("viewcolumn", 1);
                    field.put("displayable", 2147483647L);
                    field.put("editable", 0);
                    field.put("columnindex", 3);
                    field.put("columnwidth", 80);
                    break;
                default:
                    field.put("viewcolumn", 0);
                    break;
            }
        }

        // Orders the fields by columnindex, so the visible columns appear as table name (1),
        // archive name (2) and index (3).
        Collections.sort(manager.getFields(), (field1, field2) -> Integer.compare(field1.getAsInteger("columnindex"), field2.getAsInteger("columnindex")));

        // Restored manager state replaces a database read. When there is none, rows are loaded
        // before the view manager exists, which is why loadArchiviFromDB checks viewManager for
        // null.
        if (managerInstanceState != null)
            manager.restoreInstanceState(managerInstanceState);
        else
            loadArchiviFromDB();


        viewManager = new GridViewManager(getActivity(), syncone, gridContainer, manager, owner.getEditor());
        viewManager.setToolbarVisibility(false);
        viewManager.restoreInstanceState(viewManagerInstanceState);
        viewManager.setSelectionListener(this);

        if (dbWasClosed)
            syncone.closeDatabase();

        // Sets the initial enabled state of the buttons from the restored or empty selection.
        updateToolbarButtonsEnabling();
    }

    public void loadArchiviFromDB() {
        loadArchiviFromDB(false);
    }

    /**
     * Loads only rows not flagged deleted (eli = 0) whose arcindex is below 9000. allineaLista
     * true also clears the selection, which is needed when the selected rows may no longer exist.
     */
    public void loadArchiviFromDB(boolean allineaLista) {
        manager.loadRowsFromDB("eli = 0 AND arcindex < 9000", null, null);
        if (viewManager != null) {
            if (allineaLista)
                viewManager.clearSelectionAndRefreshList();
            else
                viewManager.refreshList();
        }
    }

    @OnClick(R.id.rows_add)
    void add() {
        Context context = requireContext();
        // The new archive's index is ignored; the whole list is simply reloaded.
        ArchiviEditorUtils.Callback callback = arcIndex -> {
            // Ricarico la lista degli archivi.
            loadArchiviFromDB();
        };

        ArchiviEditorUtils.creaArchivio(context, DatabaseManager.getCurrentSynconeNN(context), callback);
    }

    @OnClick(R.id.rows_remove)
    void remove() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.DELETE_GENERIC_TTL);
        builder.setMessage(R.string.ARCHIVI_ELIMINA_CONFERMA);
        builder.setPositiveButton(R.string.DELETE, (dlg, w) -> {
            Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());

            // Deletes each selected archive by table name and index. The index is read through
            // objToLong and narrowed to int.
            for (Map<String, SynconeCampo> archivio : viewManager.getSelectedRows()) {
                ArchiviEditorUtils.eliminaArchivio(
                    syncone,
                    archivio.get("tablename").getObj().toString(),
                    (int) SynconeCampo.objToLong(archivio.get("arcindex").getObj())
                );
            }

            // Passing true clears the selection, since the deleted rows are gone from the reloaded
            // list.
            loadArchiviFromDB(true);
        });
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.show();
    }

    @OnClick(R.id.rows_move_up)
    void moveUp() {
        // The reorder is saved at once, so the database order follows the grid after each click.
        viewManager.rowsMoveUp();
        manager.saveChanges();
    }

    @OnClick(R.id.rows_move_down)
    void moveDown() {
        viewManager.rowsMoveDown();
        manager.saveChanges();
    }

    @Override
    public void onSelectionChanged() {
        updateToolbarButtonsEnabling();
    }

    /**
     * Example: with 5 rows and rows 0 and 2 selected, remove and move down are enabled (index 4 is
     * not selected), but move up is disabled because row 0 cannot move higher. With nothing
     * selected, all three are disabled.
     */
    private void updateToolbarButtonsEnabling() {
        List<Integer> selectedIndexes = viewManager.getSortedSelectedRowsIndexes();
        boolean atLeastOneRowIsSelected = !selectedIndexes.isEmpty();

        GridViewManager.toolbarButtonSetEnabled(toolbarRowsRemove, atLeastOneRowIsSelected);
        GridViewManager.toolbarButtonSetEnabled(toolbarRowsMoveUp, atLeastOneRowIsSelected && !selectedIndexes.contains(0));
        GridViewManager.toolbarButtonSetEnabled(toolbarRowsMoveDown, atLeastOneRowIsSelected && !selectedIndexes.contains(manager.getRows().size() - 1));
    }

    @Override
    public void hadCampiUpdated(GridManager manager, Set<String> names) {
        // Acts only when an archive name changed. Each changed name is checked against the other
        // archives of the same table, and a rejected name is reset to its original value before
        // saveChanges, so only accepted names are written.
        if (names.contains("archivename")) {
            Context context = requireContext();
            Syncone syncone = DatabaseManager.getCurrentSynconeNN(context);
            boolean dbWasClosed = syncone.openDatabase();

            for (Map<String, SynconeCampo> arcName : this.manager.getRows()) {
                SynconeCampo arcNameCampo = arcName.get("archivename");
                if (arcNameCampo != null && arcNameCampo.isChanged()) {
                    String tabella = arcName.get("tablename").getObj().toString();
                    String nome = arcNameCampo.getObj().toString();
                    if (!ArchiviEditorUtils.controllaNomeArchivio(context, syncone, tabella, nome))
                        arcNameCampo.setObj(arcNameCampo.getOriginalObj());
                }
            }

            this.manager.saveChanges();

            if (dbWasClosed)
                syncone.closeDatabase();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager state must be captured before Icepick writes the fields. When the view is
        // already destroyed, viewManager is null and the last saved view state is kept.
        managerInstanceState = manager.saveInstanceState();
        if(viewManager != null) {
            viewManagerInstanceState = viewManager.saveInstanceState();
        }
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        // Unbinds the views first. The view manager is then unloaded and nulled, so later calls
        // skip it.
        unbinder.unbind();

        super.onDestroyView();

        if (viewManager != null) {
            viewManager.unload();
            viewManager = null;
        }
    }
}
