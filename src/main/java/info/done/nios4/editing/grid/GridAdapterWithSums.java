package info.done.nios4.editing.grid;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.editing.grid.preferences.GridPreferences;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table layout with one more item after the rows: the totals of the given fields, each shown
 * with its field's format under its column. Columns without a total stay empty.
 */
public class GridAdapterWithSums extends GridAdapter {

    private final Map<String, SynconeCampo> sums = new HashMap<>();
    private final int sumsColor;

    /**
     * fieldsWithSums maps a field name to its field definition; names mapped to null get no total.
     */
    public GridAdapterWithSums(Context context, float colsWidthFactor, Owner owner, List<Map<String, SynconeCampo>> rows, List<GridPreferences.Column> columns, Map<String, SynconeCampo> fieldsWithSums) {
        super(context, colsWidthFactor, owner, rows, columns);
        this.sumsColor = ContextCompat.getColor(context, R.color.dettaglio_bg);
        for (Map.Entry<String, SynconeCampo> field : fieldsWithSums.entrySet()) {
            if (field.getValue() != null) sums.put(field.getKey(), new SynconeCampo(field.getValue(), 0, null, null));
        }
        refreshSumsRow();
    }

    public boolean hasSumsRow() {
        return !sums.isEmpty();
    }

    /**
     * Adds up each total again from the current rows; call it after a value changed.
     */
    public void refreshSumsRow() {
        for (Map.Entry<String, SynconeCampo> sum : sums.entrySet()) {
            double total = 0;
            for (Map<String, SynconeCampo> row : rows) {
                SynconeCampo campo = row.get(sum.getKey());
                if (campo != null) total += SynconeCampo.objToDouble(campo.getObj());
            }
            sum.getValue().setObj(total);
        }
        if (hasSumsRow()) notifyItemChanged(rows.size());
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasSumsRow() ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < rows.size()) {
            super.onBindViewHolder(holder, position);
        } else {
            VH vh = (VH) holder;
            bindRow(vh, sums, sumsColor);
            vh.check.setImageDrawable(null);
            vh.check.setOnClickListener(null);
        }
    }

    @Override
    public boolean isSelectable(SynconeCampoView observer) {
        return super.isSelectable(observer) && !sums.containsValue(observer.getCampo());
    }
}
