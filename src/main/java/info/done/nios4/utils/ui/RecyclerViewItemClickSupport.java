/*
 * Adds item clicks to a RecyclerView. A single shared click listener is set on each child view as
 * it is attached, and it turns a click into that child's adapter position before passing it to the
 * registered item listener. addTo creates the helper and hooks the attach callback at once, and
 * the item listener can be set later.
 */
package info.done.nios4.utils.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item clicks for a RecyclerView: every attached item view gets a click listener that reports
 * its adapter position.
 */
public final class RecyclerViewItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * A single instance serves every item, and the position is looked up at click time, so items
     * that moved since binding still report their current place.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            // The click is dropped when no listener is set or when the view currently has no
            // adapter position.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private RecyclerViewItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // This replaces any click listener the adapter set on the item view itself.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public static RecyclerViewItemClickSupport addTo(RecyclerView recyclerView) {
        return new RecyclerViewItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
