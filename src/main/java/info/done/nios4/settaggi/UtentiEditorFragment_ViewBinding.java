/*
 * Connects the users editor fragment to its layout: required views are stored into the fragment's
 * fields, and three toolbar or row views get click handlers that call rowsRemove(),
 * resendInvitation() and rowAdd(). The listeners are DebouncingOnClickListener instances, so rapid
 * repeated taps do not fire a handler twice. The views with listeners are kept here so unbind()
 * can detach them, and unbind() also clears every field it set.
 */
package info.done.nios4.settaggi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;
import info.done.nios4.utils.ui.CompatHorizontalScrollView;

public class UtentiEditorFragment_ViewBinding implements Unbinder {
  private UtentiEditorFragment target;

  private View viewRowsRemove;

  private View viewResendInvitation;

  private View viewRowsAdd;

  public UtentiEditorFragment_ViewBinding(final UtentiEditorFragment target, View source) {
    this.target = target;

    View view;
    // The lookup fails with an exception naming the field when the id is absent or the view has a
    // different type, so the layout must contain every id used here.
    target.rowsHorizontalScroll = Utils.findRequiredViewAsType(source, R.id.rows_horizontal_scroll, "field 'rowsHorizontalScroll'", CompatHorizontalScrollView.class);
    target.rowsContent = Utils.findRequiredViewAsType(source, R.id.rows_content, "field 'rowsContent'", ViewGroup.class);
    target.rowsHeaderAndToolbar = Utils.findRequiredViewAsType(source, R.id.rows_header_and_toolbar, "field 'rowsHeaderAndToolbar'", ViewGroup.class);
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // rows_remove serves both as a field and as a click target, so the same view is stored twice.
    view = Utils.findRequiredView(source, R.id.rows_remove, "field 'toolbarRowsRemove' and method 'rowsRemove'");
    target.toolbarRowsRemove = view;
    viewRowsRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rowsRemove();
      }
    });
    view = Utils.findRequiredView(source, R.id.resend_invitation, "field 'toolbarResendInvitiation' and method 'resendInvitation'");
    target.toolbarResendInvitiation = view;
    viewResendInvitation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resendInvitation();
      }
    });
    target.rowsHeader = Utils.findRequiredViewAsType(source, R.id.rows_header, "field 'rowsHeader'", LinearLayout.class);
    target.rowsList = Utils.findRequiredViewAsType(source, R.id.rows, "field 'rowsList'", RecyclerView.class);
    // rows_add only triggers rowAdd(), so it is kept here alone and not on the fragment.
    view = Utils.findRequiredView(source, R.id.rows_add, "method 'rowAdd'");
    viewRowsAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rowAdd();
      }
    });
  }

  @Override
  public void unbind() {
    UtentiEditorFragment target = this.target;
    // The target is nulled before cleanup, so a second unbind() throws instead of clearing views
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowsHorizontalScroll = null;
    target.rowsContent = null;
    target.rowsHeaderAndToolbar = null;
    target.toolbar = null;
    target.toolbarRowsRemove = null;
    target.toolbarResendInvitiation = null;
    target.rowsHeader = null;
    target.rowsList = null;

    // Removing the three listeners releases the handlers' hold on the fragment before the view
    // references are dropped.
    viewRowsRemove.setOnClickListener(null);
    viewRowsRemove = null;
    viewResendInvitation.setOnClickListener(null);
    viewResendInvitation = null;
    viewRowsAdd.setOnClickListener(null);
    viewRowsAdd = null;
  }
}
