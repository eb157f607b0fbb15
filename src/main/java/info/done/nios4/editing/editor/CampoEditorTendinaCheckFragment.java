/*
 * Multi-choice version of the dropdown editor: tapping a list row toggles a tick instead of
 * committing the choice, and the selection is kept as a list of items. The parent fills values and
 * valuesFiltered. This class keeps valuesChecked in step with them, joins it into a
 * comma-separated string of item values for getCampoEditorValue, and parses that string back in
 * loadElenco. The row adapter draws a tick on each checked item, and the read-only value field is
 * refreshed after each toggle.
 */
package info.done.nios4.editing.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeElencoProvider;
import info.done.syncone.SynconeTranslations;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class CampoEditorTendinaCheckFragment extends CampoEditorTendinaFragment {

    private static final char SEPARATOR = ',';

    /**
     * Checked items, always held in the order they appear in values rather than in click order.
     */
    protected List<SynconeElencoProvider.Item> valuesChecked = new ArrayList<SynconeElencoProvider.Item>();


    @Override
    protected CampoEditorTendinaFragment.AdapterElenco createAdapter() {
        return new AdapterElencoCheck();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // toggle check
        SynconeElencoProvider.Item itemClicked = valuesFiltered.get(position);
        // Rebuilds the selection by walking values, so the clicked item flips state and every
        // other item keeps its state. For example, with values [A,B,C] and [C] checked, clicking A
        // gives [A,C].
        List<SynconeElencoProvider.Item> newValuesChecked = new ArrayList<>();
        for (SynconeElencoProvider.Item item : values) {
            if ((item == itemClicked) != valuesChecked.contains(item)) {
                newValuesChecked.add(item);
            }
        }
        valuesChecked.clear();
        valuesChecked.addAll(newValuesChecked);

        Context context = getContext();
        CharSequence text = SynconeCampoView.valueDescriptionForTipoCampo(context, campo.getTipoCampo(), getCampoEditorValue(), null, null, true);
        valueView.setText(text);

        // Redraws the rows so the ticks match the new selection.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadElenco() {
        super.loadElenco();

        // On the first load valuesChecked is empty, so the joined value is blank and the stored
        // field value is parsed instead. On later loads, such as from onStart, the current
        // selection wins. Split drops empty tokens, and values not found in the list are
        // discarded.
        String s = StringUtils.defaultIfBlank(getCampoEditorValue().toString(), campo.getObj().toString());
        valuesChecked.clear();
        String[] strings = StringUtils.split(s, SEPARATOR);
        for (SynconeElencoProvider.Item item : values) {
            if (ArrayUtils.contains(strings, item.getValue())) {
                valuesChecked.add(item);
            }
        }
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        return false;
    }

    @Override
    protected Object getCampoEditorValue() {
        List<String> strings = new ArrayList<>();
        for (SynconeElencoProvider.Item i : valuesChecked) {
            strings.add(i.getValue());
        }
        // Joins the checked values with commas, so [A,C] gives "A,C"; with nothing checked the
        // result is an empty string.
        return StringUtils.join(strings, SEPARATOR);
    }


    private class AdapterElencoCheck extends CampoEditorTendinaFragment.AdapterElenco {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Context context = getContext();

            // create view
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_elenchi_check_voce, parent, false);
            }

            SynconeElencoProvider.Item item = getItem(position);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(SynconeTranslations.get().map(context, item.getValue()));

            ImageView check = (ImageView) convertView.findViewById(R.id.check);
            if (valuesChecked.contains(item)) {
                check.setImageResource(R.drawable.tick_check);
            } else {
                // Clears the tick explicitly because convertView may be a recycled row that was
                // showing one.
                check.setImageBitmap(null);
            }

            return convertView;
        }
    }
}
