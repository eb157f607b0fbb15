// Stand-in for sticky-headers-recyclerview's StickyRecyclerHeadersDecoration: a header above each group of rows, the top one stuck.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Header views are made once per header id and kept until invalidateHeaders. */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
  private final StickyRecyclerHeadersAdapter adapter;
  private final LongSparseArray<View> headers = new LongSparseArray<>();

  public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
    this.adapter = adapter;
  }

  public void invalidateHeaders() {
    headers.clear();
  }

  private boolean hasHeader(int position) {
    return position != RecyclerView.NO_POSITION && position < adapter.getItemCount() && adapter.getHeaderId(position) >= 0;
  }

  private boolean startsGroup(int position) {
    return hasHeader(position) && (position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position));
  }

  @SuppressWarnings("unchecked")
  private View header(RecyclerView parent, int position) {
    long id = adapter.getHeaderId(position);
    int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
    View view = headers.get(id);
    if (view == null) {
      RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
      adapter.onBindHeaderViewHolder(holder, position);
      view = holder.itemView;
      headers.put(id, view);
    } else if (view.getMeasuredWidth() == width) {
      return view;
    }
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    int heightSpec = lp != null && lp.height > 0
        ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY), heightSpec);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    return view;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    outRect.set(0, startsGroup(position) ? header(parent, position).getMeasuredHeight() : 0, 0, 0);
  }

  /**
   * Headers here are laid out only for a vertical list: each is measured to the list's inner
   * width, drawn at the left padding and placed above its row. The library also handles horizontal
   * and reversed layouts through its orientation provider.
   */
  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      int position = parent.getChildAdapterPosition(child);
      if (!(i == 0 ? hasHeader(position) : startsGroup(position))) continue;
      View header = header(parent, position);
      int top = child.getTop() - header.getMeasuredHeight();
      if (i == 0) {
        // The top group's header stays at the top until the next group's header pushes it up.
        top = Math.max(parent.getPaddingTop(), top);
        for (int j = 1; j < parent.getChildCount(); j++) {
          View next = parent.getChildAt(j);
          int nextPosition = parent.getChildAdapterPosition(next);
          if (startsGroup(nextPosition)) {
            top = Math.min(top, next.getTop() - header(parent, nextPosition).getMeasuredHeight() - header.getMeasuredHeight());
            break;
          }
        }
      }
      c.save();
      c.translate(parent.getPaddingLeft(), top);
      header.draw(c);
      c.restore();
    }
  }
}
