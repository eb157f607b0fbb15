/*
 * Lists the accessory tables: rows of so_tables that are not deleted, that the current user may
 * view, and whose parameters carry TACC = 1. Each is shown by its label, and tapping an entry
 * opens the grid activity for that table's name. getTabelleAccessorie is static, so the same
 * filter can be applied to any Syncone without the fragment.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.R;
import info.done.nios4.editing.grid.GridActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeTable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.json.JSONObject;

public class TabelleAccessorieFragment extends Fragment {

    private Unbinder unbinder;
    @BindView(R.id.list)
    ListView list;
    private List<SynconeTable> tabelleAccessorie = new ArrayList<>();

    public static TabelleAccessorieFragment newInstance() { return new TabelleAccessorieFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabelle_accessorie, container, false);
        unbinder = ButterKnife.bind(this, view);

        Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
        // The list has to be replaced before the adapter is created, because the adapter is built
        // on whatever list the field holds at that moment. The click handler indexes the same
        // list.
        tabelleAccessorie = getTabelleAccessorie(syncone);

        Adapter adapter = new Adapter();
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes tabelleAccessorie directly, which matches because the adapter
                // shows that list unchanged.
                GridActivity.startActivity(requireContext(), tabelleAccessorie.get(position).getNomeTabella());
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public static List<SynconeTable> getTabelleAccessorie(Syncone syncone) {
        ArrayList<SynconeTable> tabelleAccessorie = new ArrayList<>();
        ListOrderedMap<String, Boolean> sortFields = new ListOrderedMap<>();
        sortFields.put("tablelabel", true);
        sortFields.put("tablename", true);
        // Sort keys are applied in insertion order, label first and then name. The filter keeps
        // only rows whose eli is 0.
        List<ContentValues> tables = syncone.modelForTable("so_tables", null, sortFields, "eli = 0", null);

        for (ContentValues values : tables) {
            SynconeTable t = new SynconeTable(values);
            if (syncone.isUserAllowed(t.getPermessiVisualizzazione())) {
                // optInt returns 0 when TACC is missing, so tables without that parameter are left
                // out.
                JSONObject params = t.getParametriOrEmpty();
                if (params.optInt("TACC") == 1)
                    tabelleAccessorie.add(t);
            }
        }
        return tabelleAccessorie;
    }

    private class Adapter extends ArrayAdapter<SynconeTable> {

        /**
         * The adapter is backed by the fragment's list object as it stands at construction time.
         */
        public Adapter() {super(TabelleAccessorieFragment.this.getContext(), R.layout.item_tabelle_accessorie, R.id.text, tabelleAccessorie);}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass fills R.id.text from toString(). The next line replaces that text
            // with the table's label.
            View v = super.getView(position, convertView, parent);
            ((TextView)v.findViewById(R.id.text)).setText(getItem(position).getEtichetta());
            return v;
        }
    }
}
