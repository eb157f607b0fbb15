/*
 * Static helpers that read the JSON "param" column of a form row to produce a SQL filter, a
 * user-value swapper and list-layout overrides. Each catches JSON errors and falls back to a
 * default, so unreadable parameters never propagate an exception.
 */
package info.done.nios4.moduli.common;

import android.content.ContentValues;

import info.done.syncone.Syncone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ModuloUtils {

    public static String getModuloFiltroSQL(ContentValues modulo) {
        // "1" is an always-true SQL condition, returned when there is no filter or the parameters
        // are not valid JSON.
        String res = "1";
        try {
            JSONObject param;
            if (modulo != null && new JSONObject(modulo.getAsString("param")) != null) {
                param = new JSONObject(modulo.getAsString("param"));
                if (StringUtils.isNotBlank(param.optString("FSQLV"))) {
                    // Wrapping in parentheses keeps the filter intact when joined with AND, e.g.
                    // FSQLV "a=1 OR b=2" gives "(a=1 OR b=2)".
                    res = "("+param.optString("FSQLV")+")";
                }
            }
        } catch (JSONException e) { /* */ }
        return res;
    }

    public static UserValueSwapper loadUserValueSwapper(Syncone so, ContentValues moduloInfo, boolean usaValoreVariabile) {

        String userTable0 = null;
        String userGGUID0 = null;
        String userDisplay0 = null;

        // Opzioni
        if (moduloInfo != null) {
            try {
                // optString returns "" for missing keys, and blank values make the swapper load
                // nothing.
                JSONObject param = new JSONObject(moduloInfo.getAsString("param"));

                // Comportamento su sostituzione utente
                userTable0 = param.optString("user_valuetable");
                userGGUID0 = param.optString("user_fieldgguid");
                // usaValoreVariabile picks the "user_fieldvaluevar" expression instead of
                // "user_fieldvalue".
                userDisplay0 = param.optString(usaValoreVariabile ? "user_fieldvaluevar" : "user_fieldvalue");

            } catch (JSONException e) {
                /* Nessun comportamento su utente */
            }
        }

        // Ritorna l'oggetto
        return UserValueSwapper.load(so, userTable0, userGGUID0, userDisplay0);
    }

    /**
     * Unisce parametri di configurazione lista con quelli di dettaglio
     */
    public static JSONObject mergeListLayoutWithModulo(JSONObject listLayout, ContentValues modulo, boolean autoLayout) {
        JSONObject listLayout1;
        try {
             // The layout is copied through its string form so the caller's object is not
             // modified; a null layout starts empty.
             listLayout1 = new JSONObject((listLayout == null ? "{}" : listLayout.toString()));
        } catch (JSONException e1) {
            return new JSONObject();
        }

        if (modulo != null ) {
            try {

                JSONObject params = new JSONObject(modulo.getAsString("param"));
                for (String key : new String[]{ "subtitle", "value" }) {
                    // With autoLayout the "oo_"-prefixed keys are read, e.g. params
                    // {"oo_value":"x"} set "value" to "x"; blank values leave the layout's own
                    // entry in place.
                    String k = (autoLayout ? "oo_" + key : key);
                    if (StringUtils.isNotBlank(params.optString(k))) {
                        listLayout1.put(key, params.optString(k));
                    }
                }

            } catch (JSONException e) {
                /* */
            }
        }
        return listLayout1;
    }
}
