/*
 * Connects ScriptDataFormActivity to its layout. It fills the title and list fields and routes
 * debounced clicks on the confirm and close views to the matching methods. unbind clears those
 * fields and listeners and throws if it is called a second time.
 */
package info.done.nios4.script;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class ScriptDataFormActivity_ViewBinding implements Unbinder {
  private ScriptDataFormActivity target;

  private View confirmView;

  private View closeView;

  public ScriptDataFormActivity_ViewBinding(ScriptDataFormActivity target) {
    // The single-argument form binds against the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ScriptDataFormActivity_ViewBinding(final ScriptDataFormActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.confirm, "method 'confirm'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ScriptDataFormActivity target = this.target;
    // A null target means unbind has already run for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.list = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
