/*
 * A Caldroid fragment that creates a CalendarioAdapter for each month page. Once initalize has
 * supplied the table, module, deletion flag and archive, it has each new adapter load its records
 * right away. Before initalize, adapters are returned empty. setModuloInfo and setUsersFilter only
 * store values, which take effect in adapters created afterwards.
 */
package info.done.nios4.moduli.agenda;

import android.content.ContentValues;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.List;

public class CalendarioFragment extends CaldroidFragment {
    protected String tableName;
    protected ContentValues moduloInfo;
    protected boolean eli;
    protected int arc;
    protected List<Integer> usersFilter = new ArrayList<>();
    protected boolean initialized = false;

    public void initalize(String tableName, ContentValues moduloInfo, boolean eli, int arc) {
        this.tableName = tableName;
        this.moduloInfo = moduloInfo;
        this.eli = eli;
        this.arc = arc;

        initialized = true;
    }

    public void setModuloInfo(ContentValues moduloInfo) {
        this.moduloInfo = moduloInfo;
    }

    public void setUsersFilter(List<Integer> usersFilter) {
        this.usersFilter = usersFilter;
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(getContext());
        CalendarioAdapter calAdapter = new CalendarioAdapter(getContext(), syncone,
                month, year, getCaldroidData(), extraData);

        // Inizializza il fragment (se previsto)
        if (initialized) {
            // The database is closed afterwards only when openDatabase returned true.
            boolean openedTemporarily = syncone.openDatabase();

            // The order matters: loadData reads both the table setup and the users filter, so both
            // must be set first.
            calAdapter.loadTable(tableName, moduloInfo, eli, arc);
            calAdapter.setUsersFilter(usersFilter);
            calAdapter.loadData();

            if (openedTemporarily) {
                syncone.closeDatabase();
            }
        }

        return calAdapter;
    }
}
