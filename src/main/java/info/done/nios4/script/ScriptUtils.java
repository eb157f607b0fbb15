/*
 * Builds Lua scripts from stored script records, finds the records that match a table and event
 * type, and runs lists of them one after another. Each script's body is decrypted and parsed from
 * JSON, then wrapped in a Script that gets Lua globals and a listener. That listener locks screen
 * orientation, opens the database around the run and may force a sync. runScripts chains scripts
 * through a shared queue: each completion starts the next, and an error shows a dialog whose
 * callback decides whether the chain goes on. Scripts are returned only when the database is
 * remote or the unlock has been purchased.
 */
package info.done.nios4.script;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import info.done.nios4.R;
import info.done.nios4.purchase.PurchaseUnlock;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.syncone.Syncone;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.luaj.vm2.LuaString;

import timber.log.Timber;

public final class ScriptUtils {

    /**
     * Key of the Lua error table set as a global, and the code and message keys inside it.
     * buildScript fills these with the generic code when a script has no code.
     */
    public static final String SCRIPT_ERROR_KEY = "errorn";
    public static final String SCRIPT_ERROR_CODE_KEY = "errorcode";
    public static final String SCRIPT_ERROR_MESSAGE_KEY = "errormessage";
    public static final String SCRIPT_ERROR_CODE_NONE = "E000";
    public static final String SCRIPT_ERROR_CODE_GENERIC = "E406";
    
    /**
     * Event types compared with the scripttype column in getScriptsIgnoringAvailability and passed
     * as the type to runScripts.
     */
    public static final int TIPO_NESSUNO = 0;
    public static final int TIPO_NUOVA_SCHEDA = 1;
    public static final int TIPO_APRI_SCHEDA = 2;
    public static final int TIPO_PRE_SALVATAGGIO_SCHEDA = 3;
    public static final int TIPO_POST_SALVATAGGIO_SCHEDA = 4;
    public static final int TIPO_PRE_CESTINO_SCHEDA = 5;
    public static final int TIPO_POST_CESTINO_SCHEDA = 6;
    public static final int TIPO_RIPRISTINO_SCHEDA = 7;
    public static final int TIPO_PRE_ELIMINAZIONE_SCHEDA = 8;
    public static final int TIPO_POST_ELIMINAZIONE_SCHEDA = 9;
    public static final int TIPO_PRE_STAMPA_SCHEDA = 10;
    public static final int TIPO_POST_STAMPA_SCHEDA = 11;
    public static final int TIPO_AZIONE_SCHEDA = 12;
    public static final int TIPO_CHIUDI_SCHEDA = 13;
    public static final int TIPO_VALORE_IN_MODIFICA_SCHEDA = 14;
    public static final int TIPO_VALORE_CAMBIATO_SCHEDA = 15;
    public static final int TIPO_AGGIUNTA_RIGA_TABELLA = 16;
    public static final int TIPO_PRE_SALVATAGGIO_RIGA_TABELLA = 17;
    public static final int TIPO_POST_SALVATAGGIO_RIGA_TABELLA = 18;
    public static final int TIPO_PRE_CESTINO_RIGA_TABELLA = 19;
    public static final int TIPO_POST_CESTINO_RIGA_TABELLA = 20;
    public static final int TIPO_RIPRISTINO_RIGA_TABELLA = 21;
    public static final int TIPO_PRE_ELIMINAZIONE_RIGA_TABELLA = 22;
    public static final int TIPO_POST_ELIMINAZIONE_RIGA_TABELLA = 23;
    public static final int TIPO_AZIONE_RIGA_TABELLA = 24;
    public static final int TIPO_VALORE_CAMBIATO_RIGA_TABELLA = 25;
    public static final int TIPO_APERTURA_DATA_BASE = 26;
    public static final int TIPO_APERTURA_PROGRAMMA = 27;
    public static final int TIPO_CHIUSURA_PROGRAMMA = 28;
    public static final int TIPO_AZIONE_PROGRAMMA = 29;
    public static final int TIPO_PRE_ARCHIVIAZIONE_SCHEDA = 30;
    public static final int TIPO_POST_ARCHIVIAZIONE_SCHEDA = 31;
    public static final int TIPO_PRE_ARCHIVIAZIONE_RIGA = 32;
    public static final int TIPO_POST_ARCHIVIAZIONE_RIGA = 33;
    public static final int TIPO_RICEZIONE_NUOVI_DATI_SYNC = 34;
    public static final int TIPO_RICEZIONE_AGGIORNAMENTI_DATI_SYNC = 35;
    public static final int TIPO_INIZIO_SINCRONIZZAZIONE = 36;
    public static final int TIPO_FINE_SINCRONIZZAZIONE = 37;
    public static final int TIPO_RICEZIONE_ELIMINAZIONE_DATI_SYNC = 38;
    public static final int TIPO_ACQUISIZIONE_CONTATORE_SCHEDA = 39;
    public static final int TIPO_ACQUISIZIONE_CONTATORE_RIGA = 40;
    public static final int TIPO_AZIONE_STAMPA_SCHEDA = 41;

    /**
     * These three values skip 42–45 and are not in declaration order.
     */
    public static final int IMPORTAZIONE_DATI = 47;
    public static final int TIPO_MODIFICA_UTENTI = 46;
    public static final int TIPO_SEZIONE = 48;

    // costruisce uno script per nios4
    public static Script buildScript(ScriptLibrary.Program.Implementation nios, Syncone sync, ContentValues sco) {
        return buildScript(nios, sync, sco, null);
    }
    public static Script buildScript(ScriptLibrary.Program.Implementation nios, Syncone sync, ContentValues sco, Script.Listener addListener) {
        // A missing or blank gguid becomes an empty string, so the gguidscript global is always a
        // string.
        final String gguidScript = StringUtils.defaultIfBlank(sco != null ? sco.getAsString("gguid") : null, "");
        // Null here means the body is missing, blank or not valid JSON, and leads to the error
        // setup below.
        final String scriptCode = getScriptCode(sco);
        final String scriptName = getScriptName(sco);

        return buildScript(nios, sync, gguidScript, scriptName, scriptCode, addListener);
    }
    // versione che permette di creare uno script utilizzando direttamente il body in formato testo / lua
    public static Script buildScript(ScriptLibrary.Program.Implementation nios, Syncone sync, String gguidScript, String scriptName, String scriptCode, Script.Listener addListener) {
                // Null code is replaced by empty source so the Script can still be built. The null
                // case is still checked below through scriptCode.
                Script script = new Script(scriptCode != null ? scriptCode : "", scriptName);
        // The caller's listener is registered before the internal one.
        if(addListener != null)
            script.addListener(addListener);
        script.addListener(new Script.SimpleListener() {
            // Set from the return value of openDatabase, so the database is closed only when this
            // script opened it. A database the caller already had open stays open.
            boolean needCloseDatabase = false;
            long timeStart = System.currentTimeMillis();

            @Override
            public void onScriptStarted(Script script) {
                ActivityUtils.lockCurrentOrientation(nios.getActivity());
                timeStart = System.currentTimeMillis();
                needCloseDatabase = sync.openDatabase();

                Timber.d("%s (%s) - Started", StringUtils.defaultIfBlank(scriptName, "(no name)"), gguidScript);
            }

            @Override
            public void onScriptError(Script script, String errorCode, String errorMessage) {
                // Both ending paths release the same things, the database and the orientation
                // lock, that onScriptStarted took.
                if (needCloseDatabase) {
                    sync.closeDatabase();
                }
                ActivityUtils.unlockOrientation(nios.getActivity());

                Timber.e("%s (%s) - %s - %s", StringUtils.defaultIfBlank(scriptName, "(no name)"), gguidScript, errorCode, errorMessage);

                // force sync
                if(script.hasCustomFlag("forcesync"))
                    sync.sync();
            }

            @Override
            public void onScriptCompleted(Script script) {
                if (needCloseDatabase) {
                    sync.closeDatabase();
                }
                // Elapsed milliseconds become seconds, for example 2350 ms gives 2.35, logged as
                // "2.35".
                float seconds = ((float) (System.currentTimeMillis() - timeStart)) / 1000;
                ActivityUtils.unlockOrientation(nios.getActivity());

                Timber.d("%s - Completed in %.2f seconds", scriptName, seconds);

                // force sync
                if(script.hasCustomFlag("forcesync"))
                    sync.sync();
            }
        });

        // Globals seen by the Lua code. The activity and implementation are held through
        // WeakReference, and Database and Program also get the script itself.
        script.setGlobal("gguidscript", LuaString.valueOf(gguidScript));
        script.setGlobal("output", new ScriptLibrary.Output());
        script.setGlobal("utility", new ScriptLibrary.Utility(new WeakReference<>(nios.getActivity())));
        script.setGlobal("database", new ScriptLibrary.Database(new WeakReference<>(nios), sync, script));
        script.setGlobal("program", new ScriptLibrary.Program(new WeakReference<>(nios), sync, script));
        script.setGlobal(SCRIPT_ERROR_KEY, new ScriptLibrary.Errorn());

        // manca codice script
        if (scriptCode == null) {
            script.getGlobals().get(SCRIPT_ERROR_KEY).set(SCRIPT_ERROR_CODE_KEY, SCRIPT_ERROR_CODE_GENERIC);
            script.getGlobals().get(SCRIPT_ERROR_KEY).set(SCRIPT_ERROR_MESSAGE_KEY, nios.getActivity().getString(R.string.SCRIPT_ERROR_CODE_NOT_FOUND));
            script.setErrorCannotLoadCode();
        }

        return script;
    }

    public static String getScriptName(ContentValues sco) {
        // "N/A" is used for a null record or a blank name.
        if (sco == null) return "N/A";
        return StringUtils.defaultIfBlank(sco.getAsString("scriptname"), "N/A");
    }

    /**
     * The scriptbody column holds text that Syncone.decrypt turns into JSON, and the code is read
     * from its BODY key. A missing or JSON-null BODY gives "" (an empty script), while malformed
     * JSON gives null (the error path in buildScript).
     */
    public static String getScriptCode(ContentValues sco) {
        if (sco == null) return null;
        String bodyencoded = sco.getAsString("scriptbody");
        if (StringUtils.isBlank(bodyencoded)) return null;
        try {
            JSONObject bodyjson = new JSONObject(Syncone.decrypt(bodyencoded));
            if (bodyjson.has("BODY") && !bodyjson.isNull("BODY")) {
                return bodyjson.getString("BODY");
            } else {
                return "";
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Ritorna una lista di script associati ad una tabella dato un tipo per l'esecuzione
     */
    public static List<ContentValues> getScripts(Syncone sync, String tablename, int scripttype) {
        // When scripts are unavailable the empty list makes runScripts call onScriptsCompleted at
        // once.
        if (areScriptsAvailable(sync)) {
            return getScriptsIgnoringAvailability(sync, tablename, scripttype);
        }

        // ritorna un array vuoto perché l'acquisto non è stato fatto
        return new ArrayList<>();
    }

    public static List<ContentValues> getScriptsIgnoringAvailability(Syncone sync, String tablename, int scripttype) {
        // Same pairing as in buildScript: the database is closed at the end only if this call
        // opened it.
        final boolean open = sync.openDatabase();
        // Matches tablename without regard to case, requires the exact type and eli = 0, ANDs
        // scriptenable with the user's categories, and requires the scriptclient bit 4. In SQLite
        // & binds tighter than !=, so each mask is tested before the comparison.
        final String sql = "tablename %s ? COLLATE NOCASE AND scripttype = ? AND eli = 0 AND (scriptenable & %d != 0) AND (scriptclient & 4 != 0)";
        // query
        final boolean like = StringUtils.isBlank(tablename) || StringUtils.startsWith(tablename, "**");
        if (like) {
            tablename = "**%";
        }
        Long catenable = sync.getUserInfo().getAsLong("categories");

        List<ContentValues> scripts = sync.modelForTable("so_scriptslua", null, "ind", true,
                String.format(Locale.US, sql, (like ? "LIKE" : "="), catenable),
                new String[]{tablename, String.valueOf(scripttype)});

        if (open) sync.closeDatabase();
        return scripts;
    }

    /**
     * Looks up the scripts for the table and type, which is empty when unavailable, then runs them
     * in order.
     */
    public static void runScripts(ScriptLibrary.Program.Implementation implementation, Syncone syncone, String tablename, int type, ScriptsRunnerCallback scriptsRunnerCallback) {
        runScripts(implementation, syncone, getScripts(syncone, tablename, type), scriptsRunnerCallback);
    }

    // esegue una lista di script uno di seguito all'altro (in maniera sincrona)
    public static void runScripts(ScriptLibrary.Program.Implementation implementation, Syncone syncone, List<ContentValues> scos, ScriptsRunnerCallback scriptsRunnerCallback) {
        // Every script is built before any starts, so each already carries buildScript's listener.
        final List<Script> scripts = new ArrayList<>();
        for(ContentValues sco : scos)
            scripts.add(ScriptUtils.buildScript(implementation, syncone, sco));
        runScripts(implementation, scripts, scriptsRunnerCallback);
    }

    public static void runScripts(final ScriptLibrary.Program.Implementation implementation, List<Script> scripts, ScriptsRunnerCallback scriptsRunnerCallback) {
        // Queue shared by all per-script listeners. Order comes from completion callbacks starting
        // the next script, not from a loop.
        final Queue<Script> scriptsQueue = new ArrayDeque<>();
        for(Script script : scripts) {
            script.addListener(new Script.SimpleListener() {
                @Override
                public void onScriptError(final Script script, String code, String msg) {
                    // On error a dialog is shown. When it closes, the callback decides: true
                    // treats the script as completed and advances the queue; false stops the
                    // chain, so onScriptsCompleted is never called.
                    ScriptUtils.showScriptErrorDialog(implementation.getActivity(), script.getName(), script.isErrorCustom(), code, msg, dialog -> {
                        if (scriptsRunnerCallback.onScriptErrorDismissWillContinue(script, code, msg))
                            onScriptCompleted(script);
                    });
                }

                @Override
                public void onScriptCompleted(Script script) {
                    // With three scripts A, B and C, A starts below and leaves [B, C] in the
                    // queue. A's completion starts B, B's starts C, and C's finds the queue empty
                    // and reports the end.
                    if (scriptsQueue.isEmpty()) {
                        scriptsRunnerCallback.onScriptsCompleted();
                    } else {
                        Script next = scriptsQueue.remove();
                        next.start();
                    }
                }
            });
            // Called once per script, in list order, before any script starts.
            scriptsRunnerCallback.onScriptInitialized(script);
            scriptsQueue.add(script);
        }
        // An empty list completes at once, with no script started.
        if (scriptsQueue.isEmpty()) {
            scriptsRunnerCallback.onScriptsCompleted();
        } else {
            Script next = scriptsQueue.remove();
            next.start();
        }
    }

    public static void showScriptErrorDialog(Context c, ContentValues sco, boolean isErrorCustom, String code,
                                             String message, DialogInterface.OnDismissListener listener) {
        // Resolves the display name from the record, "N/A" when it is missing.
        showScriptErrorDialog(c, getScriptName(sco), isErrorCustom, code, message, listener);
    }

    public static void showScriptErrorDialog(Context c, String scriptname, boolean isErrorCustom, String code,
                                             String message, DialogInterface.OnDismissListener listener) {
        AlertDialog.Builder build = new AlertDialog.Builder(c);
        // Custom errors show only "code - message"; other errors use the formatted resource with
        // script name, code and message.
        build.setMessage(isErrorCustom ?
                code + " - " + message :
                c.getString(R.string.SCRIPT_ERROR_s_s_s, scriptname, code, message));
        // Both the button and cancelling route to the same listener, so closing by back or an
        // outside touch also moves runScripts on.
        build.setPositiveButton(R.string.DISMISS, (dialog, which) -> {
            if(listener != null)
                listener.onDismiss(dialog);
        });
        build.setOnCancelListener(dialog -> {
            if(listener != null)
                listener.onDismiss(dialog);
        });
        build.show();
    }

    /**
     * A remote database always allows scripts; a local one needs the unlock purchase.
     */
    public static boolean areScriptsAvailable(Syncone sync) {
        // il database è remoto? Se si consentiamo l'esecuzione dello script
        if (!sync.getDatabase().local) return true;

        // se il database è locale effettuiamo il controllo di acquisto
        Context ctx = sync.getContext();

        if (PurchaseUnlock.isPurchased(ctx)) {
            // l'acquisto è stato fatto, l'app può essere utilizzata
            return true;
        }
        return false;
    }

    public static boolean areScriptsPurchasable(Syncone sync) {
        Context ctx = sync.getContext();

        // True only when scripts are unavailable and every store and unlock condition holds.
        return !areScriptsAvailable(sync) &&
                PurchaseUtils.isPlayBillingAvailableInCountry() &&
                PurchaseUnlock.isEnabled(ctx) &&
                !PurchaseUtils.isWhiteLabelNoBuy(ctx) &&
                !PurchaseUnlock.isPurchased(ctx);
    }

    /**
     * Listener that shows the error dialog for a script record. The context is held weakly; once
     * it is gone, no dialog appears and the dismiss listener is not called.
     */
    public static class ErrorDialogListener extends Script.SimpleListener {

        private final WeakReference<Context> contextRef;
        private final ContentValues script;
        private final DialogInterface.OnDismissListener dismissListener;

        public ErrorDialogListener(Context c, ContentValues sco) {
            this(c, sco, null);
        }

        public ErrorDialogListener(Context c, ContentValues sco, DialogInterface.OnDismissListener l) {
            this.contextRef = new WeakReference<>(c);
            this.script = sco;
            this.dismissListener = l;
        }

        @Override
        public void onScriptError(Script script, String code, String message) {
            Context c = contextRef.get();
            if (c == null) return;
            ScriptUtils.showScriptErrorDialog(c, this.script, script.isErrorCustom(), code, message, dismissListener);
        }

    }

    /**
     * Contract used by runScripts. onScriptInitialized and onScriptsCompleted default to no-ops,
     * and only the error decision must be implemented.
     */
    public static abstract class ScriptsRunnerCallback {
        public void onScriptInitialized(Script script) {}
        /**
         * @return true if script execution will continue after the dialog is dismissed, false otherwise
         */
        public abstract boolean onScriptErrorDismissWillContinue(Script script, String errorCode, String message);
        public void onScriptsCompleted() {}
    }

}
