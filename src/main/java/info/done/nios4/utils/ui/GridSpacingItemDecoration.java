/*
 * RecyclerView decoration that spaces grid items evenly. It splits the spacing into left and right
 * offsets that depend on each item's column index.
 */
package info.done.nios4.utils.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public int getSpanWidth() {
        // Integer division: spacing 30 over 3 columns gives 10, and any remainder is dropped.
        return spacing / spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // With spacing 30 and 3 columns, columns 0, 1, 2 get left 30/20/10 and right 10/20/30,
            // so outer edges get 30 and each inner gap is 10+20=30.
            outRect.left = spacing - column * getSpanWidth();
            outRect.right = (column + 1) * getSpanWidth();

            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges the same example gives left 0/10/20 and right 20/10/0; only rows after
            // the first get top spacing.
            outRect.left = column * getSpanWidth();
            outRect.right = spacing - (column + 1) * getSpanWidth();
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
