/*
 * Single-choice dropdown editor for a record field: it looks up the value list linked to the
 * field, shows it filtered by a search box, and commits the tapped entry. The lists values and
 * valuesFiltered feed AdapterElenco. loadElenco refills values and reapplies the current query
 * through search, which rebuilds valuesFiltered. The chosen string sits in value, which is saved
 * and restored across recreation and returned by getCampoEditorValue. Subclasses change the
 * behaviour by overriding createAdapter, loadElenco, onItemClick and getCampoEditorValue.
 */
package info.done.nios4.editing.editor;

import android.content.Context;
import android.graphics.Color;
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
import info.done.nios4.settaggi.ElenchiEditorActivity;
import info.done.nios4.utils.ui.SearchView;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeElencoProvider;
import info.done.syncone.SynconeTranslations;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CampoEditorTendinaFragment extends CampoEditorFragment implements
        info.done.nios4.utils.ui.SearchView.OnSearchListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    /**
     * Selected raw value, not its translated label; it is kept in saved state.
     */
    protected String value;
    protected List<SynconeElencoProvider.Item> values = new ArrayList<>();
    /**
     * Subset of values that matches the search query; the adapter reads only this list, so list
     * positions index into it.
     */
    protected List<SynconeElencoProvider.Item> valuesFiltered = new ArrayList<>();
    protected EditText valueView;
    protected AdapterElenco adapter;
    private View color;
    private info.done.nios4.utils.ui.SearchView search;
    /**
     * Identifier of the value list tied to this field. When it is null, the edit button is hidden
     * and the list stays empty.
     */
    private String elencoGGUID;

    /**
     * Hook for subclasses to supply a different row adapter; it is called once while the view is
     * built.
     */
    protected AdapterElenco createAdapter() {
        return new AdapterElenco();
    }


    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campo_editor_tendina, container, false);
        Context context = v.getContext();

        // Restores value before onViewStateRestored, which falls back to the stored field value
        // only when there is no saved state.
        Icepick.restoreInstanceState(this, savedInstanceState);

        elencoGGUID = SynconeElencoProvider.get().elencoGguidForNomeCampo(context, campo.getNomeCampo(), campo.getNomeTabella());

        valueView = v.findViewById(R.id.value);
        // Removing the key listener blocks typing, while the field can still take focus and raise
        // editor actions.
        valueView.setKeyListener(null);
        color = v.findViewById(R.id.color);
        View colorWrapper = v.findViewById(R.id.color_wrapper);
        // The colour swatch is shown only for field type code 27.
        colorWrapper.setVisibility(campo.getTipoCampo() == 27 ? View.VISIBLE : View.GONE);

        View edit = v.findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                modificaElenco();
            }
        });
        edit.setVisibility(elencoGGUID == null ? View.GONE : View.VISIBLE);
        search = v.findViewById(R.id.search);
        search.setSearchWhileTyping(true);
        // Filters while the user types, with a 50 ms delay.
        search.setSearchWhileTypingDelay(50);
        search.setOnSearchListener(this);

        adapter = createAdapter();
        ListView list = v.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // Must come after the adapter is created, since loadElenco notifies it.
        loadElenco();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (campo == null) {
            return;
        }

        // Next when another field follows, otherwise Done; onEditorAction treats both the same
        // way.
        valueView.setImeOptions(campoNext == null ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
        valueView.setOnEditorActionListener(this);

        search.setCustomImeOptions(campoNext == null ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT, this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (campo == null) {
            return;
        }

        // On a fresh start only, value is seeded from the field and its description is shown.
        // After recreation, value has already come from saved state.
        if (savedInstanceState == null) {
            value = campo.getObj().toString();
            valueView.setText(SynconeCampoView.valueDescriptionForTipoCampo(valueView.getContext(), campo.getTipoCampo(), value, null, null, true));
        }

        if (elencoGGUID != null) {
            // Paints the swatch with the colour of the list item whose value matches. It is
            // transparent when no item matches or when there is no list.
            SynconeElencoProvider.Item item = SynconeElencoProvider.get().itemForElencoByValore(getContext(), elencoGGUID, value);
            color.setBackgroundColor(item != null ? item.getColor() : Color.TRANSPARENT);
        } else {
            color.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (campo == null) {
            return;
        }

        // Reloads each time the fragment starts, so entries edited in the list editor opened by
        // modificaElenco appear on return.
        loadElenco();
    }

    protected void loadElenco() {
        values.clear();
        if (elencoGGUID != null) {
            List<SynconeElencoProvider.Item> list = SynconeElencoProvider.get().listForElenco(getContext(), elencoGGUID);
            // A null list leaves values empty instead of failing.
            if (list != null) {
                values.addAll(list);
            }
        }
        search(search.getQuery());
        adapter.notifyDataSetChanged();
    }


    @Override
    public void search(String query) {
        valuesFiltered.clear();
        // A blank query shows everything. Otherwise matching is case-insensitive against the
        // translated label, so the query "re" keeps an item labelled "Red".
        if (StringUtils.isBlank(query)) {
            valuesFiltered.addAll(values);
        } else {
            for (SynconeElencoProvider.Item item : values) {
                if (StringUtils.containsIgnoreCase(SynconeTranslations.get().map(getContext(), item.getValue()), query)) {
                    valuesFiltered.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SynconeElencoProvider.Item item = valuesFiltered.get(position);
        value = item.getValue();
        valueView.setText(SynconeTranslations.get().map(valueView.getContext(), value));
        // Single selection commits at once: value, label and swatch are updated, then the editor
        // confirms and moves on.
        color.setBackgroundColor(item.getColor());
        confirmAndGoOn();
    }

    public void modificaElenco()  {
        if (elencoGGUID != null) {
            ElenchiEditorActivity.startActivity(getContext(), elencoGGUID);
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == valueView && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) {
            confirmAndGoOn();
            return true;
        }
        else if (v == search.getTextView() && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) {
            // Enter in the search box picks a single match as if it were tapped. Otherwise it
            // confirms an existing value, or accepts the blank choice when the list is empty.
            // Failing both, a toast reports that nothing matched (0 rows) or asks the user to pick
            // one (several rows).
            int size = adapter.getCount();
            if (size == 1) {
                // Position 0 is valid because the adapter has exactly one row; the click handlers
                // use only the position, not parent or view.
                onItemClick(null, null, 0, adapter.getItemId(0));
            }
            else if (StringUtils.isNotBlank(getCampoEditorValue().toString())) {
                confirmAndGoOn();
            }
            else if (values.isEmpty()) {
                // elenco vuoto, accetta ricerca che non ha prodotto valori
                confirmAndGoOn();
            } else {
                ToastQueue.enqueue(getContext(), size == 0 ? R.string.EDITOR_SEARCH_NOT_FOUND : R.string.EDITOR_SEARCH_PICK_ONE, Toast.LENGTH_SHORT);
            }
            // Every search-box branch consumes the action.
            return true;
        }
        return false;
    }

    @Override
    protected Object getCampoEditorValue() {
        return value;
    }

    @Override
    protected boolean requiresKeyboardOnStart()  {
        return true;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }


    protected class AdapterElenco extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Context context = getContext();

            // create view
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_elenchi_voce, parent, false);
                View colorWrapper = convertView.findViewById(R.id.color_wrapper);
                // Visibility is set only when a row is inflated; recycled rows keep what they were
                // given then.
                ViewUtils.setVisibility(colorWrapper, campo.getTipoCampo() == 27);
            }

            SynconeElencoProvider.Item item = getItem(position);

            View color = convertView.findViewById(R.id.color);
            color.setBackgroundColor(item.getColor());

            TextView text = convertView.findViewById(R.id.text);
            text.setText(SynconeTranslations.get().map(context, item.getValue()));

            return convertView;
        }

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
            // Row ids are positions in valuesFiltered, so they change whenever the filter changes.
            return position;
        }
    }
}
