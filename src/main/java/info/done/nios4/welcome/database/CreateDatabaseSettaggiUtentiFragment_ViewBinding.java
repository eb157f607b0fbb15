/*
 * Connects the users wizard layout to its fragment. It looks up the scroll view, the new-users
 * list, the existing-users list and its wrapper, and the add button by id. It checks their types
 * and stores them in the fragment's fields. The add and save views get debounced click listeners
 * that call addUser and save. unbind clears those fields and listeners and throws if it is called
 * a second time.
 */
package info.done.nios4.welcome.database;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseSettaggiUtentiFragment_ViewBinding implements Unbinder {
  private CreateDatabaseSettaggiUtentiFragment target;

  private View viewAddUser;

  private View viewSave;

  public CreateDatabaseSettaggiUtentiFragment_ViewBinding(final CreateDatabaseSettaggiUtentiFragment target,
      View source) {
    this.target = target;

    View view;
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", LinearLayout.class);
    target.listEsistenti = Utils.findRequiredViewAsType(source, R.id.list_esistenti, "field 'listEsistenti'", LinearLayout.class);
    target.listEsistentiWrapper = Utils.findRequiredView(source, R.id.list_esistenti_wrapper, "field 'listEsistentiWrapper'");
    // The add button is both stored in the fragment and wired to addUser; the save view is only
    // wired.
    view = Utils.findRequiredView(source, R.id.add_user, "field 'addUserButton' and method 'addUser'");
    target.addUserButton = view;
    viewAddUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'save'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    CreateDatabaseSettaggiUtentiFragment target = this.target;
    // target is nulled on the first call, which is how a second call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scroll = null;
    target.list = null;
    target.listEsistenti = null;
    target.listEsistentiWrapper = null;
    target.addUserButton = null;

    viewAddUser.setOnClickListener(null);
    viewAddUser = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
