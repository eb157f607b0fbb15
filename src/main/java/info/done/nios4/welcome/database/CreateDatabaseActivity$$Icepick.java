/*
 * Saves and restores the six `@State` fields of CreateDatabaseActivity in a Bundle, so the chosen
 * template and the creation and sync flags survive activity recreation. `save` writes each field
 * under its own key, and `restore` reads the same keys back. Both go through the shared helper
 * `H`, which is built with this class's qualified name and the bundler map.
 */
package info.done.nios4.welcome.database;

import android.net.Uri;
import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CreateDatabaseActivity$$Icepick<T extends CreateDatabaseActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.welcome.database.CreateDatabaseActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a first start, so the fields keep their declared initial values.
    if (state == null) {
      return;
    }
    target.chosenTemplateWebURL = H.getString(state, "chosenTemplateWebURL");
    target.chosenTemplateWebURLName = H.getString(state, "chosenTemplateWebURLName");
    target.chosenTemplateFileURI = (Uri) H.getParcelable(state, "chosenTemplateFileURI");
    target.databaseCreating = H.getString(state, "databaseCreating");
    target.databaseHasBeenCreated = H.getBoolean(state, "databaseHasBeenCreated");
    target.databaseIsSyncing = H.getBoolean(state, "databaseIsSyncing");
    // The superclass restore runs after this class's own fields are set; in `save`, the superclass
    // writes first.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "chosenTemplateWebURL", target.chosenTemplateWebURL);
    H.putString(state, "chosenTemplateWebURLName", target.chosenTemplateWebURLName);
    H.putParcelable(state, "chosenTemplateFileURI", target.chosenTemplateFileURI);
    H.putString(state, "databaseCreating", target.databaseCreating);
    H.putBoolean(state, "databaseHasBeenCreated", target.databaseHasBeenCreated);
    H.putBoolean(state, "databaseIsSyncing", target.databaseIsSyncing);
  }
}
