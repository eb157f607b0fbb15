/*
 * Connects CreateDatabaseSettaggiContatoriFragment to its layout. The constructor stores the
 * required main_scroll view in the fragment and sends clicks on the proceed view to proceed()
 * through a DebouncingOnClickListener. unbind clears the field and the listener, and throws
 * IllegalStateException if it is called a second time.
 */
package info.done.nios4.welcome.database;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseSettaggiContatoriFragment_ViewBinding implements Unbinder {
  private CreateDatabaseSettaggiContatoriFragment target;

  /**
   * view7f08023a keeps the proceed view so that unbind can remove its listener.
   */
  private View view7f08023a;

  public CreateDatabaseSettaggiContatoriFragment_ViewBinding(
      final CreateDatabaseSettaggiContatoriFragment target, View source) {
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
    CreateDatabaseSettaggiContatoriFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainScroll = null;

    view7f08023a.setOnClickListener(null);
    view7f08023a = null;
  }
}
