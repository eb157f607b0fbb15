/*
 * Each row view is built once in onCreateViewHolder with one SynconeCampoView per column. bindRow
 * fills it for each position. The owner decides which rows are selected: those rows get the
 * highlight color and a ticked box, and a tap on the box asks the owner to toggle. Check fields
 * can be drawn as checkboxes that a tap flips in place. Every created holder is remembered, so
 * unload can detach all cells.
 */
package info.done.nios4.editing.grid;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.editing.grid.preferences.GridPreferences;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table layout of a grid: each row is the selection checkbox followed by one cell per column,
 * as wide as its header cell (column width times colsWidthFactor).
 */
public class GridAdapter extends GridBaseAdapter {

    /**
     * cells follows the order of columns; the array starts empty and onCreateViewHolder fills it.
     */
    static class VH extends RecyclerView.ViewHolder {
        final ImageView check;
        final SynconeCampoView[] cells;

        VH(View itemView, int columns) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
            cells = new SynconeCampoView[columns];
        }
    }

    private final LayoutInflater inflater;
    private final float colsWidthFactor;
    /**
     * Each holder gets columns.size() cells when it is created, and bindRow reads columns by cell
     * index, so the list must keep that size while holders exist.
     */
    protected final List<GridPreferences.Column> columns;
    private final int highlightColor;
    private boolean showCheckFieldsAsEditableCheckboxes = false;
    /**
     * Every holder is added when created, so unload also reaches holders that are not bound at the
     * moment.
     */
    private final Set<VH> createdVH = new HashSet<>();

    public GridAdapter(Context context, float colsWidthFactor, Owner owner, List<Map<String, SynconeCampo>> rows, List<GridPreferences.Column> columns) {
        super(owner, rows);
        this.inflater = LayoutInflater.from(context);
        this.colsWidthFactor = colsWidthFactor;
        this.columns = columns;
        this.highlightColor = ContextCompat.getColor(context, R.color.galleria_item_bg_highlight);
    }

    /**
     * Check fields then show a checkbox that a tap toggles in place (if the field is editable)
     * instead of opening the editor.
     */
    public void setShowCheckFieldsAsEditableCheckboxes(boolean showCheckFieldsAsEditableCheckboxes) {
        this.showCheckFieldsAsEditableCheckboxes = showCheckFieldsAsEditableCheckboxes;
        // Rebinds every row, so cells already on screen switch between checkbox and text.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.item_grid_row, parent, false);
        VH vh = new VH(row, columns.size());
        for (int i = 0; i < columns.size(); i++) {
            SynconeCampoView cell = new SynconeCampoView(parent.getContext());
            cell.inflate(SynconeCampoView.CampoViewHost.TEMPLATE_ROWS);
            cell.setListener(this);
            cell.setGridDividerVisibility(Gravity.RIGHT, true);
            // Cell width is the column width times colsWidthFactor, cut to an int: 120 × 1.5 gives
            // 180, and 99 × 1.01 = 99.99 gives 99.
            row.addView(cell, new LinearLayout.LayoutParams((int) (columns.get(i).width * colsWidthFactor), ViewGroup.LayoutParams.MATCH_PARENT));
            vh.cells[i] = cell;
        }
        // Kept for unload.
        createdVH.add(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VH vh = (VH) holder;
        boolean selected = owner.rowIsSelected(position);
        // Unselected rows get a null highlight.
        bindRow(vh, rows.get(position), selected ? highlightColor : null);
        vh.check.setImageResource(selected ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);
        // The position is read at tap time, since moves shift rows without rebinding them.
        vh.check.setOnClickListener(v -> owner.rowToggleSelection(vh.getBindingAdapterPosition()));
    }

    protected void bindRow(VH vh, Map<String, SynconeCampo> row, Integer highlight) {
        ViewUtils.setVisibility(vh.check, showSelectCheckboxes);
        for (int i = 0; i < vh.cells.length; i++) {
            SynconeCampoView cell = vh.cells[i];
            // Null when the row has no field for this column; isEditableCheckbox then returns
            // false.
            SynconeCampo campo = row.get(columns.get(i).fieldname);
            // Without the checkbox column the first cell draws the grid's left edge.
            cell.setGridDividerVisibility(Gravity.LEFT, i == 0 && !showSelectCheckboxes);
            cell.setListsTranslate(listsTranslate);
            cell.configureWithEntry(campo);
            cell.setHighlightBackground(highlight);
            boolean asCheckbox = isEditableCheckbox(campo);
            TextView text = cell.getTextLabel();
            // The text is cleared so only the checkbox shows; for other fields, resource id 0
            // removes any drawable left from an earlier bind.
            if (asCheckbox) text.setText("");
            // Any non-zero value counts as checked, for example 1 or -1; 0 shows the empty box.
            text.setCompoundDrawablesWithIntrinsicBounds(asCheckbox ? (SynconeCampo.objToLong(campo.getObj()) != 0 ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp) : 0, 0, 0, 0);
        }
    }

    private boolean isEditableCheckbox(SynconeCampo campo) {
        return showCheckFieldsAsEditableCheckboxes && campo != null && campo.getTipoCampo() == SynconeCampo.TIPO_CHECK;
    }

    @Override
    public void hasBeenSelected(SynconeCampoView observer) {
        SynconeCampo campo = observer.getCampo();
        if (isEditableCheckbox(campo)) {
            // Check fields without a positive edit permission ignore the tap, and the editor does
            // not open either.
            if (campo.getPermessiEditazione() > 0) {
                // Always set to 1 or 0: a stored 5 becomes 0, and 0 becomes 1.
                campo.setObj(SynconeCampo.objToLong(campo.getObj()) != 0 ? 0L : 1L);
                // The row's position is not known here, so every row is rebound.
                notifyDataSetChanged();
            }
        } else {
            // Any other field goes to the owner through the base class.
            super.hasBeenSelected(observer);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A recycled holder's cells get a null entry, as unload does for every holder.
        for (SynconeCampoView cell : ((VH) holder).cells) cell.configureWithEntry(null);
    }

    @Override
    public void unload() {
        // Covers every holder ever created, whether bound or not.
        for (VH vh : createdVH) {
            for (SynconeCampoView cell : vh.cells) cell.configureWithEntry(null);
        }
    }
}
