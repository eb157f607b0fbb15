/*
 * Script-runner callback that keeps a BaseSyncActivity and returns true for every script error,
 * the same answer the inline callbacks in BaseSyncActivity give.
 */
package info.done.nios4.home;

import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptUtils;

class SyncScriptsCallback extends ScriptUtils.ScriptsRunnerCallback {

  final BaseSyncActivity activity;

  SyncScriptsCallback(final BaseSyncActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onScriptErrorDismissWillContinue(final Script script,
                                                  final String scriptDescription,
                                                  final String errors) {
    return true;
  }

}
