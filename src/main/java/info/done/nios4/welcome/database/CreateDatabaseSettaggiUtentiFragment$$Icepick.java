/*
 * Copies the users wizard fragment's two @State fields into a Bundle and back, so they outlive the
 * fragment being recreated. Each value is stored under its field name through the helper H, which
 * holds this class's name and an empty bundler map. save writes the parent's state before these
 * fields, and restore reads these fields before handing on to the parent.
 */
package info.done.nios4.welcome.database;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateDatabaseSettaggiUtentiFragment$$Icepick<T extends CreateDatabaseSettaggiUtentiFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.welcome.database.CreateDatabaseSettaggiUtentiFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved bundle the fields keep their initial values: false and an empty list.
    if (state == null) {
      return;
    }
    target.syncSaveCallbackClose = H.getBoolean(state, "syncSaveCallbackClose");
    // The list read from the bundle replaces the field's current list object.
    target.syncSaveCallbackUsernames = (ArrayList) H.getSerializable(state, "syncSaveCallbackUsernames");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "syncSaveCallbackClose", target.syncSaveCallbackClose);
    H.putSerializable(state, "syncSaveCallbackUsernames", target.syncSaveCallbackUsernames);
  }
}
