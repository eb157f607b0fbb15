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
 * Tab dei ripartitori (so_allocators): il tocco apre RipartitoriEditorActivity, "aggiungi" ne crea uno nuovo.
 */
public class RipartitoriFragment extends SettaggiFragment {

	private final List<ContentValues> ripartitori = new ArrayList<>();
	private ArrayAdapter<ContentValues> adapter;

	public static RipartitoriFragment newInstance() {
		return new RipartitoriFragment();
	}

	public static List<ContentValues> getRipartitori(Syncone syncone) {
		return syncone.modelForTable("so_allocators", null, "ind", true, "eli = 0", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabelle_accessorie, container, false);
		adapter = new ArrayAdapter<ContentValues>(requireContext(), R.layout.item_tabelle_accessorie, R.id.text, ripartitori) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v.findViewById(R.id.text)).setText(getItem(position).getAsString("allocatorname"));
				return v;
			}
		};
		ListView list = view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, v, position, id) -> RipartitoriEditorActivity.startActivity(requireContext(), ripartitori.get(position).getAsString("gguid")));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Ricaricato a ogni ritorno dall'editor, che può averne aggiunto uno
		ripartitori.clear();
		ripartitori.addAll(getRipartitori(DatabaseManager.getCurrentSynconeNN(requireContext())));
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean settaggiHasAdd() {
		return true;
	}

	@Override
	public void settaggiAdd() {
		RipartitoriEditorActivity.startActivityForNew(requireContext());
	}

}
