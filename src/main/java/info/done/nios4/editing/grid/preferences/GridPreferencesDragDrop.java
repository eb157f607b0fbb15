/*
 * Drives drag-to-reorder for a RecyclerView. Items move only up or down and swiping is off. Each
 * move is passed to a Listener as a pair of adapter positions, and the Listener decides whether to
 * accept it. While an item is dragged it is lifted to a configured elevation, and clearView drops
 * it back to zero when the gesture ends.
 */
package info.done.nios4.editing.grid.preferences;

import android.content.Context;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;

public class GridPreferencesDragDrop extends ItemTouchHelper.SimpleCallback
{
  private final float dragViewElevation;
  private final Listener listener;


  public GridPreferencesDragDrop(Context context, Listener listener)
  {
    // The second argument is the set of swipe directions; zero means no swipe direction is
    // accepted.
    super(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
        0);
    dragViewElevation = context.getResources().getDimension(R.dimen.grid_preferences_drag_elevation);
    this.listener = listener;
  }


  @Override
  public boolean isLongPressDragEnabled()
  {
    return super.isLongPressDragEnabled();
  }


  @Override
  public boolean isItemViewSwipeEnabled()
  {
    return false;
  }


  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
  {
    // A null holder or any state other than drag leaves the elevation untouched; clearView is what
    // resets it.
    if ((viewHolder != null) && (actionState == ItemTouchHelper.ACTION_STATE_DRAG))ViewCompat.setTranslationZ(viewHolder.itemView, dragViewElevation);
    super.onSelectedChanged(viewHolder, actionState);
  }


  @Override
  public int interpolateOutOfBoundsScroll(RecyclerView recyclerView,
                                          int viewSize, int viewSizeOutOfBounds,
                                          int totalSize, long msSinceStartScroll)
  {
    // Scroll speed depends only on how far the item is past the edge, whatever the elapsed time:
    // 50 px out gives 5 px per call.
    return (int) (viewSizeOutOfBounds * .1);
  }


  @Override
  public boolean onMove(RecyclerView recyclerView,
                        RecyclerView.ViewHolder viewHolder,
                        RecyclerView.ViewHolder target)
  {
    // The return value tells ItemTouchHelper whether the move happened; false means the move is
    // not treated as done.
    return listener.onFieldMove(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
  }


  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int i)
  {
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
  {
    super.clearView(recyclerView, viewHolder);
    // Runs after super so the default cleanup happens first; then the elevation set during the
    // drag is cleared.
    ViewCompat.setTranslationZ(viewHolder.itemView, 0);
  }

  public interface Listener
  {
    boolean onFieldMove(int fromPosition, int toPosition);
  }

}
