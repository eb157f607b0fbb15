/*
 * Replaces fields of a record with values from a linked record that belongs to the current user.
 * The constructor collects [key!field] pairs from expressions, loadBuffer queries the linked table
 * for the user's rows and indexes them by the link field, and getUserRecord returns a copy of a
 * row with the mapped fields overwritten. Instances come from load, which runs both steps in that
 * order.
 */
package info.done.nios4.moduli.common;

import android.content.ContentValues;

import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Rappresenta un mapping di scambio valori tra un utente e sue informazioni
 */
public class UserValueSwapper {
    /**
     * pairsMap maps a record field to the linked-table field that supplies its value;
     * swapBufferByGGUID maps a link value to the linked row.
     */
    protected Map<String, String> pairsMap = new HashMap<>();
    protected Map<String, ContentValues> swapBufferByGGUID = new HashMap<>();

    protected UserValueSwapper(List<?> programmaOrFiltro) {
        if (programmaOrFiltro != null) {
            // .. queste espressioni hanno la sintassi [chiave!valore_della_scheda]
            Pattern regex = Pattern.compile("\\[([^!]+)!([^!]+)]", Pattern.CASE_INSENSITIVE);
            for (Object o : programmaOrFiltro) {
                // Null elements count as empty text and other objects are read through
                // String.valueOf.
                Matcher m = regex.matcher((o == null ? "" : String.valueOf(o)));

                while (m.find()) {
                    String key = m.group(1);
                    String v = m.group(2);
                    if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(v)) {
                        pairsMap.put(key, v);
                    }
                }
            }
        }
    }

    protected UserValueSwapper(String programmaOrFiltro) {
        // A null string yields no pairs, so nothing is ever swapped.
        this(programmaOrFiltro == null ? null : Collections.singletonList(programmaOrFiltro));
    }

    public static UserValueSwapper load(Syncone so, String table, String fieldGGUID, String programmaOrFiltro) {
        UserValueSwapper s = new UserValueSwapper(programmaOrFiltro);
        s.loadBuffer(so, table, fieldGGUID);
        return s;
    }
    public static UserValueSwapper load(Syncone so, String table, String fieldGGUID, List<?> programmaOrFiltro) {
        UserValueSwapper s = new UserValueSwapper(programmaOrFiltro);
        s.loadBuffer(so, table, fieldGGUID);
        return s;
    }

    private void loadBuffer(Syncone so, String table, String fieldGGUID) {
        // The link column name is derived from the field gguid through Operazionale.
        String fieldName = Operazionale.nomeCampoInChiaveEspressione(fieldGGUID);

        // Legge dati
        if (StringUtils.isNotBlank(table) && StringUtils.isNotBlank(fieldName) && !pairsMap.isEmpty()) {

            // Colonne
            List<String> experr = new ArrayList<>(pairsMap.values());
            // The query selects the mapped fields plus the link column.
            experr.add(fieldName);
            // uta holds pipe-separated user ids; wrapping it in pipes makes LIKE match whole ids
            // only: user 7 matches "17|7" as "|17|7|", but not "17" alone as "|17|".
            String andA = "('|' || uta || '|') LIKE '%|" + so.getUserInfo().getAsInteger("id") + "|%'";

            // Query
            for (ContentValues row : so.modelForTable(table, experr.toArray(new String[]{}), null, "eli = 0 AND "+andA, null)) {

                // Estrai GGUID
                String gguid = row.getAsString(fieldName);
                // Rows with a blank link value are skipped, and a repeated link value keeps the
                // last row read.
                if (StringUtils.isNotBlank(gguid)) {
                    swapBufferByGGUID.put(gguid, row);
                }

            }

        }
    }

    public ContentValues getUserRecord(ContentValues row) {
        // Works on a copy, so the caller's row is never changed.
        ContentValues row1 = new ContentValues(row);

        // Scambia info utente se esiste un mapping link utente<-->record
        if (row.containsKey("gguid")) {
            String gguid = row.getAsString("gguid");
            ContentValues ur = swapBufferByGGUID.get(gguid);

            if (ur != null) {
                for (String key : pairsMap.keySet()) {
                    String userField = pairsMap.get(key);
                    // Only fields present in the linked row are replaced; the others keep their
                    // original values.
                    if (userField != null && ur.containsKey(userField)) {
                        row1.put(key, ur.getAsString(userField));
                    }
                }
            }
        }

        return row1;
    }
}
