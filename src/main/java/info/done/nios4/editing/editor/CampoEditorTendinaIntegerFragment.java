/*
 * Keeps each choice in two parallel lists, valori and etichette. caricaScelte fills them while the
 * view is built, right after value takes the field's current object. The list adapter shows
 * etichette and ticks the row whose valori entry equals value. A tap stores that entry in value,
 * redraws the ticks and confirms at once, and getCampoEditorValue returns it. Subclasses only
 * override caricaScelte, and optionally decoraScelta, to supply other choices.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.done.nios4.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scelta di un valore intero da un elenco fisso: il parametro "values" del campo contiene coppie
 * {"value": n, "label": testo}. Un tocco sceglie e conferma. Le sottoclassi cambiano solo le
 * scelte.
 */
public class CampoEditorTendinaIntegerFragment extends CampoEditorFragment implements AdapterView.OnItemClickListener {

    /**
     * The same index in valori and etichette describes one choice, so anything that adds to one
     * list must add to the other in the same order.
     */
    protected final List<Object> valori = new ArrayList<>();
    protected final List<String> etichette = new ArrayList<>();
    /**
     * Compared with Objects.equals, so a row is ticked only when the type matches as well: Long 1
     * matches 1L, but the String "1" does not.
     */
    protected Object value;

    protected void caricaScelte() {
        // Entries that are not JSON objects are skipped. A missing "value" becomes 0 and a missing
        // "label" an empty string, through optLong and optString.
        JSONArray values = campo.getJsonParametriOrEmpty().optJSONArray("values");
        for (int i = 0; values != null && i < values.length(); i++) {
            JSONObject scelta = values.optJSONObject(i);
            if (scelta != null) {
                valori.add(scelta.optLong("value"));
                etichette.add(scelta.optString("label"));
            }
        }
    }

    /**
     * Per le sottoclassi che mostrano qualcosa in più sulla riga della scelta.
     */
    protected void decoraScelta(View riga, int posizione) {
    }

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campo_editor_custom_bitwise, container, false);
        // value is set before caricaScelte because a subclass may replace it there;
        // CampoEditorColoreFragment, for example, rewrites it as text.
        value = campo.getObj();
        caricaScelte();
        ListView list = v.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), R.layout.item_elenchi_check_voce, R.id.text, etichette) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View riga = super.getView(position, convertView, parent);
                ImageView check = riga.findViewById(R.id.check);
                // The tick on other rows is cleared because a recycled row may still show the
                // image from its previous position.
                if (Objects.equals(valori.get(position), value)) check.setImageResource(R.drawable.tick_check);
                else check.setImageBitmap(null);
                // Runs after the base drawing, so a subclass can change the finished row.
                decoraScelta(riga, position);
                return riga;
            }
        });
        list.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A single tap both picks and confirms, so no separate confirm step is needed.
        value = valori.get(position);
        ((ArrayAdapter<?>) parent.getAdapter()).notifyDataSetChanged();
        confirmAndGoOn();
    }

    @Override
    protected Object getCampoEditorValue() {
        return value;
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        // The choices are picked from a list, so no keyboard is shown at start.
        return false;
    }
}
