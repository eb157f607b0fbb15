/*
 * Shows a popup list of users with checkboxes, where tapping a row adds or removes that user's id
 * in a '|'-joined id list. The popup keeps no selection of its own: every check reads the current
 * ids through the Listener, and every change is written back through onUtaValueChange before the
 * adapter redraws. show must be called before any resizing, because fixPosition relies on the
 * anchor, the direction flag and the height margin that show sets. The second constructor binds
 * the Listener to a SynconeCampo whose object holds the ids as text such as "3|7".
 */
package info.done.nios4.editing.dettaglio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeUsersProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class UtaEditorPopup extends PopupWindow implements AdapterView.OnItemClickListener {
    private Adapter adapter;
    private View contentView, anchor;
    /**
     * When true, fixPosition moves the popup up by its own height plus the anchor's height, so it
     * sits above the anchor rather than below it.
     */
    private boolean anchorToBottom;
    /**
     * 10dp converted to pixels in show and taken off the available height, so the popup stops
     * short of the screen edge; it is zero until show runs.
     */
    private int availableHeightMargin;
    private final List<SynconeUsersProvider.User> users;
    private Listener listener;

    public interface Listener {
        List<Integer> getCurrentUtaArray();

        void onUtaValueChange(List<Integer> utaArray, String utaString);
    }

    public UtaEditorPopup(Context context, List<SynconeUsersProvider.User> users, Listener listener) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_checkboxes_editor, null);
        setContentView(contentView);
        this.listener = listener;
        this.users = users;
        adapter = new Adapter();
        ListView list = (ListView) contentView.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setAdapter(adapter);
    }

    public UtaEditorPopup(Context context, List<SynconeUsersProvider.User> users, final SynconeCampo utaField) {
        this(context, users, new Listener() {
            @Override
            public List<Integer> getCurrentUtaArray() {
                List<Integer> utaArray = new ArrayList<>();
                // split drops empty tokens, and toInt gives 0 for text that is not a number, which
                // the check below then discards; for example "3||7|x" yields [3, 7].
                String[] st = StringUtils.split(utaField.getObj().toString(), '|');
                for (String s : st) {
                    int uta = NumberUtils.toInt(s);
                    if (uta > 0) utaArray.add(uta);
                }
                return utaArray;
            }

            @Override
            public void onUtaValueChange(List<Integer> utaArray, String utaString) {
                // Only the joined string is stored; the list argument is ignored here.
                utaField.setObj(utaString);
            }
        });
    }

    public void show(View anchor, boolean toBottom, float widthDp) {
        DisplayMetrics dm = anchor.getContext().getResources().getDisplayMetrics();
        // Width is given in dp and converted to pixels, e.g. 200dp on a screen with density 2.0
        // becomes 400 px.
        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, dm));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.anchor = anchor;
        this.anchorToBottom = toBottom;
        // The window is shown first, and then resized and repositioned through update in
        // fixPosition.
        showAsDropDown(anchor);
        availableHeightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        resizeMeasuringList();
    }

    /**
     * Ids of zero or below coming from the Listener are filtered out, so they never count as
     * selected and are dropped from the stored string on the next change.
     */
    private List<Integer> getUtaArray() {
        List<Integer> ar = new ArrayList<>();
        for (Integer i : listener.getCurrentUtaArray()) {
            if (i > 0) ar.add(i);
        }
        return ar;
    }

    /**
     * The list is rebuilt from the Listener on every call, including once for each row the adapter
     * binds.
     */
    public boolean isUtaSelected(SynconeUsersProvider.User user) {
        List<Integer> utaArray = getUtaArray();
        return utaArray.contains(user.id);
    }

    public void addUtaSelection(SynconeUsersProvider.User user) {
        List<Integer> utaArray = getUtaArray();
        // Non-positive ids and ids already present are ignored, so the callback fires only on a
        // real change; a new id is appended, e.g. [3, 7] plus 5 gives "3|7|5".
        if (user.id > 0 && !utaArray.contains(user.id)) {
            utaArray.add(user.id);
            listener.onUtaValueChange(utaArray, StringUtils.join(utaArray, '|'));
            adapter.notifyDataSetChanged();
        }
    }

    public void removeUtaSelection(SynconeUsersProvider.User user) {
        List<Integer> utaArray = getUtaArray();
        // removeAll drops every copy of the id and returns false when it was absent, in which case
        // neither the callback nor the redraw happens.
        if (utaArray.removeAll(Collections.singleton(user.id))) {
            listener.onUtaValueChange(utaArray, StringUtils.join(utaArray, '|'));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SynconeUsersProvider.User item = adapter.getItem(position);
        if (isUtaSelected(item)) {
            removeUtaSelection(item);
        } else {
            addUtaSelection(item);
        }
    }

    /**
     * Rows follow the order of the users list, and each item id is the user's id.
     */
    private class Adapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkboxes_editor_item, parent, false);
            }
            SynconeUsersProvider.User item = getItem(position);
            TextView label = (TextView) convertView.findViewById(R.id.label);
            label.setText(item.getLabel());
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            // The checkbox is recomputed from the Listener each time a row is bound, so recycled
            // rows never keep a stale state.
            icon.setImageResource(isUtaSelected(item) ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);
            return convertView;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public SynconeUsersProvider.User getItem(int i) {
            return users.get(i);
        }

        @Override
        public long getItemId(int i) {
            return users.get(i).id;
        }

    }


    /**
     * Sizes and places the popup now, then checks its position again after the next layout pass,
     * once screen coordinates are known.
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

    private void fixPosition() {
        // Width is fixed to the popup width, and height may grow only up to the space available at
        // the anchor minus the margin, so a long list is capped and scrolls inside the popup.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getMaxAvailableHeight(anchor) - availableHeightMargin, View.MeasureSpec.AT_MOST));
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        // For the upward case the y offset is minus the anchor height minus the content height,
        // e.g. a 48 px anchor and 300 px content give -348, which puts the popup's bottom at the
        // anchor's top.
        update(anchor, 0, anchorToBottom ? 0 - anchor.getHeight() - h : 0, w, h);
    }

    /**
     * Only for the upward case: if the popup's top still lies below the anchor's top after layout,
     * it is measured and placed again.
     */
    private void checkPosition() {
        if (anchorToBottom) {

            int[] ccoords = new int[2];
            int[] acoords = new int[2];

            contentView.getLocationOnScreen(ccoords);
            anchor.getLocationOnScreen(acoords);

            if (ccoords[1] > acoords[1]) {
                fixPosition();
            }
        }
    }
}
