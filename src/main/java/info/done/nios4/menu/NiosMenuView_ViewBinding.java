/*
 * Butter Knife binder for NiosMenuView. The constructor fills the lists wrapper and a two-element
 * array of list views, with list_a first and list_b second, and reads the slide animation duration
 * from resources. unbind nulls the view fields and may run only once; the duration stays set.
 */
package info.done.nios4.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

/**
 * Sets the menu view's fields from its inflated layout; list_a comes first in lists.
 */
public class NiosMenuView_ViewBinding implements Unbinder {
  private NiosMenuView target;

  public NiosMenuView_ViewBinding(NiosMenuView target, View source) {
    this.target = target;

    target.listsWrapper = Utils.findRequiredViewAsType(source, R.id.lists_wrapper, "field 'listsWrapper'", ViewGroup.class);
    // Both lookups are required and throw when a view is missing, so the filtered array always
    // holds two lists here.
    target.lists = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.list_a, "field 'lists'", ListView.class),
        Utils.findRequiredViewAsType(source, R.id.list_b, "field 'lists'", ListView.class));
    // An integer resource read once at bind time; unbind leaves it untouched.
    target.animationSlideDuration = source.getContext().getResources().getInteger(R.integer.animation_slide_duration);
  }

  @Override
  public void unbind() {
    NiosMenuView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listsWrapper = null;
    target.lists = null;
  }
}
