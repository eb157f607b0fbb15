/*
 * Shows a drop-down list of named categories with checkboxes next to an anchor view, and keeps the
 * chosen ones as a bit mask. Each category row carries a bitwiseindex. Tapping a row goes through
 * onItemClick, which adds or removes that row's bits in value. Every change refreshes the adapter
 * and reports the new mask and its joined label to the Listener. The constructor filters the
 * categories, wires the list, sizes and shows the window, and then repositions it. A posted check
 * moves the window again once it has been laid out on screen.
 */
package info.done.nios4.editing.dettaglio;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.settaggi.UtentiEditorFragment;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CategoriesEditorPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private View contentView;
    /**
     * Holds only the categories whose categoryname is not blank, in input order; the adapter
     * indexes this list directly.
     */
    private final List<ContentValues> categories = new ArrayList<>();
    /**
     * Bit mask of the selected categories. A value of 0 means the category with index 0 is the
     * selected one.
     */
    private long value;
    private Adapter adapter;
    private Listener listener;
    private View anchor;
    private boolean anchorToBottom;
    /**
     * Gap of 10dp, converted to pixels, that is subtracted from the height available below the
     * anchor when measuring.
     */
    private int availableHeightMargin;

    private long getBitwiseIndex(ContentValues cv) {
        return SynconeCampo.objToLong(cv.getAsLong("bitwiseindex"));
    }

    /**
     * A category with index 0 counts as selected only when no bit is set. Any other category is
     * selected when its bits overlap value: index 4 with value 6 (binary 110) is selected, but
     * with value 3 (binary 011) it is not.
     */
    public boolean isCategorySelected(ContentValues cont) {
        long bitwiseIndex = getBitwiseIndex(cont);
        return (bitwiseIndex == 0 && value == 0) || (bitwiseIndex & value) != 0;
    }

    /**
     * Picking the index-0 category clears every bit, so it acts as an exclusive choice. Any other
     * index is ORed in: value 2 plus index 4 gives 6. Adding a category that is already selected
     * sends no notification.
     */
    public void addCategorySelection(ContentValues cont) {
        long bitwiseIndex = getBitwiseIndex(cont);
        if (bitwiseIndex == 0) {
            value = 0;
            notifyChange();
        } else if (!isCategorySelected(cont)) {
            value |= bitwiseIndex;
            notifyChange();
        }
    }

    /**
     * Clears only this category's bits: value 6 minus index 4 gives 2. Index 0 is ignored here, so
     * that choice is left only by adding another category.
     */
    public void removeCategorySelection(ContentValues cont) {
        long bitwiseIndex = getBitwiseIndex(cont);
        if (bitwiseIndex != 0) {
            value &= ~bitwiseIndex;
            notifyChange();
        }
    }

    /**
     * Redraws the checkbox icons and gives the listener the new mask along with a label built from
     * the filtered list.
     */
    public void notifyChange() {
        adapter.notifyDataSetChanged();
        listener.onValueChanged(value, getCategoriesLabel(categories, value));
    }

    /**
     * Static so that callers outside the popup can build the same label. The choice list comes
     * from UtentiEditorFragment and is joined for the bits set in value.
     */
    public static String getCategoriesLabel(List<ContentValues> categories, Long value) {
        long l = SynconeCampo.objToLong(value);
        return SynconeCampoView.joinCheckedChoices(UtentiEditorFragment.getCategorieChoices(categories), l);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped row: a selected row loses its bits, and an unselected row is added.
        final ContentValues item = adapter.getItem(position);
        if (isCategorySelected(item)) {
            removeCategorySelection(item);
        } else {
            addCategorySelection(item);
        }
    }

    public interface Listener {
        void onValueChanged(long value, String label);
    }

    /**
     * The width is given in dp. The popup is already shown when the constructor returns.
     */
    public CategoriesEditorPopup(Context context, long value, List<ContentValues> categories, final View anchor, float width, boolean anchorToBottom, Listener listener) {
        super(context);

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_checkboxes_editor, null);
        setContentView(contentView);

        this.listener = listener;
        this.value = value;

        // Rows with a blank name never reach the list, so positions and labels count only the
        // named categories.
        for (ContentValues cv : categories) {
            if (StringUtils.isNotBlank(cv.getAsString("categoryname"))) {
                this.categories.add(cv);
            }
        }

        this.adapter = new Adapter();
        ListView listViewItems = contentView.findViewById(R.id.list);
        listViewItems.setOnItemClickListener(this);
        listViewItems.setAdapter(adapter);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Converts the dp width to pixels; for example, 200dp at a density of 2.0 gives 400px.
        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        this.anchor = anchor;
        this.anchorToBottom = anchorToBottom;


        // The window is shown first at the default drop-down spot, and fixPosition later moves and
        // resizes it. The margin must be set before resizeMeasuringList reads it.
        showAsDropDown(anchor);

        availableHeightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);

        resizeMeasuringList();
    }


    /**
     * Serves the filtered categories to the ListView. Each item id is the category's bitwiseindex.
     */
    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public ContentValues getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getBitwiseIndex(categories.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkboxes_editor_item, parent, false);
            }
            final ContentValues item = getItem(position);

            ((TextView) view.findViewById(R.id.label)).setText(getCategoriesLabel(categories, getBitwiseIndex(item)));
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(isCategorySelected(item) ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);

            return view;
        }
    }


    /**
     * Places the popup at once, then checks again after the next layout pass, because the
     * on-screen location is only known after the window is laid out.
     */
    private void resizeMeasuringList() {
        fixPosition();
        contentView.post(new Runnable() {
            @Override
            public void run() {
                checkPosition();
            }
        });
    }

    /**
     * Measures the content at the exact popup width, and at most the height available below the
     * anchor minus the margin, so long lists are capped. With anchorToBottom, the y offset is
     * minus (anchor height + content height), which puts the popup above the anchor: for an anchor
     * of 48px and content of 300px that gives -348, so the popup's bottom meets the anchor's top.
     */
    private void fixPosition() {
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMaxAvailableHeight(anchor) - availableHeightMargin, View.MeasureSpec.AT_MOST));
        int calculatedWidth = contentView.getMeasuredWidth();
        int calculatedHeight = contentView.getMeasuredHeight();

        update(anchor,
                0,
                anchorToBottom ? 0 - anchor.getHeight() - calculatedHeight : 0,
                calculatedWidth,
                calculatedHeight);
    }

    /**
     * Acts only for anchorToBottom. If the content's top lies below the anchor's top, the
     * measurement and placement run again.
     */
    private void checkPosition() {
        if (anchorToBottom) {
            int[] thisTopLeft = new int[2];
            int[] anchorTopLeft = new int[2];
            contentView.getLocationOnScreen(thisTopLeft);
            anchor.getLocationOnScreen(anchorTopLeft);
            // La "y" dei contenuti non deve superare quella dell'anchor
            if (thisTopLeft[1] > anchorTopLeft[1]) {
                fixPosition();
            }
        }
    }
}
