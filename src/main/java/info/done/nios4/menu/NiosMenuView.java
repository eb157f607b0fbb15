/*
 * Shows one level of NiosMenuItems at a time and slides between levels using two ListViews in
 * turn. A stack holds the root list and each opened sub-menu; the level at depth d is drawn in
 * list d % 2, so each navigation fills the list for the new top level and slides it in while the
 * other slides out. Taps run the item's listener, then open its sub-menu or ask the Listener to
 * dismiss; the back key pops a level or dismisses at the root.
 */
package info.done.nios4.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import info.done.nios4.R;
import info.done.nios4.utils.ui.AnimatorUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class NiosMenuView extends FrameLayout implements View.OnKeyListener {
  public interface Listener {
    void onNiosMenuDismiss();
    void onNiosMenuListResize();
    void onNiosMenuListChanged(int count);
  }

  @BindInt(R.integer.animation_slide_duration)
  int animationSlideDuration;

  @BindViews({R.id.list_a, R.id.list_b})
  ListView[] lists = null;

  @BindView(R.id.lists_wrapper)
  ViewGroup listsWrapper;

  private NiosMenuItemAdapter[] adapters;
  /**
   * Root list first, current level last; it stays non-empty once setMenuItems has run.
   */
  private Deque<List<NiosMenuItem>> items = new ArrayDeque<>();
  private Listener listener = null;

  public NiosMenuView(Context context) {
    super(context);
    init();
  }

  public NiosMenuView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public NiosMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public static NiosMenuView create(Context context) {
    return new NiosMenuView(context);
  }

  private void init() {
    // Inflate layout.
    inflate(getContext(), R.layout.view_nios_menu, this);
    ButterKnife.bind(this);

    // Set up lists.
    adapters = new NiosMenuItemAdapter[lists.length];
    for (int i=0; i<lists.length; i++) {
      adapters[i] = new NiosMenuItemAdapter(getContext());
      lists[i].setAdapter(adapters[i]);
      // Only the first list starts visible; the other appears during slides.
      lists[i].setVisibility((i == 0) ? View.VISIBLE : View.GONE);
    }
    for (int i=0; i<lists.length; i++) {
      lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          NiosMenuItem item = (NiosMenuItem) parent.getAdapter().getItem(position);

          // Perform click action.
          if (item.onClickListener != null) {
            // The click listener runs first, with the row position within the current level.
            item.onClickListener.onClick(position, item.tag);
          }

          // Navigate to the sub-menu or exit.
          if (item.subMenuGetter != null) {
            navigateForward(position);
          } else if (listener != null) {
            listener.onNiosMenuDismiss();
          }
        }
      });
    }

    // Handle backpresses.
    setFocusable(true);
    setFocusableInTouchMode(true);
    setOnKeyListener(this);
    requestFocus();
  }

  public void setMenuItems(List<NiosMenuItem> items) {
    this.items.clear();
    this.items.add(items);
    refreshList();
  }


  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public boolean isEmpty() {
    // Checks only the root level, not the level currently shown.
    return items.isEmpty() || items.getFirst().isEmpty();
  }

  public int getNavigationDepth() {
    return items.size() - 1;
  }

  public void navigateForward(int position) {
    // Position indexes the level on top of the stack, which is the list being shown.
    NiosMenuItem item = items.getLast().get(position);
    if (item.subMenuGetter != null) {
      items.add(item.subMenuGetter.getSubMenuItems());
      refreshList();
      slide(true);
    }
  }

  public void navigateBack() {
    // At the root level, back dismisses the menu instead of popping.
    if (items.size() > 1) {
      items.removeLast();
      refreshList();
      slide(false);
    } else if (listener != null) {
      listener.onNiosMenuDismiss();
    }
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Both down and up events are consumed, but only the up event navigates, so one press moves
      // one level.
      if (event.getAction() == KeyEvent.ACTION_UP) {
        navigateBack();
      }
      return true;
    }

    return false;
  }

  private void refreshList() {
    if (adapters != null && !items.isEmpty()) {
      // The top level goes into list depth % 2: depth 1 uses list 1, depth 2 reuses list 0.
      int i = getNavigationDepth() % adapters.length;

      adapters[i].setItems(items.getLast());

      if (lists != null) {
        // Scrolls to the top, since the reused list may keep the scroll position of an earlier
        // level.
        lists[i].setSelection(0);
      }

      if (listener != null) {
        listener.onNiosMenuListChanged(adapters[i].getCount());
      }
    }
  }

  private void slide(boolean left) {
    if (listsWrapper == null || lists == null) {
      return;
    }

    // Get the wrapper width.
    int screenWidth = listsWrapper.getWidth();
    // The outgoing list is at the previous depth: forward from 0 to 1 hides list 0 and shows list
    // 1; back from 1 to 0 gives (0+1) % 2 = 1 hidden and list 0 shown.
    final int hiddenIndex = (getNavigationDepth() + (left ? -1 : 1)) % lists.length;
    final int visibleIndex = getNavigationDepth() % lists.length;

    // Create the animations.
    ObjectAnimator anim1 = ObjectAnimator.ofFloat(lists[hiddenIndex], "translationX", 0,         (left ? (0-screenWidth) : screenWidth));
    ObjectAnimator anim2 = ObjectAnimator.ofFloat(lists[visibleIndex], "translationX", (left ? screenWidth : (0-screenWidth)), 0);

    // Run the animations.
    AnimatorSet set = new AnimatorSet();
    set.setDuration(animationSlideDuration);
    set.setInterpolator(new DecelerateInterpolator());
    set.playTogether(anim1, anim2);
    set.addListener(new AnimatorUtils.Listener() {
      @Override public void onAnimationStart(Animator animation) {
        // Both lists stay visible during the slide, and the host is asked to resize at start and
        // end since the content height can change.
        lists[hiddenIndex].setVisibility(View.VISIBLE);
        lists[visibleIndex].setVisibility(View.VISIBLE);

        if (listener != null) {
          listener.onNiosMenuListResize();
        }
      }

      @Override public void onAnimationEnd(Animator animation) {
        lists[hiddenIndex].setVisibility(View.GONE);

        if (listener != null) {
          listener.onNiosMenuListResize();
        }
      }
    });
    set.start();
  }
}
