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
 * Tab che elenca per nome i record di una tabella di sistema; il tocco apre l'editor del record.
 */
public abstract class SettaggiRecordFragment extends SettaggiFragment {

	private final List<ContentValues> records = new ArrayList<>();
	private ArrayAdapter<ContentValues> adapter;

	/** I record elencati, nel loro ordine. */
	protected abstract List<ContentValues> getRecords(Syncone syncone);

	/** Il campo che dà il nome al record. */
	protected abstract String getCampoNome();

	/** Apre l'editor del record. */
	protected abstract void apriEditor(String gguid);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabelle_accessorie, container, false);
		adapter = new ArrayAdapter<ContentValues>(requireContext(), R.layout.item_tabelle_accessorie, R.id.text, records) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v.findViewById(R.id.text)).setText(getItem(position).getAsString(getCampoNome()));
				return v;
			}
		};
		ListView list = view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, v, position, id) -> apriEditor(records.get(position).getAsString("gguid")));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Ricaricato a ogni ritorno dall'editor, che può averne aggiunto uno
		records.clear();
		records.addAll(getRecords(DatabaseManager.getCurrentSynconeNN(requireContext())));
		adapter.notifyDataSetChanged();
	}

}
