/*
 * Script-runner callback tied to a DettaglioFragment. When a script is initialised it receives a
 * "dataview" global built from the fragment and its activity. When asked whether dismissing a
 * script error will continue, it always answers false.
 */
package info.done.nios4.editing.dettaglio;

import info.done.nios4.script.Script;
import info.done.nios4.script.ScriptLibrary;
import info.done.nios4.script.ScriptUtils;

import java.lang.ref.WeakReference;

class PrintScriptsCallback extends ScriptUtils.ScriptsRunnerCallback {

  final DettaglioFragment fragment;

  PrintScriptsCallback(DettaglioFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onScriptInitialized(Script script) {
    // The activity is wrapped in a WeakReference so the script's global does not keep the activity
    // reachable by itself.
    script.setGlobal("dataview", new ScriptLibrary.DataView(new WeakReference<>(fragment.getActivity()), fragment, script));
  }

  @Override public boolean onScriptErrorDismissWillContinue(Script script, String scriptCurrentElement, String error) {
    return false;
  }
}
