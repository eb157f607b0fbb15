package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab delle liste (so_lists): un elenco dei nomi, il tocco apre ElenchiEditorActivity.
 */
public class ElenchiFragment extends SettaggiFragment {

	private final List<ContentValues> elenchi = new ArrayList<>();
	private ArrayAdapter<ContentValues> adapter;

	public static ElenchiFragment newInstance() {
		return new ElenchiFragment();
	}

	public static List<ContentValues> getElenchi(Syncone syncone) {
		return syncone.modelForTable("so_lists", null, "listname", true, "eli = 0", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabelle_accessorie, container, false);
		adapter = new ArrayAdapter<ContentValues>(requireContext(), R.layout.item_tabelle_accessorie, R.id.text, elenchi) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v.findViewById(R.id.text)).setText(getItem(position).getAsString("listname"));
				return v;
			}
		};
		ListView list = view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, v, position, id) -> ElenchiEditorActivity.startActivity(requireContext(), elenchi.get(position).getAsString("gguid")));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Ricaricato a ogni ritorno dall'editor
		elenchi.clear();
		elenchi.addAll(getElenchi(DatabaseManager.getCurrentSynconeNN(requireContext())));
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean settaggiHasAdd() {
		return false;
	}

	@Override
	public void settaggiAdd() {
	}

}
