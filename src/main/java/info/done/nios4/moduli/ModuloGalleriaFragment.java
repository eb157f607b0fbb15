/*
 * Shows module records as a grid gallery, reusing the list-based module fragment it extends.
 * setupAdapter supplies a gallery adapter, and setupList turns the list into a screen-sized grid
 * with spacing. Tapping an item opens a cart popup when a cart exists and otherwise falls back to
 * the parent's handling. Of the mode buttons, only the list button stays visible.
 */
package info.done.nios4.moduli;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.moduli.cart.CartPopupActivity;
import info.done.nios4.moduli.common.DataListAdapter;
import info.done.nios4.moduli.common.DataListGalleriaAdapter;
import info.done.nios4.utils.ui.GridSpacingItemDecoration;
import info.done.nios4.utils.ui.ViewUtils;

public class ModuloGalleriaFragment extends ModuloAnagraficaFragment {

    @Override
    public DataListAdapter setupAdapter(LayoutInflater inflater) {
        // The adapter is told whether a cart is available; a null cartInfo counts as no cart.
        return new DataListGalleriaAdapter(inflater, moduloInfo, cartInfo != null && cartInfo.hasCart());
    }

    @Override
    public void setupList() {
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        list.setLayoutParams(params);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int itemWidthPixels = getResources().getDimensionPixelSize(R.dimen.galleria_item_width);
        // The column count is the screen width divided by the item width, rounded and never below
        // 2. For example, 1080 px with 300 px items gives 3.6, rounded to 4; 1080 px with 700 px
        // items gives 1.54, rounded to 2.
        final int spanCount = Math.max(2, Math.round(displayMetrics.widthPixels / (float)itemWidthPixels));
        list.setLayoutManager(new GridLayoutManager(requireContext(), spanCount));
        list.setIndexBarVisibility(false);
        // Refreshes the empty-list indicator on full data changes. Only onChanged is overridden,
        // so range notifications do not trigger it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateListEmptyVisibility();
            }
        });

        final int spaceDps = getResources().getDimensionPixelSize(R.dimen.galleria_item_spacing);
        // Uses the same spanCount as the layout manager, so the spacing matches the actual number
        // of columns.
        list.addItemDecoration(new GridSpacingItemDecoration(spanCount, spaceDps, true));
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View view) {
        // The cart path also needs moduloInfo, whose gguid is passed to the popup. Without it, the
        // tap goes to the parent's handling.
        if (cartInfo != null && cartInfo.hasCart() && moduloInfo != null) {
            CartPopupActivity.startActivity(
                    requireContext(),
                    tableName,
                    moduloInfo.getAsString("gguid"),
                    adapter.getItem(requireContext(), position),
                    true
            );
        }
        else {
            super.onItemClicked(recyclerView, position, view);
        }
    }

    @Override
    public void setModeButtonsVisibility() {
        ViewUtils.setVisibility(asListButton, true);
        ViewUtils.setVisibility(asCalendarButton, false);
        ViewUtils.setVisibility(asMapButton, false);
        ViewUtils.setVisibility(asGalleryButton, false);
    }
}
