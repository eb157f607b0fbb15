/*
 * Copies GridManager's editability switches, per-field overrides, move flag and serializable row
 * snapshots into an Android Bundle and back, using Icepick's Injector helper. save calls the
 * parent injector first and then writes each field under its own key. restore reads the same keys
 * and then calls the parent restore. GridManager fills the row snapshot fields itself just before
 * saving and rebuilds its rows from them just after restoring.
 */
package info.done.nios4.editing.grid;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class GridManager$$Icepick<T extends info.done.nios4.editing.grid.GridManager> extends Injector.Object<T> {
  /**
   * Private and never filled in this class, so the helper is given an empty bundler map.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  /**
   * Class-name prefix handed to the helper together with the bundler map; the keys below are read
   * and written through this helper.
   */
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.grid.GridManager$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle leaves every target field with its current value.
    if (state == null) {
      return;
    }
    target.tableIsEditable = H.getBoolean(state, "tableIsEditable");
    target.enabledRowsAdd = H.getBoolean(state, "enabledRowsAdd");
    target.enabledRowsRemove = H.getBoolean(state, "enabledRowsRemove");
    target.enabledRowsMove = H.getBoolean(state, "enabledRowsMove");
    // Each cast expects the runtime collection type that save wrote under the same key.
    target.enabledFieldsOverride = (HashMap) H.getSerializable(state, "enabledFieldsOverride");
    target.rowsMoved = H.getBoolean(state, "rowsMoved");
    target.instanceStateRows = (ArrayList<HashMap<String, Object>>) H.getSerializable(state, "instanceStateRows");
    target.instanceStateRowsOriginal = (ArrayList<HashMap<String, Object>>) H.getSerializable(state, "instanceStateRowsOriginal");
    target.instanceStateRowsAddedIndexes = (HashSet<Integer>) H.getSerializable(state, "instanceStateRowsAddedIndexes");
    target.instanceStateRowsDeleted = (HashSet<HashMap<String, Object>>) H.getSerializable(state, "instanceStateRowsDeleted");
    super.restore(target, state);
  }

  @Override public void save(T source, Bundle state) {
    super.save(source, state);
    H.putBoolean(state, "tableIsEditable", source.tableIsEditable);
    H.putBoolean(state, "enabledRowsAdd", source.enabledRowsAdd);
    H.putBoolean(state, "enabledRowsRemove", source.enabledRowsRemove);
    H.putBoolean(state, "enabledRowsMove", source.enabledRowsMove);
    H.putSerializable(state, "enabledFieldsOverride", source.enabledFieldsOverride);
    H.putBoolean(state, "rowsMoved", source.rowsMoved);
    H.putSerializable(state, "instanceStateRows", source.instanceStateRows);
    H.putSerializable(state, "instanceStateRowsOriginal", source.instanceStateRowsOriginal);
    H.putSerializable(state, "instanceStateRowsAddedIndexes", source.instanceStateRowsAddedIndexes);
    H.putSerializable(state, "instanceStateRowsDeleted", source.instanceStateRowsDeleted);
  }
}
