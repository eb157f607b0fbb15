package info.done.nios4.editing.grid;

import androidx.recyclerview.widget.RecyclerView;

import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;

import java.util.List;
import java.util.Map;

/**
 * Base of the grid row adapters (table and gallery): one item per row, taps on a cell and on the
 * selection checkbox are handed to the owner, which also tells which rows are selected.
 */
public abstract class GridBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SynconeCampoView.Listener {

    public interface Owner {
        void rowCampoHasBeenSelected(SynconeCampo campo);
        boolean rowIsSelected(int position);
        void rowToggleSelection(int position);
    }

    protected final Owner owner;
    protected final List<Map<String, SynconeCampo>> rows;
    protected boolean listsTranslate = false;
    protected boolean showSelectCheckboxes = true;

    /**
     * The rows list is kept, not copied: the owner adds, removes and moves rows in it and then
     * notifies the adapter.
     */
    public GridBaseAdapter(Owner owner, List<Map<String, SynconeCampo>> rows) {
        this.owner = owner;
        this.rows = rows;
    }

    public void setListsTranslate(boolean listsTranslate) {
        this.listsTranslate = listsTranslate;
        notifyDataSetChanged();
    }

    public void setShowSelectCheckboxes(boolean showSelectCheckboxes) {
        this.showSelectCheckboxes = showSelectCheckboxes;
        notifyDataSetChanged();
    }

    /**
     * Called before the adapter is dropped, so its views stop following the rows' fields.
     */
    public void unload() {
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    // SynconeCampoView.Listener
    @Override
    public boolean isSelectable(SynconeCampoView observer) {
        return observer.getCampo() != null;
    }

    @Override
    public void hasBeenSelected(SynconeCampoView observer) {
        owner.rowCampoHasBeenSelected(observer.getCampo());
    }
}
