/*
 * Shows an editable grid of the so_forms sections with their label, their group and an extra
 * "enabled" checkbox. onActivityCreated builds a GridManager over the table, changes the column
 * metadata and injects the checkbox column. It fills that column from each row's displayable
 * bitmask ANDed with the current user's permission bits, then hands everything to a
 * GridViewManager. On save the checkbox is written back into displayable by setting or clearing
 * those same permission bits. The two Bundle fields carry the manager's and view manager's
 * snapshots across recreation through Icepick, so rows already edited are restored rather than
 * reloaded.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;

import info.done.nios4.R;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.grid.GridFragment;
import info.done.nios4.editing.grid.GridManager;
import info.done.nios4.editing.grid.GridViewManager;
import info.done.nios4.home.HomeUtils;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeFileManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import timber.log.Timber;

public class SezioniEditorFragment extends FragmentSaveableWithChanges {

    /**
     * Name of the injected checkbox column. It is held only in the grid rows, and saveChanges()
     * turns it back into displayable bits.
     */
    private static final String FIELD_ABILITA = "_enable";
    private Unbinder unbinder;
    private GridManager manager;
    /**
     * Package-visible so the Icepick companion can fill it. It is written in onSaveInstanceState
     * and read in onActivityCreated.
     */
    Bundle managerInstanceState = null;
    private GridViewManager viewManager;
    Bundle viewManagerInstanceState = null;
    @BindView(R.id.grid_container)
    ViewGroup gridContainer;

    public static SezioniEditorFragment newInstance() {
        return new SezioniEditorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onActivityCreated, which decides between restoring and reloading rows by
        // checking whether these bundles are null.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sezioni_editor, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The check guards the cast used later to obtain the owner's editor for the
        // GridViewManager.
        if (!(getActivity() instanceof GridFragment.Owner))
            throw new RuntimeException("Il fragment della griglia è stato creato da una activity che non implementa l'interfaccia richiesta!");

        Syncone syncone = DatabaseManager.getCurrentSynconeNN(getContext());
        SynconeFileManager fileManager = DatabaseManager.getCurrentFileManagerNN(getContext());

        // The result is remembered so that the database is closed at the end only if this call
        // opened it.
        boolean opened = syncone.openDatabase();

        manager = new GridManager(getActivity(), syncone, fileManager, null, "so_forms");

        // Only formgroup and formlabel are made visible, with fixed labels, widths and column
        // indexes. Every other field gets viewcolumn 0.
        for(ContentValues f : manager.getFields()) {
            switch (f.getAsString("fieldname")) {
                case "formgroup":
                    f.put("fieldlabel", getString(R.string.SEZIONI_GRUPPO));
                    f.put("fieldlabel2", getString(R.string.SEZIONI_GRUPPO));
                    f.put("viewcolumn", 1);
                    f.put("displayable", 2147483647L);
                    f.put("editable", 2147483647L);
                    f.put("columnindex", 3);
                    f.put("columnwidth", 250);
                    break;
                case "formlabel":
                    f.put("fieldlabel", getString(R.string.SEZIONI_ETICHETTA));
                    f.put("fieldlabel2", getString(R.string.SEZIONI_ETICHETTA));
                    f.put("viewcolumn", 1);
                    f.put("displayable", 2147483647L);
                    f.put("editable", 2147483647L);
                    f.put("columnindex", 1);
                    f.put("columnwidth", 250);
                    f.put("obligatory", 1);
                    break;
                default:
                    f.put("viewcolumn", 0);
                    break;
            }
        }

        // Aggiungiamo il campo per la de/abilitazione della sezione
        ContentValues campoAbilitazione = creaCampoAbilitazione();
        // The field goes into both the ordered list and the by-name map, so that lookups by name
        // such as row.get(FIELD_ABILITA) find it.
        manager.getFields().add(campoAbilitazione);
        manager.getFieldsByName().put(FIELD_ABILITA, campoAbilitazione);

        // Ordiniamo i campi per indice
        Collections.sort(manager.getFields(), new Comparator<ContentValues>() {
            @Override
            public int compare(ContentValues f1, ContentValues f2) {
                int a = f1.getAsInteger("columnindex");
                int b = f2.getAsInteger("columnindex");
                return a < b ? -1 : a == b ? 0 : 1;
            }
        });

        // With a saved snapshot the rows, including unsaved checkbox edits, come back as they
        // were. Only a fresh load recomputes the checkbox from displayable.
        if(managerInstanceState != null)
            manager.restoreInstanceState(managerInstanceState);
        else {
            manager.loadRowsFromDB(HomeUtils.getModuloClientTypePredicate(requireContext()), null, null);
            long allowedPermissions = syncone.getUserPermission();
            for(Map<String, SynconeCampo> row : manager.getRows()) {
                long displayable = SynconeCampo.objToLong(row.get("displayable").getObj());
                // Example: a user with permission bits 4 and a row with displayable 3 gives 3 & 4
                // = 0, so the box is unchecked. With displayable 5, 5 & 4 = 4, so it is checked.
                boolean abilita = (displayable & allowedPermissions) != 0;
                row.get(FIELD_ABILITA).setObj(abilita ? 1 : 0);
                // reset per evitare che la field si consideri modificata e quindi
                // la riga presumibilmente modificata
                row.get(FIELD_ABILITA).setOriginalObj(abilita ? 1 : 0);
            }
        }

        // Sections can only be edited here, and the grid offers no way to add new rows.
        manager.setRowsAddEnabled(false);

        viewManager = new GridViewManager(getActivity(), syncone, gridContainer, manager, ((GridFragment.Owner) getActivity()).getEditor());
        viewManager.setToolbarSelectAllVisibility(false);

        // On first creation this receives null, because no snapshot exists yet.
        viewManager.restoreInstanceState(viewManagerInstanceState);

        if (opened)
            syncone.closeDatabase();
    }

    /**
     * Builds the metadata for the checkbox column in the same ContentValues shape the manager's
     * fields use. columnindex 2 places it between the label and the group.
     */
    private ContentValues creaCampoAbilitazione() {
        ContentValues f = new ContentValues();
        f.put("fieldname", FIELD_ABILITA);
        f.put("fieldtype", 4);
        f.put("tablename", "so_forms");
        f.put("fieldlabel", getString(R.string.SEZIONE_ABILITA));
        f.put("fieldlabel2", getString(R.string.SEZIONE_ABILITA));
        f.put("panel", "");
        f.put("columnindex", 2);
        f.put("panelindex", 0);
        f.put("obligatory", 0);
        f.put("ind", 2);
        f.put("editable", 2147483647L);
        f.put("displayable", 2147483647L);
        f.put("eliminable", 0);
        f.put("viewcolumn", 1);
        f.put("columnwidth", 100);
        f.put("style", "");
        f.put("param", "");
        return f;
    }

    @Override
    public void save(SaveCallback callback) {
        // When a mandatory field is empty the method returns without saving and without calling
        // the callback.
        boolean obbligatoriOk = manager.checkObbligatori();
        if(obbligatoriOk) {
            // A failed write shows a generic error dialog, and the callback is not called, so the
            // caller stays in the editor.
            boolean savedOk = saveChanges();
            if(savedOk) {
                ToastQueue.enqueue(getContext(), R.string.SAVE_SUCCESS, Toast.LENGTH_LONG);
                if(callback != null) callback.onSaved();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.GENERIC_ERROR);
                builder.setMessage(R.string.GENERIC_ERROR_MSG);
                builder.setPositiveButton(R.string.OK, null);
                builder.show();
            }
        }
    }

    @Override
    public boolean hasChanges() {
        return manager.hasChanges();
    }

    /**
     * Before delegating to the manager, folds each row's checkbox into its displayable bitmask.
     * Only the current user's permission bits are changed, and bits belonging to other permissions
     * are kept.
     */
    private boolean saveChanges() {
        if(manager.hasChanges()) {
            Timber.v("Saving changes in tabella: " + manager.getTable().getNomeTabella());
            Syncone s = DatabaseManager.getCurrentSynconeNN(requireContext());
            long allowedPermissions = s.getUserPermission();
            for(Map<String, SynconeCampo> row : manager.getRows()) {
                boolean abilita = SynconeCampo.objToLong(row.get(FIELD_ABILITA).getObj()) != 0;
                long displayable = SynconeCampo.objToLong(row.get("displayable").getObj());
                // Example with permission bits 4: displayable 3, checked, becomes 3 | 4 = 7.
                // Displayable 7, unchecked, becomes 7 & ~4 = 3.
                displayable = abilita ? displayable | allowedPermissions : displayable & (~allowedPermissions);
                row.get("displayable").setObj(displayable);
            }
            return manager.saveChanges();
        } else {
            Timber.v("No changes in tabella: " + manager.getTable().getNomeTabella());
            // With nothing changed, no write is attempted and the save counts as successful.
            return true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The snapshots are taken into the fields before Icepick copies them into outState.
        // viewManager is null once the view has been destroyed, so its last snapshot is kept.
        managerInstanceState = manager.saveInstanceState();
        if(viewManager != null) {
            viewManagerInstanceState = viewManager.saveInstanceState();
        }
        Icepick.saveInstanceState(this, outState);
    }

   @Override
    public void onDestroyView() {
        // Releases the view bindings, then unloads the view manager and drops it so that
        // onSaveInstanceState skips it.
        unbinder.unbind();
        super.onDestroyView();
        if(viewManager != null) {
            viewManager.unload();
            viewManager = null;
        }
    }


}
