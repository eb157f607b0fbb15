/*
 * Creates the grid adapter for one month and, once the fragment is initialized, sets its table,
 * user filter and events between openDatabase and closeDatabase, closing only when openDatabase
 * returned true; loadTable runs before loadData so the query has its table.
 */
package info.done.nios4.moduli.agenda;

import com.roomorama.caldroid.CaldroidGridAdapter;

import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;

public class MonthViewFragment extends CalendarioFragment {

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(getContext());
        MonthViewAdapter adapter = new MonthViewAdapter(getContext(), syncone, month, year, getCaldroidData(), extraData);

        if (initialized) {
            boolean isOpen = syncone.openDatabase();

            adapter.loadTable(tableName, moduloInfo, eli, arc);
            adapter.setUsersFilter(usersFilter);
            adapter.loadData();

            if (isOpen)
                syncone.closeDatabase();
        }

        return adapter;
    }

}
