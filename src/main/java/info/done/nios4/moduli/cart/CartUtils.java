/*
 * Turns the cart of a registry record into unsaved document rows and opens the detail screen with
 * them. confirmCart either hands a scripted document straight to DettaglioActivity or, for each
 * cart item, builds a row record from the row table's field definitions and writes the item's
 * gguid and quantity into it. It then applies confirmCartAbbinamenti, first from the item's source
 * record and then from its variant record. The set returned by the first abbinamenti call is
 * passed to the second, so the variant mapping only fills fields the first left untouched or
 * empty. Nothing is written to the local database.
 */
package info.done.nios4.moduli.cart;

import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CartUtils {
    // Implementazione:
    // - si recuperano i campi della tabella delle righe (tableinfo)
    // - per ciascun articolo del carrello:
    //      - si costruisce la riga (SynconeUtils.buildRecord)
    //      - si impostano i dati corretti nei campi gguid, quantità
    //      - si attuano gli abbinamenti
    // Al termine si passa la collezione all'activity di dettaglio
    public static void confirmCart(Context context, ContentValues moduloAnagrafica, CartModuloInfo moduloInfo, CartModuloInfo.Documento documento, String tablenameRighe) {
        //Nel caso di Documento con Script, viene passato tale documento al Dettaglio
        if (documento.hasScript()) {
            // A scripted document skips the cart entirely: only the target table, the registry
            // gguid and the script reach the detail screen.
            DettaglioActivity.startActivityForCartScript(context, documento.getTablename(), moduloAnagrafica.getAsString("gguid"), documento.getScript());
            return;
        }

        Syncone syncone = DatabaseManager.getCurrentSyncone(context);
        // Both the document table and its row table must be named and a current Syncone must
        // exist; otherwise a generic error toast is shown and nothing opens.
        if (StringUtils.isAnyBlank(documento.getTablename(), documento.getRowTablename()) || syncone == null) {
            Toast.makeText(context, R.string.GENERIC_ERROR, Toast.LENGTH_SHORT).show();
            return;
        }

        // The result decides at the end whether closeDatabase runs: it is called only when this
        // returned true.
        boolean wasOpen = syncone.openDatabase();
        Cart cart = CartManager.get().getCart(syncone, moduloAnagrafica);

        // I dati non vengono inseriti nel database locale: si compongono i campi di ciascuna riga
        // da passare poi all'activity di dettaglio.
        List<Map<String, SynconeCampo>> fields = new ArrayList<>();
        // The field definitions of the row table, matched case-insensitively on tablename, are
        // read once and reused for every item.
        List<ContentValues> tableinfo = syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE", new String[]{documento.getRowTablename()});
        for (Cart.Item item : cart.getItems()) {
            HashMap<String, Object> fieldValues = new HashMap<>();
            if (documento.hasRowGGUID()) {
                fieldValues.put(documento.getRowFieldnameGGUID(), item.gguid);
            }
            if (documento.hasRowQta()) {
                fieldValues.put(documento.getRowFieldnameQta(), item.q);
            }
            // Each row gets a fresh random gguid. The item gguid and quantity go only into the
            // fields the document names, so a document without those settings gets a record built
            // from tableinfo alone.
            Map<String, SynconeCampo> recordFields = SynconeUtils.buildRecord(SynconeUtils.randomGguid(), tableinfo, fieldValues, null, false, null);

            Set<String> filledFields = new HashSet<>();
            if (documento.hasRowAbbinamenti()) {
                // The first pass starts from an empty set, so every mapped field is overwritten;
                // the names it wrote are kept in filledFields.
                Set<String> concreteFields = confirmCartAbbinamenti(context, syncone, tablenameRighe, item.gguid, documento.getRowAbbinamenti(), recordFields, new HashSet<String>());
                filledFields.addAll(concreteFields);
            }
            // Variant mapping runs only with variants enabled on the module, a variant mapping on
            // the document and a non-blank secondary gguid; its returned set is not collected.
            if (moduloInfo.hasVarianti() && documento.hasRowAbbinamentiVarianti() && StringUtils.isNotBlank(item.gguidSecondario)) {
                confirmCartAbbinamenti(context, syncone, moduloInfo.getVariantiTablename(), item.gguidSecondario, documento.getRowAbbinamentiVarianti(), recordFields, filledFields);
            }

            fields.add(recordFields);
        }

        if (wasOpen) {
            syncone.closeDatabase();
        }

        // SynconeCampo objects are unwrapped to their plain values for the detail screen; null
        // entries are dropped, so those keys are absent from the map.
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, SynconeCampo> record : fields) {
            HashMap<String, Object> map = new HashMap<>();
            for (String key : record.keySet()) {
                SynconeCampo field = record.get(key);
                if (field != null) {
                    map.put(key, field.getObj());
                }
            }
            records.add(map);
        }

        DettaglioActivity.startActivityForCart(context, documento.getTablename(), documento.getRowTablename(), records, moduloAnagrafica.getAsString("gguid"));
    }

    /**
     * Reads the record gguidRiga from tablenameRighe and, for each mapping object, evaluates its
     * FROM expression on that record and stores the result in the row field named by its TO key. A
     * field already in filledFields is rewritten only while still empty. Returns only the names
     * written by this call, not the union with filledFields. If the source record is missing,
     * nothing changes and an empty set comes back.
     */
    public static Set<String> confirmCartAbbinamenti(Context context, Syncone syncone, String tablenameRighe, String gguidRiga, JSONArray abbinamenti, Map<String, SynconeCampo> fields, Set<String> filledFields) {
        // Recupero il record di origine della riga del carrello. Da questo si effettuano i vari abbinamenti
        Set<String> newFilledFields = new HashSet<>();
        ContentValues parametriRiga = syncone.modelForTable(tablenameRighe, gguidRiga);

        if (parametriRiga != null) {
            for (int i = 0; i < abbinamenti.length(); i++) {
                JSONObject abbinamento = abbinamenti.optJSONObject(i);
                // Entries of the array that are not JSON objects are skipped.
                if (abbinamento == null) {
                    continue;
                }
                String nomeCampoRiga = Operazionale.nomeCampoInChiaveEspressione(abbinamento.optString("TO"));
                SynconeCampo campoRiga = fields.get(nomeCampoRiga);

                // Mappings whose TO field is not among the row fields, or whose FROM is blank, are
                // ignored.
                if (campoRiga != null && StringUtils.isNotBlank(abbinamento.optString("FROM"))) {
                    //Se il campo è già stato valorizzato, lo si sovrascrive solo se vuoto
                    if (!filledFields.contains(nomeCampoRiga) || campoRiga.isEmpty()) {
                        campoRiga.setObj(Operazionale.stringByReplacingVariableDescription(context, abbinamento.optString("FROM"), parametriRiga, null, null));
                        newFilledFields.add(nomeCampoRiga);
                    }
                }
            }
        }

        return newFilledFields;
    }
}
