/*
 * Shows the so_constant table in the shared grid editor after adjusting that table's so_fields
 * records, so the key column is hidden and the value and description columns are shown.
 * newInstance passes the table name to GridFragment as an argument. onActivityCreated writes the
 * column flags before calling the parent, so the grid is set up with the updated flags. The
 * toolbar and selection checkboxes are hidden only after the parent call.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.os.Bundle;

import info.done.nios4.editing.grid.GridFragment;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;

import java.util.Collections;

public class CostantiEditorFragment extends GridFragment {

    public CostantiEditorFragment(){}

    public static CostantiEditorFragment newInstance() {
        CostantiEditorFragment fragment = new CostantiEditorFragment();
        Bundle args = new Bundle();
        args.putString("tablename", "so_constant");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(getContext());

        // Nasconde la colonna della chiave e rende visibili valore e descrizione delle costanti.
        boolean transactionOngoing = syncone.openDatabase();
        // tablename is matched case-insensitively. Each record is rewritten only when its
        // viewcolumn flag differs from the wanted value, so once the flags are set, later starts
        // write nothing.
        for(ContentValues fieldRecord : syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE", new String[]{"so_constant"})){
            if(fieldRecord.getAsString("fieldname").equals("constantkey") && fieldRecord.getAsBoolean("viewcolumn")){
                fieldRecord.put("viewcolumn", 0);
                syncone.updateRecords("so_fields", Collections.singletonList(fieldRecord));
            }
            if(fieldRecord.getAsString("fieldname").equals("constantvalue") && !fieldRecord.getAsBoolean("viewcolumn")){
                fieldRecord.put("viewcolumn", 1);
                syncone.updateRecords("so_fields", Collections.singletonList(fieldRecord));
            }
            if(fieldRecord.getAsString("fieldname").equals("constantdescription") && !fieldRecord.getAsBoolean("viewcolumn")){
                fieldRecord.put("viewcolumn", 1);
                syncone.updateRecords("so_fields", Collections.singletonList(fieldRecord));
            }
        }
        // The database is closed only when openDatabase returned true.
        if(transactionOngoing){
            syncone.closeDatabase();
        }

        super.onActivityCreated(savedInstanceState); // Sholud always be after the modifications!

        // viewManager is the parent's field and is used here only after the parent's
        // onActivityCreated has run.
        viewManager.setToolbarVisibility(false);
        viewManager.setShowSelectCheckboxes(false);
    }
}
