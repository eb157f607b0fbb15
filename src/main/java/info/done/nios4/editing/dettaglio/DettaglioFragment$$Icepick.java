/*
 * Saves and restores a fixed set of DettaglioFragment fields to and from a Bundle through the
 * shared Icepick Helper. Each field is written and read under its own name as key, so a key must
 * be spelled the same in both save and restore, or the value is lost on recreation. save lets the
 * superclass write its state first and then adds these fields. restore reads these fields first
 * and then lets the superclass restore its own.
 */
package info.done.nios4.editing.dettaglio;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class DettaglioFragment$$Icepick<T extends info.done.nios4.editing.dettaglio.DettaglioFragment> extends Injector.Object<T> {
  /**
   * No custom bundlers are added in this class, so the map stays empty and only the Helper's
   * built-in put and get methods are used.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  /**
   * The Helper is given this class-name prefix and the bundler map, and uses them for every key
   * below.
   */
  private static final Injector.Helper H = new Injector.Helper("info.done.nios4.editing.dettaglio.DettaglioFragment$$Icepick.", BUNDLERS);

  /**
   * Runs when the fragment is recreated; restoring overwrites whatever values the fields received
   * during construction.
   */
  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, as on first creation, so every field keeps its
    // initial value and the superclass restore is skipped.
    if (state == null) {
      return;
    }
    target.tableName = H.getString(state, "tableName");
    target.tableNameRows = H.getString(state, "tableNameRows");
    target.gguid = H.getString(state, "gguid");
    target.isNew = H.getBoolean(state, "isNew");
    target.isDuplicate = H.getBoolean(state, "isDuplicate");
    target.scriptOnStartRun = H.getBoolean(state, "scriptOnStartRun");
    target.scriptCartOnStartRun = H.getBoolean(state, "scriptCartOnStartRun");
    target.videoInAppLaunched = H.getBoolean(state, "videoInAppLaunched");
    target.currentTabIndex = H.getInt(state, "currentTabIndex");
    target.tabsVisibility = H.getBoolean(state, "tabsVisibility");
    target.tabsHideIfOnlyOne = H.getBoolean(state, "tabsHideIfOnlyOne");
    target.panelContentListScrollable = H.getBoolean(state, "panelContentListScrollable");
    target.toolbarBottomVisibility = H.getBoolean(state, "toolbarBottomVisibility");
    target.forceSchemesPhone = H.getBoolean(state, "forceSchemesPhone");
    // Unchecked cast: the stored value must be the HashMap that save wrote under this key, or the
    // cast throws ClassCastException.
    target.managersTabelleAggiuntiveInstanceState = (HashMap<String, Bundle>) H.getSerializable(state, "managersTabelleAggiuntiveInstanceState");
    target.viewManagersTabelleAggiuntiveInstanceState = (HashMap<String, Bundle>) H.getSerializable(state, "viewManagersTabelleAggiuntiveInstanceState");
    target.editorOpenedFieldName = H.getString(state, "editorOpenedFieldName");
    target.editedValues = (HashMap<String, String>) H.getSerializable(state, "editedValues");
    // Boxed getters keep null apart from false, so a Boolean field that was never set is restored
    // as null rather than false.
    target.scriptStateSaveEnabled = H.getBoxedBoolean(state, "scriptStateSaveEnabled");
    target.scriptStateActionsEnabled = H.getBoxedBoolean(state, "scriptStateActionsEnabled");
    target.scriptStateFieldBackgroundColor = (HashMap<String, Integer>) H.getSerializable(state, "scriptStateFieldBackgroundColor");
    target.scriptStateFieldForegroundColor = (HashMap<String, Integer>) H.getSerializable(state, "scriptStateFieldForegroundColor");
    target.scriptStateFieldLabel = (HashMap<String, String>) H.getSerializable(state, "scriptStateFieldLabel");
    target.scriptStateSaveLabel = H.getString(state, "scriptStateSaveLabel");
    target.scriptStateHideUtaButton = H.getBoxedBoolean(state, "scriptStateHideUtaButton");
    target.scriptStateHideRipartitori = H.getBoxedBoolean(state, "scriptStateHideRipartitori");
    // The HashSet casts rely on save having written the same set type under these keys.
    target.scriptStateHideAdditionalTable = (HashSet<String>) H.getSerializable(state, "scriptStateHideAdditionalTable");
    target.scriptStateHideAdditionalTableToolbar = (HashSet<String>) H.getSerializable(state, "scriptStateHideAdditionalTableToolbar");
    super.restore(target,state);
  }

  @Override public void save(T target, Bundle state) {
    // The superclass writes first, so these fields are added to a bundle that already holds the
    // superclass state.
    super.save(target, state);
    H.putString(state, "tableName", target.tableName);
    H.putString(state, "tableNameRows", target.tableNameRows);
    H.putString(state, "gguid", target.gguid);
    H.putBoolean(state, "isNew", target.isNew);
    H.putBoolean(state, "isDuplicate", target.isDuplicate);
    H.putBoolean(state, "scriptOnStartRun", target.scriptOnStartRun);
    H.putBoolean(state, "scriptCartOnStartRun", target.scriptCartOnStartRun);
    H.putBoolean(state, "videoInAppLaunched", target.videoInAppLaunched);
    H.putInt(state, "currentTabIndex", target.currentTabIndex);
    H.putBoolean(state, "tabsVisibility", target.tabsVisibility);
    H.putBoolean(state, "tabsHideIfOnlyOne", target.tabsHideIfOnlyOne);
    H.putBoolean(state, "panelContentListScrollable", target.panelContentListScrollable);
    H.putBoolean(state, "toolbarBottomVisibility", target.toolbarBottomVisibility);
    H.putBoolean(state, "forceSchemesPhone", target.forceSchemesPhone);
    // The maps and sets go in as Serializable objects, so everything they contain must be
    // serializable too.
    H.putSerializable(state, "managersTabelleAggiuntiveInstanceState", target.managersTabelleAggiuntiveInstanceState);
    H.putSerializable(state, "viewManagersTabelleAggiuntiveInstanceState", target.viewManagersTabelleAggiuntiveInstanceState);
    H.putString(state, "editorOpenedFieldName", target.editorOpenedFieldName);
    H.putSerializable(state, "editedValues", target.editedValues);
    // The boxed put keeps a null Boolean as null, which lets restore tell "not set" apart from
    // false.
    H.putBoxedBoolean(state, "scriptStateSaveEnabled", target.scriptStateSaveEnabled);
    H.putBoxedBoolean(state, "scriptStateActionsEnabled", target.scriptStateActionsEnabled);
    H.putSerializable(state, "scriptStateFieldBackgroundColor", target.scriptStateFieldBackgroundColor);
    H.putSerializable(state, "scriptStateFieldForegroundColor", target.scriptStateFieldForegroundColor);
    H.putSerializable(state, "scriptStateFieldLabel", target.scriptStateFieldLabel);
    H.putString(state, "scriptStateSaveLabel", target.scriptStateSaveLabel);
    H.putBoxedBoolean(state, "scriptStateHideUtaButton", target.scriptStateHideUtaButton);
    H.putBoxedBoolean(state, "scriptStateHideRipartitori", target.scriptStateHideRipartitori);
    H.putSerializable(state, "scriptStateHideAdditionalTable", target.scriptStateHideAdditionalTable);
    H.putSerializable(state, "scriptStateHideAdditionalTableToolbar", target.scriptStateHideAdditionalTableToolbar);
  }
}
