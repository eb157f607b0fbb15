/*
 * Edits the rows of the so_counters table in a grid, relabelling and ordering its three known
 * columns before the grid is built. onCreate resolves the current database and restores the two
 * saved Bundles. onActivityCreated then rebuilds the GridManager from its snapshot or loads rows
 * from the local database, and afterwards creates the GridViewManager. For non-local databases,
 * onStart and the refresh button download counters from the cloud, and the callbacks either reload
 * rows from the database or show an error dialog. save writes changes directly for local databases
 * and uploads every row otherwise, while onSaveInstanceState snapshots both managers so recreation
 * skips the reload.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;

import info.done.nios4.R;
import info.done.nios4.editing.ContatoriUtils;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.grid.GridFragment;
import info.done.nios4.editing.grid.GridManager;
import info.done.nios4.editing.grid.GridViewManager;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.ListOrderedMap;

/**
 * Implementing the load callback lets onStart and the refresh dialog pass the fragment itself as
 * the listener.
 */
public class ContatoriEditorFragment extends FragmentSaveableWithChanges implements ContatoriUtils.CloudLoadCallback{

    private GridViewManager viewManager;
    private Database database;
    private GridManager manager;

    /**
     * These stay package-private because the Icepick injector reads and assigns them directly. A
     * null managerInstanceState means there is no snapshot, so onActivityCreated loads rows from
     * the database.
     */
    Bundle managerInstanceState = null;
    Bundle viewManagerInstanceState = null;

    /**
     * ButterKnife fills these in onCreateView and clears them through unbinder in onDestroyView.
     */
    @BindView(R.id.grid_container) ViewGroup gridContainer;
    @BindView(R.id.refresh_button) View refreshButton;

    private Unbinder unbinder;

    public ContatoriEditorFragment() { }

    public static ContatoriEditorFragment newInstance() {
        return new ContatoriEditorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved before anything else so that database.local can be read by onActivityCreated,
        // onStart, the refresh button and save.
        this.database = DatabaseManager.getCurrentDatabaseNN(requireContext());
        // Restores both Bundle fields here, early enough for onActivityCreated to decide between
        // restoring and reloading.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_contatori_editor, container, false);
        unbinder = ButterKnife.bind(this, mainView);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The editor handed to GridViewManager comes from casting the activity to
        // GridFragment.Owner, so a host that does not implement it fails here before any other
        // setup.
        if(!(getActivity() instanceof GridFragment.Owner)){
            throw new RuntimeException("Il fragment della griglia è stato creato da una activity che non implementa l'interfaccia richiesta!");
        }
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(getContext());
        SynconeFileManager fileManager = DatabaseManager.getCurrentFileManagerNN(getContext());

        // The returned flag decides whether closeDatabase is called at the end of this method.
        boolean openDatabase = syncone.openDatabase();

        manager = new GridManager(getActivity(), syncone, fileManager, null, "so_counters");
        List<ContentValues> fields = manager.getFields();
        // Fields other than these three keep whatever labels and column values the manager
        // supplied.
        for(ContentValues field : fields){
            String fieldname = field.getAsString("fieldname");
            switch(fieldname){
                case "counterlabel":
                    field.put("fieldlabel", getString(R.string.CONTATORI_NOME));
                    field.put("fieldlabel2", getString(R.string.CONTATORI_NOME));
                    field.put("columnindex", 1);
                    field.put("columnwidth", 250);
                    break;
                case "countervalue":
                    field.put("fieldlabel", getString(R.string.CONTATORI_VALORE));
                    field.put("fieldlabel2", getString(R.string.CONTATORI_VALORE));
                    field.put("columnindex", 2);
                    field.put("columnwidth", 100);
                    break;
                case "countermask":
                    field.put("fieldlabel", getString(R.string.CONTATORI_MASCHERA));
                    field.put("fieldlabel2", getString(R.string.CONTATORI_MASCHERA));
                    field.put("columnindex", 3);
                    field.put("columnwidth", 200);
                    break;
            }
        }
        // Sorts the list returned by getFields in place, ascending by columnindex. The relabelled
        // fields get 1, 2 and 3, so the order is label, value, mask. Every field must carry an
        // integer columnindex because compare unboxes it.
        Collections.sort(fields, new Comparator<ContentValues>() {
            @Override public int compare(ContentValues a, ContentValues b) {
                int columnIndexA = a.getAsInteger("columnindex");
                int columnIndexB = b.getAsInteger("columnindex");
                return (columnIndexA < columnIndexB) ? -1 : ((columnIndexA == columnIndexB) ? 0 : 1);
            }
        });
        // After recreation the manager is rebuilt from its snapshot instead of being reloaded from
        // the database.
        if(managerInstanceState != null){
            manager.restoreInstanceState(managerInstanceState);
        }
        else{
            // On first creation viewManager is still null here, so loadContatoriFromDB only loads
            // the rows and skips the list refresh.
            loadContatoriFromDB();
        }

        viewManager = new GridViewManager(getActivity(), syncone, gridContainer, manager, ((GridFragment.Owner)getActivity()).getEditor());
        viewManager.setToolbarVisibility(false);
        viewManager.setShowSelectCheckboxes(false);
        // viewManagerInstanceState is null on first creation and is passed through unchanged.
        viewManager.restoreInstanceState(viewManagerInstanceState);

        ViewUtils.setVisibility(refreshButton, !database.local); // Il bottone refresh non è visibile per database locali

        if(openDatabase){
            syncone.closeDatabase();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start re-downloads counters for remote databases. The result arrives through
        // OnContatoriCloudLoaded or OnContatoriCloudError.
        if(!database.local){
            ContatoriUtils.loadContatoriFromCloud(requireContext(), database, this);
        }
    }

    /**
     * Loads rows ordered by counterlabel and refreshes the list only when a view manager exists.
     * The view manager is missing during the first onActivityCreated and after onDestroyView.
     */
    public void loadContatoriFromDB(){
        ListOrderedMap<String,Boolean> order = new ListOrderedMap<>();
        order.put("counterlabel", true);
        manager.loadRowsFromDB(null, null, order);
        if(viewManager != null){
            viewManager.clearSelectionAndRefreshList();
        }
    }

    @OnClick(R.id.refresh_button)
    void refreshButton(){
        if(!database.local){ // Dovrebbe essere così anche senza questo controllo...
            // Asks for confirmation, and the download starts only if the user answers yes.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.CONTATORI_SCARICA_DA_SERVER);
            builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // ContatoriEditorFragment.this is required here because inside the anonymous
                    // listener this refers to the listener itself.
                    ContatoriUtils.loadContatoriFromCloud(requireContext(), database, ContatoriEditorFragment.this);
                }
            });
            builder.setNegativeButton(R.string.NO, null);
            builder.show();
        }
    }

    @Override
    public void OnContatoriCloudLoaded() {
        loadContatoriFromDB();
    }
    @Override
    public void OnContatoriCloudError(String errorCode, String errorMessage) {
        showError(errorCode);
    }

    private void showError(String errorCode){
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.GENERIC_ERROR);
        // Only the codes 401 and 409 get specific messages. Null or any other code, for example
        // "500", falls through to the generic message.
        if(errorCode != null && errorCode.equals("401")){
            builder.setMessage(R.string.unauthorized);
        }
        else if(errorCode != null && errorCode.equals("409")){
            builder.setMessage(R.string.CONTATORI_ERRORE_409);
        }
        else {
            builder.setMessage(R.string.GENERIC_ERROR_MSG);
        }
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    @Override
    public void save(final SaveCallback saveCallback) {
        // If the mandatory-field check fails, nothing is saved and saveCallback is never called.
        if (checkObbligatori()) {
            if (!manager.hasChanges()) {
                if (saveCallback != null) {
                    saveCallback.onSaved();
                }
            }
            else{
                if(database.local){
                    // On failure the generic error dialog is shown and saveCallback is not called.
                    boolean success = manager.saveChanges();
                    if(success){
                        ToastQueue.enqueue(getContext(), R.string.SAVE_SUCCESS, 1);
                        if (saveCallback != null) {
                            saveCallback.onSaved();
                        }
                    }
                    else{
                        showError(null);
                    }
                }
                else{
                    // The remote path uploads every row, not only the changed ones, converting
                    // each row's field values into a ContentValues.
                    List<ContentValues> contatori = new ArrayList<>();
                    for(Map<String,SynconeCampo> row : manager.getRows()){
                        contatori.add(SynconeUtils.recordToContentValues(row.values()));
                    }
                    ContatoriUtils.saveContatoriInCloud(requireContext(), database, contatori, new ContatoriUtils.CloudSaveCallback(){
                        @Override
                        public void OnContatoriCloudSaved() {
                            // Reloads rows from the database after a successful upload, then
                            // reports success.
                            loadContatoriFromDB();
                            ToastQueue.enqueue(getContext(), R.string.SAVE_SUCCESS, 1);
                            if(saveCallback != null){
                                saveCallback.onSaved();
                            }
                        }
                        @Override
                        public void OnContatoriCloudError(String errorCode, String errorMessage) {
                            // On upload failure only the dialog is shown and saveCallback is not
                            // called.
                            showError(errorCode);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean hasChanges() {
        return manager.hasChanges();
    }

    private boolean checkObbligatori() {
        return manager.checkObbligatori();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both snapshots are assigned to the fields before Icepick.saveInstanceState copies those
        // fields into outState. If the view is already destroyed, viewManager is null and the
        // previous viewManagerInstanceState is kept.
        managerInstanceState = manager.saveInstanceState();
        if(viewManager != null) {
            viewManagerInstanceState = viewManager.saveInstanceState();
        }
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        // The view manager is unloaded and set to null so that a later loadContatoriFromDB, for
        // example from a late cloud callback, skips refreshing a list whose views are gone.
        unbinder.unbind();
        super.onDestroyView();
        if(viewManager != null) {
            viewManager.unload();
            viewManager = null;
        }
    }
}
