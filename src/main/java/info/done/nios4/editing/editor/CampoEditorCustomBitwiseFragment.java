/*
 * Edits a numeric field as a set of bit flags, each offered as a choice from the "choices" array
 * in the field's JSON parameters. The current number is read once when the view is created,
 * changed with bit operations on each tap, and returned as the editor value. A choice whose value
 * is 0 acts as "none": it shows as checked only when no bit is set, and picking it clears every
 * flag.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.syncone.SynconeCampo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampoEditorCustomBitwiseFragment extends CampoEditorFragment implements AdapterView.OnItemClickListener {
    private Adapter adapter;
    private List<Pair<Long, String>> choices = new ArrayList<>();
    /**
     * The working flag set, taken from the field at creation and returned by getCampoEditorValue.
     */
    private long value = 0;

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campo_editor_custom_bitwise, container, false);
        value = SynconeCampo.objToLong(campo.getObj());
        ListView list = (ListView) v.findViewById(R.id.list);
        list.setAdapter(adapter = new Adapter());
        list.setOnItemClickListener(this);
        // This local array shadows the field, and entries go into this.choices; an entry without
        // "value" gets 0 and so behaves as the "none" choice, while a missing label becomes an
        // empty string.
        JSONArray choices = campo.getJsonParametriOrEmpty().optJSONArray("choices");
        if (choices != null) {
            for (int i = 0; i < choices.length(); i++) {
                JSONObject choice = choices.optJSONObject(i);
                if (choice != null) {
                    this.choices.add(new Pair<>(choice.optLong("value"), choice.optString("label")));
                }
            }
        }
        return v;
    }

    /**
     * A choice covering several bits counts as checked if any one of them is set, e.g. key 6 with
     * value 2 is checked.
     */
    private boolean isChoiceChecked(long key) {
        if (key == 0) {
            return value == 0;
        }
        return (key & value) != 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Pair<Long, String> item = adapter.getItem(position);
        if (isChoiceChecked(item.first)) {
            // Unchecking clears all the key's bits, e.g. value 7 and key 6 give 1; tapping a
            // checked "none" choice leaves value at 0.
            value = value & ~item.first;
        } else {
            // Checking sets the key's bits, e.g. value 5 and key 2 give 7, while checking the 0
            // choice resets value to 0.
            if (item.first != 0) {
                value = value | item.first;
            }
            if (item.first == 0) {
                value = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Object getCampoEditorValue() {
        return value;
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        return false;
    }

    private class Adapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_elenchi_check_voce, parent, false);
            }
            Pair<Long, String> choice = getItem(position);
            ((TextView)convertView.findViewById(R.id.text)).setText(choice.second);
            ImageView checkView = (ImageView) convertView.findViewById(R.id.check);
            if (isChoiceChecked(choice.first)) {
                checkView.setImageResource(R.drawable.tick_check);
                // The "none" tick is drawn at 40% opacity, setting it apart from real flags.
                checkView.setAlpha(choice.first == 0 ? 0.4f : 1.0f);
            } else {
                checkView.setImageBitmap(null);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public Pair<Long, String> getItem(int i) {
            return choices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The list position serves as the item id, because choice values may repeat or be
            // zero.
            return i;
        }
    }
}
