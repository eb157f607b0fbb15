/*
 * Lets the user pick a document state from a list of coloured entries supplied for the field.
 * Tapping a row stores the entry's raw value, shows its translated text and colour, and confirms;
 * getCampoEditorValue returns that raw value. The value survives recreation through Icepick. On a
 * fresh start onViewStateRestored takes it from the field, and in every case it sets the colour
 * swatch to match.
 */
package info.done.nios4.editing.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.SynconeElencoProvider;
import info.done.syncone.SynconeTranslations;

import java.util.ArrayList;
import java.util.List;

public class CampoEditorStatoDocumentoFragment extends CampoEditorFragment {

    /**
     * Raw, untranslated state value; the text box shows its translation.
     */
    protected @State String value;
    protected EditText valueView;
    private View color;
    /**
     * Entries offered for the field, filled when the view is created; list positions index into
     * it.
     */
    private List<SynconeElencoProvider.Item> values = new ArrayList<>();

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campo_editor_stato_documento, container, false);
        Icepick.restoreInstanceState(this, savedInstanceState);

        valueView = (EditText) view.findViewById(R.id.value);
        // No typing: the value changes only by picking a row.
        valueView.setKeyListener(null);
        color = view.findViewById(R.id.color);

        values.addAll(SynconeElencoProvider.listForStatoDocumento(campo));
        Adapter adapter = new Adapter();
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position maps straight into values, the same list the adapter shows.
                SynconeElencoProvider.Item item = values.get(position);
                value = item.getValue();
                valueView.setText(SynconeTranslations.get().map(valueView.getContext(), value));
                color.setBackgroundColor(item.getColor());
                confirmAndGoOn();
            }
        });

        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(campo == null) return;

        // Fresh start: take the field's current value. After recreation the value restored by
        // Icepick is kept.
        if(savedInstanceState == null) {
            value = campo.getObj().toString();
            valueView.setText(SynconeTranslations.get().map(getContext(), value));
        }

        SynconeElencoProvider.Item item = SynconeElencoProvider.itemForElencoByValore(values, value);
        // A value not found in the list gets colour 0, which is fully transparent.
        color.setBackgroundColor(item != null ? item.getColor() : 0);
    }

    @Override
    protected Object getCampoEditorValue() {
        return value;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        return false;
    }

    /**
     * Rows show each entry's colour and translated value.
     */
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public SynconeElencoProvider.Item getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            View view;
            if(convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_elenchi_voce, parent, false);
                // The colour area is made visible only when a row is first inflated; recycled rows
                // already have it visible.
                ViewUtils.setVisibility(view.findViewById(R.id.color_wrapper), true);
            } else {
                view = convertView;
            }
            SynconeElencoProvider.Item item = getItem(position);
            view.findViewById(R.id.color).setBackgroundColor(item.getColor());
            ((TextView) view.findViewById(R.id.text)).setText(SynconeTranslations.get().map(context, item.getValue()));
            return view;
        }
    }
}
