/*
 * Lists the filtered cloud databases with the current one marked; tapping a row makes that
 * database current and syncs it through HomeUtils, then closes this screen. No result is returned
 * to the caller; the effect is only the selection and the sync that HomeUtils starts.
 */
package info.done.nios4.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.home.sidebar.DatabaseAdapter;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.RecyclerViewItemClickSupport;

/**
 * Opened after a log-in that brings several cloud databases: the chosen one becomes current and
 * is synced, then the screen closes.
 */
public class DatabaseSelectionActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_database_selection);

		DatabaseAdapter adapter = new DatabaseAdapter(getLayoutInflater());
		// Only the map's values are shown, in the map's iteration order.
		adapter.addAll(DatabaseManager.getDatabasesCloudWithFilter(this).values());
		// Marks the database that is current on entry, if it is among the listed ones.
		adapter.setSelected(DatabaseManager.getCurrentDatabase(this));

		RecyclerView list = findViewById(R.id.databases_list);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(adapter);
		RecyclerViewItemClickSupport.addTo(list).setOnItemClickListener((recyclerView, position, v) -> {
			// The position from the click maps straight to the adapter item, since the list has no
			// headers.
			HomeUtils.selectAndSyncDatabase(this, adapter.getItem(position));
			// Finishes right after the call returns, whatever that call has started.
			finish();
		});
	}
}
