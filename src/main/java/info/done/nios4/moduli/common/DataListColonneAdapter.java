/*
 * Grid variant of DataListAdapter in which each cell's wrapper gets either a fixed height or a
 * width-to-height ratio from an ItemsSize, starting from the small size dimensions. The base
 * binding runs first, and this class then adjusts the cell layout and the visibility of its texts.
 */
package info.done.nios4.moduli.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import info.done.nios4.R;
import info.done.nios4.moduli.ModuloAnagraficaColonneFragment;

public class DataListColonneAdapter extends DataListAdapter {
    private ModuloAnagraficaColonneFragment.ItemsSize itemsSize;

    public DataListColonneAdapter(LayoutInflater inflater, ContentValues modulo) {
        super(inflater, modulo);
        Resources res = inflater.getContext().getResources();
        this.itemsSize = new ModuloAnagraficaColonneFragment.ItemsSize(
            res.getDimensionPixelSize(R.dimen.data_colonne_item_size_s_width),
            res.getDimensionPixelSize(R.dimen.data_colonne_item_size_s_height)
        );
    }

    /**
     * Rebinds every item, so cells already on screen take the new size at once.
     */
    public void setItemsSize(ModuloAnagraficaColonneFragment.ItemsSize itemsSize) {
        this.itemsSize = itemsSize;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(this.inflater.inflate(R.layout.item_data_colonne, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, DataListItem item) {
        super.onBindViewHolder(viewholder, item);
        
        VH vh = (VH)viewholder;

        PercentFrameLayout.LayoutParams lp = (PercentFrameLayout.LayoutParams)vh.itemWrapper.getLayoutParams();
        // With a ratio, the height is set to 0 and PercentFrameLayout derives it from the width
        // through aspectRatio. Without one, the fixed height is used and the ratio is reset to 0,
        // so a value left from an earlier bind of a recycled holder does not apply.
        if (this.itemsSize.hasRatio()) {
            lp.height = 0;
            lp.getPercentLayoutInfo().aspectRatio = this.itemsSize.ratio;
        }
        else {
            lp.height = this.itemsSize.height;
            lp.getPercentLayoutInfo().aspectRatio = 0;
        }
        vh.itemWrapper.setLayoutParams(lp);
        
        // Texts hidden by the base binding become INVISIBLE instead of GONE, keeping their space
        // so cells in the grid line up.
        vh.title.setVisibility(vh.title.getVisibility() == View.GONE ? View.INVISIBLE : View.VISIBLE);
        vh.subtitle.setVisibility(vh.subtitle.getVisibility() == View.GONE ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public DataListItem getItem(Context context, int position) {
        DataListItem item = super.getItem(context, position);
        // Turns off thumbnail use for the item's image in every grid cell.
        item.setImmagineUseThumb(false);
        return item;
    }

    @Override
    public boolean hasSections() {
        return false;
    }

    static class VH extends DataListAdapter.VH {
        @BindView(R.id.item_wrapper) View itemWrapper;

        public VH(View itemView) {
            super(itemView);
        }
    }
}
