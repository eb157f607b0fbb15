/*
 * Edits an allocator field by picking a name from the rows of so_allocators. The read-only
 * valueView shows the translated choice. The search view filters the list as the user types.
 * Tapping an item, or pressing next/done in the search box, confirms the choice and moves on. The
 * list reloads on every start, while the raw value comes from the field on first creation and from
 * the bundle afterwards.
 */
package info.done.nios4.editing.editor;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;

import info.done.nios4.R;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.SearchView;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.SynconeElencoProvider;
import info.done.syncone.SynconeTranslations;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own search, editor-action and item-click listener, so all selection paths end in
 * confirmAndGoOn.
 */
public class CampoEditorRipartitoreValoreFragment extends CampoEditorFragment
		implements SearchView.OnSearchListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	// stato
	protected String value;
	/**
	 * Holds every loaded allocator; valuesFiltered below is the subset the adapter shows, so list
	 * positions always refer to valuesFiltered.
	 */
	private List<SynconeElencoProvider.Item> values = new ArrayList<>();
	private List<SynconeElencoProvider.Item> valuesFiltered = new ArrayList<>();

	// view
	protected EditText valueView;
	private SearchView search;
	private Adapter adapter;

	@SuppressLint("WrongConstant")
	@Override
	protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_campo_editor_ripartitore_valore, container, false);
		Icepick.restoreInstanceState(this, savedInstanceState);

		// view
		valueView = v.findViewById(R.id.value);
		// A null key listener stops typing into the field, so it changes only through a pick from
		// the list.
		valueView.setKeyListener(null);
		search = v.findViewById(R.id.search);

		// search
		search.setSearchWhileTyping(true);
		// Filters 50 ms after typing pauses, calling search below.
		search.setSearchWhileTypingDelay(50);
		search.setOnSearchListener(this);

		// list
		adapter = new Adapter();
		ListView list = v.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		// finalizza
		return v;
	}

	@Override
	@SuppressLint("WrongConstant")
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Without a field there is nothing to confirm or move to, so IME setup is skipped.
		if (campo == null) return;

		// inter-campo editing
		valueView.setImeOptions(campoNext != null ? EditorInfo.IME_ACTION_NEXT
				: EditorInfo.IME_ACTION_DONE);
		valueView.setOnEditorActionListener(this);

		// search
		search.setCustomImeOptions(
				campoNext == null ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT,
				this);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Same guard as onViewCreated: the setup below needs campo.
		if (campo == null) return;

		// inizializza
		if (savedInstanceState == null) {
			// Stores the raw untranslated name, which getCampoEditorValue returns; only the
			// display goes through SynconeTranslations.
			value = campo.getObj().toString();
			valueView.setText(SynconeTranslations.get().map(getContext(), value));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads on each start so the list reflects the database, and reapplies the current
		// query.
		loadValori();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this, outState);
	}

	/**
	 * Elenco ripartitori
	 */
	private void loadValori() {
		values.clear();
		// Reads so_allocators rows whose eli column is 0; each row's allocatorname becomes one
		// item.
		List<ContentValues> valuesSO = DatabaseManager.getCurrentSynconeNN(getContext()).modelForTable(
				"so_allocators", null, "ind", true,
				"eli = 0", null);
		for (ContentValues valueSO : valuesSO) {
			values.add(new SynconeElencoProvider.Item(valueSO.getAsString("allocatorname"), null));
		}

		// filtro + refresh list
		search(search.getQuery());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return valuesFiltered.size();
		}

		@Override
		public SynconeElencoProvider.Item getItem(int position) {
			return valuesFiltered.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The color swatch is hidden only when a row is inflated; recycled rows keep it hidden
			// because the same layout is reused.
			Context ctx = getContext();
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(ctx).inflate(R.layout.item_elenchi_voce, parent, false);
				ViewUtils.setVisibility(v.findViewById(R.id.color_wrapper), false);
			}

			// item
			SynconeElencoProvider.Item value = getItem(position);

			// testo
			TextView valueNomeView = v.findViewById(R.id.text);
			valueNomeView.setText(SynconeTranslations.get().map(ctx, value.getValue()));

			// finalizza
			return v;
		}
	}

	/**
	 * SearchView.OnSearchListener
	 */
	@Override
	public void search(String text) {
		// Blank text shows everything. Otherwise it keeps names whose translation contains the
		// text, ignoring case, e.g. "north" keeps "Sales North".
		valuesFiltered.clear();

		// vuoto
		if (StringUtils.isBlank(text)) {
			valuesFiltered.addAll(values);
		}

		// filtra per contains
		else {
			for (SynconeElencoProvider.Item voce : values) {
				String name = SynconeTranslations.get().map(getContext(), voce.getValue());
				if (StringUtils.containsIgnoreCase(name, text)) {
					valuesFiltered.add(voce);
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * AdapterView.OnItemClickListener / TextView.OnEditorActionListener (valueView)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position indexes valuesFiltered, the list the adapter displays.
		value = valuesFiltered.get(position).getValue();
		valueView.setText(SynconeTranslations.get().map(valueView.getContext(), value));
		confirmAndGoOn();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both valueView and the search box use this listener, so the source view picks the
		// branch.
		if (v == valueView) {
			if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
				confirmAndGoOn();
				return true;
			}
		}

		// TextView.OnEditorActionListener (search.getTextView())
		else if (v == search.getTextView()) {
			if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
				// Tries each case in order. One match is picked as if tapped. Otherwise a
				// non-blank current value is confirmed. Otherwise, with no allocators at all, the
				// field is confirmed empty. Otherwise a toast appears: not found for zero matches,
				// pick one for several. E.g. two matches and no value show "pick one".
				int count = adapter.getCount();

				// se c'è un solo valore simula un click sul valore
				// successivamente confirmAndGoOn() verrà chiamato
				if (count == 1) {
					onItemClick(null, null, 0, adapter.getItemId(0));
				}

				// altrimenti conferma il campo con il valore attuale
				else if (StringUtils.isNotBlank(getCampoEditorValue().toString())) {
					confirmAndGoOn();
				}

				// altrimenti conferma lasciando il campo vuoto solo se non ci sono valori disponibili
				else if (values.isEmpty()) {
					confirmAndGoOn();
				}

				// altrimenti errore
				else {
					ToastQueue.enqueue(getContext(), count == 0
							? R.string.EDITOR_SEARCH_NOT_FOUND
							: R.string.EDITOR_SEARCH_PICK_ONE, Toast.LENGTH_SHORT);
				}

				// editor action done
				return true;
			}
		}

		// Any other view or action is not consumed, so the default IME handling applies.
		return false;
	}

	/**
	 * Interactions
	 */
	@Override
	protected boolean requiresKeyboardOnStart() {
		// Opens the keyboard on start so the search box is ready for typing.
		return true;
	}

	@Override
	protected Object getCampoEditorValue() {
		// Returns the raw allocator name, not the translated text in valueView.
		return value;
	}
}
