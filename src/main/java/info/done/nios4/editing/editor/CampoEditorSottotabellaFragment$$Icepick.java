/*
 * Saves and restores the subtable editor's sub flag and its two picked records in a Bundle, under
 * keys built by a helper from the given class-name prefix. save writes the parent's state before
 * these fields. restore returns at once on a null Bundle; otherwise it reads these fields and then
 * lets the parent restore.
 */
package info.done.nios4.editing.editor;

import android.content.ContentValues;
import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CampoEditorSottotabellaFragment$$Icepick<T extends CampoEditorSottotabellaFragment> extends Injector.Object<T> {
  /**
   * Empty map handed to the helper: none of these fields registers its own bundler.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.editor.CampoEditorSottotabellaFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.sub = H.getBoolean(state, "sub");
    target.selectedRecord = (ContentValues) H.getParcelable(state, "selectedRecord");
    target.selectedRecordSub = (ContentValues) H.getParcelable(state, "selectedRecordSub");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "sub", target.sub);
    H.putParcelable(state, "selectedRecord", target.selectedRecord);
    H.putParcelable(state, "selectedRecordSub", target.selectedRecordSub);
  }
}
