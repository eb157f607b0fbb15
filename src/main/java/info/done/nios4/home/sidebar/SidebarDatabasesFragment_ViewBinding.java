/*
 * Binds SidebarDatabasesFragment's title, add button, add label and list, and routes add and back
 * clicks through debouncing listeners to addDatabase and back. unbind, allowed only once, nulls
 * the four fields and detaches both listeners so the views stop referring to the fragment.
 */
package info.done.nios4.home.sidebar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class SidebarDatabasesFragment_ViewBinding implements Unbinder {
  private SidebarDatabasesFragment target;

  private View viewAddDatabase;

  private View viewBack;

  public SidebarDatabasesFragment_ViewBinding(final SidebarDatabasesFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The add_database view serves both as the addDatabase field, whose visibility the fragment
    // sets, and as the click target for addDatabase().
    view = Utils.findRequiredView(source, R.id.add_database, "field 'addDatabase' and method 'addDatabase'");
    target.addDatabase = view;
    viewAddDatabase = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDatabase();
      }
    });
    target.addDatabaseLabel = Utils.findRequiredViewAsType(source, R.id.add_database_label, "field 'addDatabaseLabel'", TextView.class);
    target.databasesList = Utils.findRequiredViewAsType(source, R.id.databases_list, "field 'databasesList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    SidebarDatabasesFragment target = this.target;
    // A second call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.addDatabase = null;
    target.addDatabaseLabel = null;
    target.databasesList = null;

    viewAddDatabase.setOnClickListener(null);
    viewAddDatabase = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
