/*
 * Shows a module's records as a grid of cells whose size comes from the "SCELL" code in the
 * module's JSON "param". getItemsSize turns that code into a cell width plus either a fixed height
 * or an aspect ratio, read from resources. setupListColonne works out the column count from the
 * screen width, hands the cell size to the adapter, and keeps or replaces the grid layout manager
 * and spacing decoration. Both setupList and load call setupListColonne, so it is written to run
 * many times without piling up decorations.
 */
package info.done.nios4.moduli;

import android.content.ContentValues;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.moduli.common.DataListAdapter;
import info.done.nios4.moduli.common.DataListColonneAdapter;
import info.done.nios4.utils.ui.GridSpacingItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuloAnagraficaColonneFragment extends ModuloAnagraficaFragment {

    /**
     * Key read from the module's "param" JSON; any positive value makes isColonne true.
     */
    public static String PARAM_CELL = "SCELL";

    /**
     * A cell size holds either a fixed height or a width-to-height ratio; hasRatio is true only
     * when height is not positive and ratio is positive.
     */
    public static class ItemsSize {

        public final int width;
        public final int height;
        public final float ratio;

        public ItemsSize(int w, int h) {
            width = w;
            height = h;
            ratio = 0;
        }

        public ItemsSize(int w, float ratio) {
            width = w;
            height = 0;
            this.ratio = ratio;
        }

        public boolean hasRatio() {
            return height <= 0 && ratio > 0;
        }
    }

    private GridSpacingItemDecoration listSpacingDecoration = null;
    /**
     * Filled on the first setupListColonne call and reused by later calls.
     */
    private DisplayMetrics displayMetrics = null;

    @Override
    public DataListAdapter setupAdapter(LayoutInflater inflater) {
        return new DataListColonneAdapter(inflater, moduloInfo);
    }

    @Override
    public void setupList() {
        final ViewGroup.LayoutParams params = list.getLayoutParams();
        // Full width makes the list match the screen width that the column count is based on.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        list.setLayoutParams(params);

        setupListColonne();

        list.setIndexBarVisibility(false);

        // Re-checks the empty-list view whenever the adapter reports a full data change.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateListEmptyVisibility();
            }
        });
    }

    public void setupListColonne() {

        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        final ItemsSize itemsSize = getItemsSize(getResources(), moduloInfo);

        // Example: a 1080 px screen with 320 px cells gives 3.375, floored to 3 columns; a cell
        // wider than the screen floors to 0, so max raises it to 1.
        final int columnsNum = Math.max(1, (int) Math.floor(
                displayMetrics.widthPixels / (float) itemsSize.width
        ));

        if (adapter instanceof DataListColonneAdapter) {
            if (itemsSize.hasRatio()) {
                ((DataListColonneAdapter) adapter).setItemsSize(itemsSize);
            } else {
                // Fixed heights are capped at 80% of the screen width, so on a 1080 px screen a
                // 1000 px height becomes 864.
                final int height = (int) Math.min(
                        displayMetrics.widthPixels * 0.8f,
                        itemsSize.height
                );
                ((DataListColonneAdapter) adapter).setItemsSize(new ItemsSize(itemsSize.width, height));
            }
        }

        final RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        // The existing manager is kept when it already has the right span count, so the list is
        // not reset needlessly.
        final boolean isGridLayout = layoutManager instanceof GridLayoutManager && ((GridLayoutManager) layoutManager).getSpanCount() == columnsNum;

        if (!isGridLayout) {
            list.setLayoutManager(new GridLayoutManager(requireContext(), columnsNum));
        }

        final int spacing = getResources().getDimensionPixelSize(R.dimen.data_colonne_item_spacing);

        // Removing the previous decoration first stops spacing from stacking up on each call.
        if (listSpacingDecoration != null) {
            list.removeItemDecoration(listSpacingDecoration);
        }
        listSpacingDecoration = new GridSpacingItemDecoration(
                columnsNum, spacing, true
        );
        list.addItemDecoration(listSpacingDecoration);
    }

    @Override
    public void load() {
        super.load();

        // The grid is rebuilt only once module info is available after loading.
        if (moduloInfo != null) {
            setupListColonne();
        }
    }

    public static boolean isColonne(ContentValues modInfo) {
        if (modInfo == null) return false;
        try {
            // Malformed JSON ends in the catch and returns false.
            JSONObject param = new JSONObject(modInfo.getAsString("param"));

            // A missing key gives 0, meaning the plain list layout.
            int scell = param.optInt(ModuloAnagraficaColonneFragment.PARAM_CELL, 0);

            return scell > 0;
        } catch (JSONException ignored) {
        }
        return false;
    }

    public static ItemsSize getItemsSize(Resources res, ContentValues modInfo) {
        if (modInfo != null) {
            try {
                JSONObject param = new JSONObject(modInfo.getAsString("param"));

                int scell = param.optInt(ModuloAnagraficaColonneFragment.PARAM_CELL, 0);

                // Codes 2 to 4 give fixed medium, large and extra-large sizes; 5 and 6 give a
                // width with a ratio from a fraction resource, where base 1 returns the raw
                // fraction.
                if (scell == 2) {
                    return new ItemsSize(
                            res.getDimensionPixelSize(R.dimen.data_colonne_item_size_m_width),
                            res.getDimensionPixelSize(R.dimen.data_colonne_item_size_m_height)
                    );
                } else if (scell == 3) {
                    return new ItemsSize(
                            res.getDimensionPixelSize(R.dimen.data_colonne_item_size_l_width),
                            res.getDimensionPixelSize(R.dimen.data_colonne_item_size_l_height)
                    );
                } else if (scell == 4) {
                    return new ItemsSize(
                            res.getDimensionPixelSize(R.dimen.data_colonne_item_size_xl_width),
                            res.getDimensionPixelSize(R.dimen.data_colonne_item_size_xl_height)
                    );
                } else if (scell == 5) {
                    return new ItemsSize(
                            res.getDimensionPixelSize(R.dimen.data_colonne_item_size_square_width),
                            res.getFraction(R.fraction.data_colonne_item_size_square_ratio, 1, 1)
                    );
                } else if (scell == 6) {
                    return new ItemsSize(
                            res.getDimensionPixelSize(R.dimen.data_colonne_item_size_rect_width),
                            res.getFraction(R.fraction.data_colonne_item_size_rect_ratio, 1, 1)
                    );
                }
                // any other value falls back to the small size
            } catch (JSONException ignored) {
            }
        }
        // The small size is the fallback for null info, malformed JSON, and any code not matched
        // above.
        return new ItemsSize(
                res.getDimensionPixelSize(R.dimen.data_colonne_item_size_s_width),
                res.getDimensionPixelSize(R.dimen.data_colonne_item_size_s_height)
        );

    }
}
