/*
 * Server calls share one path: chiama builds the URL for an action, posts the JSON body on a new
 * background thread and hands the parsed reply to a Risposta on the main looper. On success, load
 * and save write the returned counter list over the local so_counters rows before calling back,
 * while increment turns the returned values and masks into maps for its caller.
 * checkValoreNonDuplicabile is separate and runs a synchronous query on the local data.
 */
package info.done.nios4.editing;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorenzostanco.utils.Request;

import info.done.nios4.master.Database;
import info.done.nios4.utils.network.NetworkUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeJSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contatori (tabella so_counters): controllo dei valori doppi e, per i database cloud, lettura,
 * salvataggio e incremento sul server di sincronizzazione (azioni counters_get, counters_set,
 * counters_increment). Le risposte arrivano sempre sul thread principale.
 */
public final class ContatoriUtils {

    /**
     * Called on the main thread once the counters returned by the server have been written to the
     * local table.
     */
    public interface CloudLoadCallback {
        void OnContatoriCloudLoaded();
        void OnContatoriCloudError(String errorCode, String errorMessage);
    }

    public interface CloudSaveCallback {
        void OnContatoriCloudSaved();
        void OnContatoriCloudError(String errorCode, String errorMessage);
    }

    public interface CloudIncrementCallback {
        /**
         * For each gcounter, contatoriImpostati holds the values the server assigned, in order,
         * and contatoriFormati holds its mask, or an empty string if there is none.
         */
        void OnContatoriCloudIncremented(Map<String, Long[]> contatoriImpostati, Map<String, String> contatoriFormati, long gprog);
        void OnContatoriCloudNoNetwork();
        void OnContatoriCloudError(String errorCode, String errorMessage);
    }

    /**
     * Splits a reply into success or error; an error with a null code stands for a network
     * failure.
     */
    private interface Risposta {
        void ok(JSONObject json);
        void errore(String code, String message);
    }

    /**
     * Bound to the main looper: chiama posts every reply through it, so callbacks may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ContatoriUtils() {
    }

    /**
     * Vero se nessun altro record della tabella ha lo stesso valore del contatore. Con un campo
     * data abbinato (cmpdata) la numerazione riparte ogni anno, quindi il confronto è solo con i
     * record dello stesso anno.
     */
    public static boolean checkValoreNonDuplicabile(Syncone syncone, String gguid, SynconeCampo campo, SynconeCampo extraCampo) {
        // The field name goes into the SQL between backticks, while gguid and value are bound as
        // parameters; excluding the record's own gguid keeps its stored value from counting as a
        // duplicate.
        String where = "eli = 0 AND gguid != ? AND `" + campo.getNomeCampo() + "` = ?";
        List<String> args = new ArrayList<>();
        args.add(gguid);
        args.add(campo.getObj().toString());
        if (extraCampo != null && SynconeCampo.isTID(extraCampo.getTipoCampo()) && !extraCampo.isEmpty()) {
            // Integer division by ten billion keeps the digits above the last ten: 12345678901234
            // gives 1234, and the range below becomes 12340000000000 to 12349999999999.
            long anno = SynconeCampo.objToLong(extraCampo.getObj()) / 10000000000L;
            where += " AND `" + extraCampo.getNomeCampo() + "` BETWEEN ? AND ?";
            args.add(String.valueOf(anno * 10000000000L));
            args.add(String.valueOf(anno * 10000000000L + 9999999999L));
        }
        // True when no matching record exists, that is when the value is not a duplicate.
        return !syncone.modelHasRecords(campo.getNomeTabella(), where, args.toArray(new String[0]));
    }

    public static void loadContatoriFromCloud(Context context, Database database, CloudLoadCallback callback) {
        chiama(context, database, "counters_get", new JSONObject(), new Risposta() {
            @Override public void ok(JSONObject json) {
                // The local rows are replaced before the caller is told, so a callback that reads
                // so_counters already sees the server values.
                salvaContatoriLocali(context, database, json.optJSONArray("counters"));
                callback.OnContatoriCloudLoaded();
            }

            @Override public void errore(String code, String message) {
                callback.OnContatoriCloudError(code, message);
            }
        });
    }

    public static void saveContatoriInCloud(Context context, Database database, List<ContentValues> contatori, CloudSaveCallback callback) {
        JSONObject post = new JSONObject();
        try {
            // If the conversion throws, the request is sent without a counters key.
            post.put("counters", SynconeJSONUtils.toJSONArray(contatori));
        } catch (Exception ignored) {
        }
        chiama(context, database, "counters_set", post, new Risposta() {
            @Override public void ok(JSONObject json) {
                salvaContatoriLocali(context, database, json.optJSONArray("counters"));
                callback.OnContatoriCloudSaved();
            }

            @Override public void errore(String code, String message) {
                callback.OnContatoriCloudError(code, message);
            }
        });
    }

    /**
     * Chiede al server di incrementare ogni contatore (gcounter) della quantità indicata; il server
     * risponde con i valori assegnati ("values") e la maschera ("masks") di ciascuno.
     */
    public static void incrementContatoriFromCloud(Context context, Database database, Map<String, Long> incrementi, CloudIncrementCallback callback) {
        // This check runs before any thread is started, so the no-network case is reported
        // straight away on the caller's thread.
        if (!NetworkUtils.isConnected(context)) {
            callback.OnContatoriCloudNoNetwork();
            return;
        }
        // The map becomes a JSON object of gcounter to amount, such as {"A":2,"B":1}.
        chiama(context, database, "counters_increment", new JSONObject(incrementi), new Risposta() {
            @Override public void ok(JSONObject json) {
                Map<String, Long[]> valori = new HashMap<>();
                Map<String, String> formati = new HashMap<>();
                JSONObject values = json.optJSONObject("values");
                JSONObject masks = json.optJSONObject("masks");
                // Without a values object the loop runs zero times and the callback gets two empty
                // maps.
                for (Iterator<String> it = values != null ? values.keys() : new ArrayList<String>().iterator(); it.hasNext(); ) {
                    String gcounter = it.next();
                    JSONArray v = values.optJSONArray(gcounter);
                    if (v == null) continue;
                    Long[] assegnati = new Long[v.length()];
                    // optLong turns entries that are not numbers into 0.
                    for (int i = 0; i < assegnati.length; i++) assegnati[i] = v.optLong(i);
                    valori.put(gcounter, assegnati);
                    // A counter without a mask, or a reply without masks, gets an empty string.
                    formati.put(gcounter, masks != null ? masks.optString(gcounter) : "");
                }
                callback.OnContatoriCloudIncremented(valori, formati, json.optLong("gprog"));
            }

            @Override public void errore(String code, String message) {
                // A null code comes only from an IOException in chiama, so a network failure after
                // the connectivity check is also reported as no network.
                if (code == null) callback.OnContatoriCloudNoNetwork();
                else callback.OnContatoriCloudError(code, message);
            }
        });
    }

    /**
     * I contatori letti dal server sostituiscono quelli locali senza passare dalla coda di
     * sincronizzazione, dato che vengono già dal server.
     */
    private static void salvaContatoriLocali(Context context, Database database, JSONArray contatori) {
        // A reply without a counters array leaves the local table as it is.
        if (contatori == null) return;
        Syncone syncone = database.syncone(context);
        // The flag returned here decides whether this method closes the database at the end, the
        // same pairing used elsewhere in this code.
        boolean isOpen = syncone.openDatabase();
        for (int i = 0; i < contatori.length(); i++) {
            JSONObject c = contatori.optJSONObject(i);
            if (c != null) {
                // SQLiteDatabase.replace inserts the row or replaces one that conflicts on a
                // unique key; only the six listed columns are copied from each JSON object, and
                // entries that are not objects are skipped.
                syncone.getSQLiteDatabase().replace(Syncone.TABLE_SO_COUNTERS, null, SynconeJSONUtils.toContentValues(c, new String[]{"gguid", "tid", "countervalue", "countermask", "counterlabel", "tidserver"}));
            }
        }
        if (isOpen) syncone.closeDatabase();
    }

    /**
     * Una risposta senza "result" OK è un errore col codice "error"; un errore di rete arriva con
     * codice null.
     */
    private static void chiama(Context context, Database database, String action, JSONObject post, Risposta risposta) {
        // The URL is built on the calling thread, before the background thread starts.
        String url = database.syncone(context).prepareURL(action).toString();
        // Each call starts its own plain thread, so two calls made together can reply in either
        // order.
        new Thread(() -> {
            try {
                JSONObject json = Request.JSON.requestJSONObjectSync(url, null, "POST", post.toString());
                // Any result other than "OK", including a missing one, is an error; an error code
                // absent from the reply becomes 500.
                if ("OK".equals(json.optString("result"))) MAIN.post(() -> risposta.ok(json));
                else MAIN.post(() -> risposta.errore(String.valueOf(json.optInt("error", 500)), json.optString("message")));
            } catch (IOException e) {
                // Only I/O failures use the null code that means no network; any other exception,
                // such as a reply that cannot be parsed, is reported with code "500".
                MAIN.post(() -> risposta.errore(null, e.getMessage()));
            } catch (Exception e) {
                MAIN.post(() -> risposta.errore("500", e.getMessage()));
            }
        }).start();
    }
}
