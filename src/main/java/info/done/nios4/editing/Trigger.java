package info.done.nios4.editing;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Trigger del parametro "trigger" di una tabella. Ogni voce ha "tab" (tabella collegata), "where"
 * (condizione SQL su quella tabella, dove i [campi] sono i valori del record in modifica, passati
 * come parametri) e "set" (coppie FROM/TO).
 * Lettura (senza "type" o "type":"R", con "key" = campi che la fanno scattare): legge il primo
 * record collegato e scrive nei campi TO il testo FROM coi valori di quel record; se non c'è,
 * i campi TO vengono svuotati.
 * Scrittura ("type":"W"): dopo il salvataggio aggiorna i record collegati, TO è una colonna della
 * tabella collegata e FROM un'espressione dove [x] è il record salvato e {x} il record collegato.
 */
public final class Trigger {

    private static final Pattern CAMPO = Pattern.compile("\\[([a-zA-Z0-9_.#]+)]");

    private Trigger() {
    }

    public static void eseguiTriggerLettura(Context context, Syncone syncone, Map<String, SynconeCampo> row, JSONObject trigger,
                                            Operazionale.DataSource dataSource, Set<String> campiCalcolati, Set<String> campiSbiancati) {
        JSONArray set = trigger.optJSONArray("set");
        if (set == null || "W".equalsIgnoreCase(trigger.optString("type"))) return;
        Map<String, Object> valori = new HashMap<>();
        for (SynconeCampo campo : row.values()) valori.put(campo.getNomeCampo(), campo.getObj());
        List<ContentValues> collegati = collegati(syncone, trigger, valori);
        ContentValues record = collegati.isEmpty() ? null : collegati.get(0);
        for (int i = 0; i < set.length(); i++) {
            JSONObject coppia = set.optJSONObject(i);
            if (coppia == null) continue;
            String to = Operazionale.nomeCampoInChiaveEspressione(coppia.optString("TO"));
            SynconeCampo campo = row.get(to);
            if (campo == null) continue;
            if (record == null) {
                campiSbiancati.add(to);
            } else {
                campiSbiancati.remove(to);
                campo.setObj(Operazionale.stringByReplacingVariableDescription(context, coppia.optString("FROM"), record, dataSource, null));
                campiCalcolati.add(to);
            }
        }
    }

    public static void eseguiTriggerScrittura(Context context, Syncone syncone, SynconeTable table, ContentValues record, Operazionale.DataSource dataSource) {
        JSONArray triggers = table.getParametriOrEmpty().optJSONArray("trigger");
        if (triggers == null) return;
        Map<String, Object> valori = new HashMap<>();
        for (String key : record.keySet()) valori.put(key, record.get(key));
        for (int t = 0; t < triggers.length(); t++) {
            JSONObject trigger = triggers.optJSONObject(t);
            JSONArray set = trigger != null ? trigger.optJSONArray("set") : null;
            if (set == null || !"W".equalsIgnoreCase(trigger.optString("type"))) continue;
            String tab = trigger.optString("tab");
            List<ContentValues> collegati = collegati(syncone, trigger, valori);
            for (ContentValues collegato : collegati) {
                Map<String, Object> costanti = new HashMap<>();
                for (String key : record.keySet()) costanti.put("[" + key + "]", record.get(key));
                for (String key : collegato.keySet()) costanti.put("{" + key + "}", collegato.get(key));
                for (int i = 0; i < set.length(); i++) {
                    JSONObject coppia = set.optJSONObject(i);
                    if (coppia == null) continue;
                    String from = coppia.optString("FROM");
                    String to = Operazionale.nomeCampoInChiaveEspressione(coppia.optString("TO"));
                    Number numero = Operazionale.build(from, costanti, dataSource).computeResult();
                    if (numero != null) collegato.put(to, numero.doubleValue());
                    else collegato.put(to, Operazionale.stringByReplacingVariableDescription(context, conCollegato(from, costanti), record, dataSource, null));
                }
                Timber.v("TRIGGER SCRITTURA %s -> %s %s", table.getNomeTabella(), tab, collegato.getAsString("gguid"));
                if (syncone.updateRecords(tab, Collections.singletonList(collegato))) syncone.flagAutoSync();
            }
        }
    }

    /**
     * I record non eliminati della tabella "tab" che soddisfano "where"; nessuno se manca uno dei
     * due.
     */
    private static List<ContentValues> collegati(Syncone syncone, JSONObject trigger, Map<String, Object> valori) {
        String tab = trigger.optString("tab");
        String where = trigger.optString("where");
        if (StringUtils.isAnyBlank(tab, where)) return new ArrayList<>();
        List<String> args = new ArrayList<>();
        Matcher m = CAMPO.matcher(where);
        StringBuffer sql = new StringBuffer();
        while (m.find()) {
            Object valore = valori.get(m.group(1));
            args.add(valore != null ? valore.toString() : "");
            m.appendReplacement(sql, "?");
        }
        m.appendTail(sql);
        return syncone.modelForTable(tab, null, null, "eli = 0 AND (" + sql + ")", args.toArray(new String[0]));
    }

    /**
     * Il testo con i {campi} sostituiti dai valori del record collegato.
     */
    private static String conCollegato(String testo, Map<String, Object> costanti) {
        for (Map.Entry<String, Object> c : costanti.entrySet()) {
            if (!c.getKey().startsWith("{")) continue;
            testo = testo.replace(c.getKey(), c.getValue() != null ? c.getValue().toString() : "");
        }
        return testo;
    }
}
