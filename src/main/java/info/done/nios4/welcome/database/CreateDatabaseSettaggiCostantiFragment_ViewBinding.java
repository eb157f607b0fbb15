/*
 * Connects CreateDatabaseSettaggiCostantiFragment to its layout. The constructor stores the
 * required main_scroll view in the fragment and sends debounced clicks on the proceed view to
 * proceed(). unbind clears the field and the listener, and throws IllegalStateException on a
 * second call.
 */
package info.done.nios4.welcome.database;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseSettaggiCostantiFragment_ViewBinding implements Unbinder {
  private CreateDatabaseSettaggiCostantiFragment target;

  /**
   * view7f08023a keeps the proceed view so that unbind can detach its listener.
   */
  private View view7f08023a;

  public CreateDatabaseSettaggiCostantiFragment_ViewBinding(
      final CreateDatabaseSettaggiCostantiFragment target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if main_scroll is missing or is not a NestedScrollView.
    target.mainScroll = Utils.findRequiredViewAsType(source, R.id.main_scroll, "field 'mainScroll'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.proceed, "method 'proceed'");
    view7f08023a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
  }

  @Override
  public void unbind() {
    CreateDatabaseSettaggiCostantiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainScroll = null;

    view7f08023a.setOnClickListener(null);
    view7f08023a = null;
  }
}
