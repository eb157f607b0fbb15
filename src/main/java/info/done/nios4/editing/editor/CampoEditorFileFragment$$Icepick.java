/*
 * Saves and restores CampoEditorFileFragment's @State fields in a Bundle: the file GGUID and name
 * as strings, and the temporary GGUID set and pending download action as Serializable values.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CampoEditorFileFragment$$Icepick<T extends CampoEditorFileFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.editor.CampoEditorFileFragment$$Icepick.", BUNDLERS);

  @SuppressWarnings({"unchecked", "UnusedAssignment"})
  @Override public void restore(T target, Bundle state) {
    // A null Bundle means nothing to restore, and the superclass restore is skipped.
    if (state == null) return;
    target.valueGGUID = H.getString(state, "valueGGUID");
    target.valueNome = H.getString(state, "valueNome");
    // The set comes back as a Serializable and is cast to HashSet of String, which is unchecked.
    target.temporaryFilesGGUIDs = (HashSet<java.lang.String>) H.getSerializable(state, "temporaryFilesGGUIDs");
    target.fileReadyAction = (CampoEditorFileFragment.FileReadyAction) H.getSerializable(state, "fileReadyAction");
    super.restore(target, state);
  }

  @SuppressWarnings("UnusedAssignment")
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "valueGGUID", target.valueGGUID);
    H.putString(state, "valueNome", target.valueNome);
    H.putSerializable(state, "temporaryFilesGGUIDs", target.temporaryFilesGGUIDs);
    H.putSerializable(state, "fileReadyAction", target.fileReadyAction);
  }
}
