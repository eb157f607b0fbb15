/*
 * Shows one row per field in GridPreferences' sorted order, visible or hidden. Each row has a
 * checkbox, a translated label, the resolved width, a resize button and a drag handle. Row data is
 * read from GridPreferences on every bind and count, so a notify call after a change is enough to
 * refresh. Checkbox and resize taps go to the Listener, which changes the preferences. A touch
 * down on the handle starts a drag through the ItemTouchHelper set by setDragDropHelper.
 */
package info.done.nios4.editing.grid.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import info.done.nios4.R;
import info.done.syncone.SynconeTranslations;

import java.util.List;

public class GridPreferencesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row holder whose view fields are filled by ButterKnife.bind in the constructor.
     */
    static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.check)
        ImageView check;
        @BindView(R.id.etichetta)
        TextView etichetta;
        @BindView(R.id.resize)
        View resize;
        @BindView(R.id.width)
        TextView width;
        @BindView(R.id.handle)
        View handle;

        public VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Receives row actions with the row's current adapter position, so the receiver can refresh
     * that row.
     */
    public interface Listener {
        void onFieldVisibility(ContentValues field, String fieldname, boolean visibile, int position);
        void onFieldResize(ContentValues field, String fieldname, int initialWidth, int position);
    }


    private final LayoutInflater inflater;
    private final GridPreferences preferences;
    /**
     * Null until setDragDropHelper is called; before that, handle touches start no drag.
     */
    private ItemTouchHelper dragDropHelper;
    private Listener listener;

    public GridPreferencesAdapter(Context context, GridPreferences preferences, Listener listener) {
        inflater= LayoutInflater.from(context);
        this.preferences= preferences;
        this.listener= listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(inflater.inflate(R.layout.item_grid_preferences, parent, false));
    }

    public void setDragDropHelper(ItemTouchHelper dragDropHelper) {
        this.dragDropHelper= dragDropHelper;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Context context = inflater.getContext();
        VH itemNh= (VH)holder;
        // Rebuilds and re-sorts the field list on every bind, so the row shows the order after the
        // last move.
        List<ContentValues> fields= preferences.getDisplayableFields();
        ContentValues field = fields.get(position);
        String fieldname= field.getAsString("fieldname");
        boolean vs= preferences.isFieldVisible(fieldname);
        final int width = preferences.getColumnWidth(fieldname);
        itemNh.check.setImageResource(vs ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);
        itemNh.etichetta.setText(SynconeTranslations.get().map(context, GridPreferencesUtils.getFieldColumnLabel(field)));
        itemNh.width.setText(String.valueOf(width));

        // Passes the opposite of the state read at bind time as the requested new state. The
        // position is read at click time, so it is correct even after the row has moved.
        itemNh.check.setOnClickListener(view -> listener.onFieldVisibility(field, fieldname, !vs, itemNh.getBindingAdapterPosition()));
        // The width captured at bind time becomes the dialog's starting value.
        itemNh.resize.setOnClickListener(view -> listener.onFieldResize(field, fieldname, width, itemNh.getBindingAdapterPosition()));
        itemNh.handle.setOnTouchListener((View v, MotionEvent event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragDropHelper != null) {
                // Starts the drag as soon as the finger goes down on the handle, without waiting
                // for a long press.
                dragDropHelper.startDrag(itemNh);
            }
            // Returns false so the touch is not consumed here and other handling still sees it.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        // Counts every entry, not only visible ones, matching the list used in onBindViewHolder.
        List<ContentValues> fields= preferences.getDisplayableFields();
        return fields.size();
    }

}
