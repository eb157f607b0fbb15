/*
 * Connects the base editor fragment's view fields to the views in its layout. Taps on the
 * previous, next, clear, OK and cancel buttons are sent to the matching fragment methods. The
 * constructor looks up each required view, failing if an id is missing, and keeps its own
 * references to the clickable views. unbind clears the fragment's fields and the listeners, and
 * may run only once.
 */
package info.done.nios4.editing.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

@SuppressWarnings({"unchecked", "PointlessBooleanExpression"})
public class CampoEditorFragment_ViewBinding implements Unbinder {
  // Null after unbind, so a second unbind throws.
  private CampoEditorFragment target;

  // Own references to the clickable views, kept so unbind can remove their listeners after the
  // fragment fields are cleared.
  private View viewPrevious;

  private View viewNext;

  private View viewActionClear;

  private View viewActionOk;

  private View viewActionCancel;

  @UiThread
  public CampoEditorFragment_ViewBinding(final CampoEditorFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing. The text names the field and method for that
    // error.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.previous, "field 'previousButton' and method 'confirmAndPrevious'");
    target.previousButton = view;
    viewPrevious = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled on the
    // main thread. For example, a double tap confirms only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmAndPrevious();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'confirmAndNext'");
    target.nextButton = view;
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmAndNext();
      }
    });
    target.campoEditorView = Utils.findRequiredViewAsType(source, R.id.editor_view, "field 'campoEditorView'", ViewGroup.class);
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    view = Utils.findRequiredView(source, R.id.action_clear, "field 'buttonClear' and method 'clearAndClose'");
    target.buttonClear = view;
    viewActionClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearAndClose();
      }
    });
    // OK and cancel have no field in the fragment, only a click handler.
    view = Utils.findRequiredView(source, R.id.action_ok, "method 'confirmAndClose'");
    viewActionOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmAndClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_cancel, "method 'close'");
    viewActionCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CampoEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call reaches the exception above.
    this.target = null;

    target.title = null;
    target.previousButton = null;
    target.nextButton = null;
    target.campoEditorView = null;
    target.toolbar = null;
    target.buttonClear = null;

    viewPrevious.setOnClickListener(null);
    viewPrevious = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewActionClear.setOnClickListener(null);
    viewActionClear = null;
    viewActionOk.setOnClickListener(null);
    viewActionOk = null;
    viewActionCancel.setOnClickListener(null);
    viewActionCancel = null;
  }
}
