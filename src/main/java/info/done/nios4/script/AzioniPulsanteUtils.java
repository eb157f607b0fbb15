/*
 * Runs the actions configured for a button, one after another. executeAzioniPulsante copies the
 * JSON objects of the array into a queue. It asks for the script purchase when a script action
 * points at an existing script and scripts are not available; otherwise it hands the queue to
 * executeAzioniPulsanteQueue. That method removes the head action, performs it according to its
 * numeric type and calls itself again for the rest. For a script action, the next call happens
 * only from the script's completion callback, so actions stay in order even though the script runs
 * asynchronously.
 */
package info.done.nios4.script;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.home.HomeUtils;
import info.done.nios4.home.sidebar.SidebarFragment;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzioniPulsanteUtils {

    public static void executeAzioniPulsante(final Context context, final Activity activity, final Syncone syncone,
                                             final JSONArray azioniPulsante,
                                             final ScriptLibrary.Program.Implementation scriptImplementation) {

        // Scodella le varie azioni del pulsante in una queue
        //
        if (azioniPulsante != null) {

            final Queue<JSONObject> actionsQueue = new ArrayDeque<>();
            // The database is closed again below only when openDatabase returned true.
            final boolean alreadyOpenDatabase = syncone.openDatabase();

            // Entries that are not JSON objects are skipped; an array with no objects gives an
            // empty queue, which the queue runner returns from immediately.
            for (int i = 0; i < azioniPulsante.length(); i++) {
                JSONObject obj = azioniPulsante.optJSONObject(i);
                if (obj != null) actionsQueue.add(obj);
            }

            if (alreadyOpenDatabase) {
                syncone.closeDatabase();
            }

            // Se prevista almeno un'azione script esistente, e gli script non sono stati acquistati, allora
            // propone l'acquisto, altrimenti esegue l'azione
            //
            boolean purchaseAsked = false;
            // The check looks only at type 2 actions whose param names an existing row in
            // so_scriptslua; scripts referencing a missing row never trigger the purchase prompt.
            if (!ScriptUtils.areScriptsAvailable(syncone)) {
                for (JSONObject jsonObject : actionsQueue) {
                    if (jsonObject.optInt("type") == 2 && syncone.modelForTable("so_scriptslua", jsonObject.optString("param")) != null) {
                        purchaseAsked = true;
                        break;
                    }
                }
            }

            // When a prompt would be wanted but scripts cannot be purchased, the queue is run
            // anyway.
            if (purchaseAsked && ScriptUtils.areScriptsPurchasable(syncone)) {
                PurchaseUtils.startPurchaseUnlockActivity(activity);
            } else {
                executeAzioniPulsanteQueue(context, activity, syncone, actionsQueue, scriptImplementation);
            }
        }
    }

    private static void executeAzioniPulsanteQueue(final Context context, final Activity activity, final Syncone syncone,
                                                   final Queue<JSONObject> actionsQueue,
                                                   final ScriptLibrary.Program.Implementation scriptImplementation) {

        // Ending condition of the recursion: every branch that continues calls back here with the
        // same queue, one element shorter.
        if (actionsQueue.isEmpty()) return;

        // Only a DettaglioFragment supplies record fields; with any other implementation, URL
        // placeholders are left as they are and calculation actions change nothing.
        DettaglioFragment dettaglioFragment = (scriptImplementation instanceof DettaglioFragment) ? (DettaglioFragment) scriptImplementation : null;

        // Estrae l'azione da eseguire
        //
        final JSONObject actionJSonObject = actionsQueue.remove();


        // http - lancia l'url
        //
        if (actionJSonObject.optInt("type") == 1) {

            String actionParam = actionJSonObject.optString("param", "");
            if (dettaglioFragment != null) {
                // Variables in the URL are filled from the current record's fields before parsing,
                // so the param can embed field values.
                actionParam = Operazionale.stringByReplacingVariableDescription(context, actionParam, SynconeUtils.recordToContentValues(dettaglioFragment.getFields()), null, null);
            }
            if (StringUtils.isNotBlank(actionParam)) {
                try {
                    // An exception here, for instance when no app can open the URI, is discarded
                    // so that the remaining actions still run.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionParam)));
                } catch (Exception ex) {
                }
            }

            executeAzioniPulsanteQueue(context, activity, syncone, actionsQueue, scriptImplementation);
        }

        // script - Esegue lo script lua
        //
        else if (actionJSonObject.optInt("type") == 2) {

            // The param is looked up as a row of so_scriptslua; when no row matches, the action is
            // skipped and the queue moves on.
            final ContentValues scriptCV = syncone.modelForTable("so_scriptslua", actionJSonObject.optString("param"));

            if (scriptCV != null) {

                Script script = ScriptUtils.buildScript(scriptImplementation, syncone, scriptCV, new Script.SimpleListener() {
                    @Override
                    public void onScriptError(Script script, String errorCode, String errorMessage) {
                        // The error dialog is shown and the queue is not resumed, so the actions
                        // after a failing script are dropped.
                        ScriptUtils.showScriptErrorDialog(activity, scriptCV, script.isErrorCustom(), errorCode, errorMessage, null);
                    }

                    @Override
                    public void onScriptCompleted(Script script) {
                        // Continuing from the completion callback, rather than right after start,
                        // keeps the next action waiting until the script has fully finished, even
                        // when it yields in between.
                        executeAzioniPulsanteQueue(context, activity, syncone, actionsQueue, scriptImplementation);
                    }
                });

                if (dettaglioFragment != null) {
                    // The dataview global is bound to the detail fragment and is set only when one
                    // is present.
                    script.setGlobal("dataview", new ScriptLibrary.DataView(new WeakReference<>(activity), dettaglioFragment, script));
                }

                script.start();
            } else {
                executeAzioniPulsanteQueue(context, activity, syncone, actionsQueue, scriptImplementation);
            }
        }

        // calcola - Calcola espressione e scrive risultato in un campo dettaglio
        //
        else if ((actionJSonObject.optInt("type") == 3) || (actionJSonObject.optInt("type") == 4)) {

            if (dettaglioFragment != null) {
                String param = actionJSonObject.optString("param");
                // The param has the form target=expression and is split at the first "=" only. For
                // example, "total = a*b" gives the field key "total" and the expression "a*b",
                // while further "=" signs stay inside the expression. A param without "=" does
                // nothing.
                String[] parts = StringUtils.splitByWholeSeparator(param, "=", 2);

                if (parts.length == 2) {
                    String espressione = parts[1].trim();
                    // The left part is turned into a field name by nomeCampoInChiaveEspressione
                    // before the lookup by name.
                    String campo = Operazionale.nomeCampoInChiaveEspressione(parts[0].trim());

                    // Cerco il campo
                    //
                    SynconeCampo dettaglioCampo = dettaglioFragment.getFieldsByName().get(campo);

                    // An unknown field name leaves the record untouched, and the queue still moves
                    // on.
                    if (dettaglioCampo != null) {

                        // calcola - Calcola espressione e scrive risultato in un campo dettaglio
                        //
                        if (actionJSonObject.optInt("type") == 3) {
                            // Type 3 writes the expression as text after variable substitution,
                            // without evaluating it.
                            dettaglioCampo.setObj(Operazionale.stringByReplacingVariableDescription(context, espressione, SynconeUtils.recordToContentValues(dettaglioFragment.getFields()), null, null));
                        }

                        // valutaespressione - esegue calcolo espressione e scrive risultato in un campo dettaglio
                        //
                        if (actionJSonObject.optInt("type") == 4) {

                            Operazionale o = Operazionale.build(espressione, null, dettaglioFragment);

                            // Type 4 evaluates the expression: numeric fields receive the computed
                            // result, and other field types receive the resolved expression text.
                            if (SynconeCampo.isNumber(dettaglioCampo.getTipoCampo())) {
                                dettaglioCampo.setObj(o.computeResult());
                            } else {
                                dettaglioCampo.setObj(o.resolvedExpression());
                            }
                        }
                    }
                }
            }

            executeAzioniPulsanteQueue(context, activity, syncone, actionsQueue, scriptImplementation);
        }

        // showSection - Apre la sezione (modulo) indicata
        //
        else if (actionJSonObject.optInt("type") == 8) {

            String actionParam = actionJSonObject.optString("param", "");
            ContentValues modulo = HomeUtils.findModulo(context, actionParam);
            if (modulo != null) {
                // From the home screen, the module is selected directly in the sidebar.
                if (activity instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) activity;
                    SidebarFragment sidebarFragment = homeActivity.getSidebarFragment();
                    if (sidebarFragment != null) {
                        sidebarFragment.selectModulo(modulo.getAsString("gguid"), false, 0);
                    }
                } else if (activity instanceof DettaglioActivity) {
                    // From a detail screen, the module is opened only when that screen was started
                    // for a result by HomeActivity: the section to open is stored and the detail
                    // screen closes. getCallingActivity is null otherwise, so nothing happens.
                    ComponentName caller = activity.getCallingActivity();
                    if (caller != null && StringUtils.equals(caller.getClassName(), HomeActivity.class.getName())) {
                        ((DettaglioActivity) activity).setApriSezioneOnClose(modulo.getAsString("gguid"));
                        ((DettaglioActivity) activity).close();
                    }
                }
            }
        }

        // nuovo - Apre l'editor di un nuovo record
        //
        else if (actionJSonObject.optInt("type") == 5) {

            String actionParam = actionJSonObject.optString("param", "");
            // A blank param or an unknown table opens nothing, and in every case this action ends
            // the queue.
            if (StringUtils.isNotBlank(actionParam)) {
                ContentValues entita = HomeUtils.findTabella(context, actionParam);
                if (entita != null) {
                    DettaglioActivity.startActivityForNew(context, entita.getAsString("tablename"), null, null);
                }
            }
        }

        // Azione non gestita: passa alla successiva
        //
        else {
            // Unknown types are skipped, including actions with no type, for which optInt gives 0.
            executeAzioniPulsanteQueue(context, activity, syncone, actionsQueue, scriptImplementation);
        }
    }

}
