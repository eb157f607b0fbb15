/*
 * Builds and converts the field maps that stand for one record, with time-stamp, coordinate and
 * format helpers around them. buildRecord first fills fixed system columns from the source row. It
 * then adds one SynconeCampo per declared field, plus its compound sub-fields, taking values from
 * the row or from getDefaultObjForCampo, and can mark original values from a second row.
 * recordToContentValues goes the other way, turning each field into a column value by its type.
 * When given a Syncone, it also resolves user fields into the uta column through
 * SynconeUsersProvider. Tids are yyyyMMddHHmmss numbers read and written in local time or GMT.
 */
package info.done.syncone;

import android.content.ContentValues;

import com.google.android.gms.maps.model.LatLng;

import info.done.nios4.espressioni.Operazionale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serie di funzioni di aiuto per SYNCONE
 *
 */
final public class SynconeUtils {

    /**
     * Genera un GGUID valido per SYNCONE
     */
    public static String randomGguid() { return UUID.randomUUID().toString(); }

    /**
     * Genera un oggetto contenente tutti i campi di una tabella.
     *
     * Il record ramo table_RAM viene rappresentato con un Map del seguente tipo:
     *
     * Map<String, SynconeCampo>
     *   |_gguid           ->    251c2190-5067-49dc-a666-613f14eb30d5
     *   |_tid             ->    368546998211
     *   |_eli             ->    0
     *   |_arc             ->    0
     *   |_ut              ->    [email utente]
     *   |_ind             ->    1
     *   |_exp             ->    0
     *   |_gguidp          ->    FDFA7901-17F0-4946-B539-6570A08CFF7A
     *   |_uta             ->    0
     *   |_tap             ->    0
     *   |_dsp             ->    Cortesie
     *   |_dsc             ->    Vattelapesca
     *   |_dsq1            ->    0
     *   |_dsq2            ->    0
     *   |_utc             ->    0
     *   |_tidc            ->    0
     *   |_[nomecampo]     ->    [valore campo o oggetto composto]
     *
     *   I campi che presentano un altra struttura rispetto a quella presente sulla tabella fisica della cache offline
     *   (per esempio cellulare, telefono, indirizzo, nome, ecc.), sono delle strutture complesse composte da diversi
     *   valori.
     *
     * @param gguid         gguid del record
     * @param fieldsVS      elenco dei campi della tabella
     * @param dbRS          un result-set contenente il record da preparare
     * @param owner         il possessore dell'informazione
     * @return ritorna il map con i dati del campo
     */
    public  static Map<String, SynconeCampo> buildRecord(String gguid, List<ContentValues> fieldsVS,
                                                         ContentValues dbRS, SynconeCampo.Owner owner) {

        // Converto il cv in map
        Map<String, Object> mFromRS = new HashMap<>();
        // Copies the ContentValues into a plain map for the main overload; this path never applies
        // defaults and has no data source or original row.
        for (String col : dbRS.keySet()) mFromRS.put(col, dbRS.get(col));

        return SynconeUtils.buildRecord(gguid, fieldsVS, mFromRS, owner, false, null);
    }

    public  static Map<String, SynconeCampo> buildRecord(String gguid, List<ContentValues> fieldsVS,
                                                         Map<String, Object> dbRS, SynconeCampo.Owner owner,
                                                         boolean setDefaultValues, Operazionale.DataSource dataSource) {
        // Passes no original row, so original values stay as read from dbRS.
        return buildRecord(gguid, fieldsVS, dbRS, null, owner, setDefaultValues, dataSource);
    }

    public  static Map<String, SynconeCampo> buildRecord(String gguid, List<ContentValues> fieldsVS,
                                                         Map<String, Object> dbRS, Map<String, Object> dbROM, SynconeCampo.Owner owner,
                                                         boolean setDefaultValues, Operazionale.DataSource dataSource) {

        Map<String, SynconeCampo> mapRecords = new HashMap<>();

        SynconeCampo campo;

        /*
         * Per ogni tabella la riga di default indica i campi obbligatori per lo scaricamento
         */
        mapRecords.put("gguid" ,   new SynconeCampo("gguid" , 0  , gguid, owner, gguid));
        // The system columns are created before any declared field, so a declared field with one
        // of these names is skipped below. gguid always comes from the parameter; a key missing
        // from dbRS gives null.
        mapRecords.put("tid"   ,   new SynconeCampo("tid"   , 17 , dbRS.get("tid")  , owner, gguid));
        mapRecords.put("eli"   ,   new SynconeCampo("eli"   , 4  , dbRS.get("eli")  , owner, gguid));
        mapRecords.put("arc"   ,   new SynconeCampo("arc"   , 9  , dbRS.get("arc")  , owner, gguid));
        mapRecords.put("ut"    ,   new SynconeCampo("ut"    , 0  , dbRS.get("ut")   , owner, gguid));
        mapRecords.put("ind"   ,   new SynconeCampo("ind"   , 17 , dbRS.get("ind")  , owner, gguid));
        mapRecords.put("exp"   ,   new SynconeCampo("exp"   , 0  , dbRS.get("exp")  , owner, gguid));
        mapRecords.put("gguidp",   new SynconeCampo("gguidp", 0  , dbRS.get("gguidp"), owner, gguid));
        mapRecords.put("uta"   ,   new SynconeCampo("uta"   , 0  , dbRS.get("uta")  , owner, gguid));
        mapRecords.put("tap"   ,   new SynconeCampo("tap"   , 0  , dbRS.get("tap")  , owner, gguid));
        mapRecords.put("dsp"   ,   new SynconeCampo("dsp"   , 0  , dbRS.get("dsp")  , owner, gguid));
        mapRecords.put("dsc"   ,   new SynconeCampo("dsc"   , 0  , dbRS.get("dsc")  , owner, gguid));
        mapRecords.put("dsq1"  ,   new SynconeCampo("dsq1"  , 10 , dbRS.get("dsq1") , owner, gguid));
        mapRecords.put("dsq2"  ,   new SynconeCampo("dsq2"  , 10 , dbRS.get("dsq2") , owner, gguid));
        mapRecords.put("utc"   ,   new SynconeCampo("utc"   , 0  , dbRS.get("utc")  , owner, gguid));
        mapRecords.put("tidc"  ,   new SynconeCampo("tidc"  , 17 , dbRS.get("tidc") , owner, gguid));

        for (ContentValues fieldRow : fieldsVS) {

            String nomeCampo = fieldRow.getAsString("fieldname");
            // Names already present are skipped, whether system columns or sub-fields made by an
            // earlier field, so the first definition wins.
            if (!mapRecords.containsKey(nomeCampo)) {
                // Prima creo il campo sull'array
                int tipoCampo = fieldRow.getAsInteger("fieldtype");
                // Starts from the type's default value, which the field keeps when neither branch
                // below sets one.
                campo = new SynconeCampo(fieldRow, SynconeCampo.defaultValueForTipoCampo(tipoCampo), null, gguid);

                // Poi prendo il valore dal record, se presente
                if (dbRS.containsKey(nomeCampo)) {
                    Object obj = dbRS.get(nomeCampo);
                    campo.setObj(obj);
                    campo.setOriginalObj(obj);
                } else if (setDefaultValues) {
                    // No, created on app, apply default if set
                    Object obj = getDefaultObjForCampo(campo, dataSource);
                    // This branch is reached only for fields the row lacks. A null default leaves
                    // the type default in place.
                    if (obj != null) {
                        if (SynconeCampo.isRealNumber(campo.getTipoCampo())) {
                            // Real-number defaults are reduced to digits, commas, dots and minus
                            // signs; for example "€ 1.234,50" becomes "1.234,50". If this throws,
                            // the value is kept unchanged.
                            try { obj = String.valueOf(obj).replaceAll("[^0-9,.-]", ""); } catch (Exception ex) { /*lo lascio com'è*/ }
                        }

                        campo.setObj(obj);
                        campo.setOriginalObj(obj);
                    }
                }

                // The owner is set here because the row-based constructor received null for it.
                campo.setOwner(owner);

                mapRecords.put(nomeCampo, campo);

                // Se sul campo ci sono dei subfield allora popolo il dato
                Map<String, Integer> mapCampiComposti = SynconeCampo.CAMPI_COMPOSTI.get(campo.getTipoCampo());

                // CAMPI_COMPOSTI maps a field type to sub-field prefixes and their types. Each
                // sub-field is named prefix plus field name, so prefix "p_" on field "addr" gives
                // "p_addr". It is read straight from dbRS with no default, so a missing column
                // gives null.
                if (mapCampiComposti != null){
                    String subNomeCampo = null;
                    Integer subTipoCampo= null;
                    Object  subObject  = null;

                    SynconeCampo subCampo = null;

                    for(Map.Entry<String, Integer> mapCampiComposto : mapCampiComposti.entrySet()) {
                        subNomeCampo = mapCampiComposto.getKey() + campo.getNomeCampo();
                        subTipoCampo = mapCampiComposto.getValue();

                        // Valore del sottocampo preso dal record
                        subObject = dbRS.get(subNomeCampo);

                        subCampo = new SynconeCampo(subNomeCampo, subTipoCampo, subObject, owner, gguid);
                        // Sub-fields carry the parent's table name.
                        subCampo.setNomeTabella(campo.getNomeTabella());

                        // inserisco il subcampo sull'array dei campi
                        mapRecords.put(subCampo.getNomeCampo(), subCampo);
                    }
                }
            }
        }

        // Mischio i dati con il DB se specificato
        if (dbROM != null) for (String fieldName : dbROM.keySet()){
            // dbROM only replaces the original value of fields already built, and its other keys
            // are ignored. The current value from dbRS stays, so current and original can differ.
            if (mapRecords.containsKey(fieldName)) Objects.requireNonNull(mapRecords.get(fieldName)).setOriginalObj(dbROM.get(fieldName));
        }

        return mapRecords;
    }

    /**
     * Only the listed types can have a default; every other type returns null. The default is the
     * "def" entry of the field's JSON parameters, and a blank or missing entry gives null.
     */
    public static Object getDefaultObjForCampo(SynconeCampo campo, Operazionale.DataSource dataSource) {
        int tipoCampo = campo.getTipoCampo();

        if (tipoCampo == 18   ||
            tipoCampo == 10   ||
            tipoCampo == 5    ||
            tipoCampo == 3    ||
            tipoCampo == 4    ||
            tipoCampo == 9    ||
            tipoCampo == 17   ||
            tipoCampo == 27   ||
            tipoCampo == 12   ||
            tipoCampo == 31   ||
            tipoCampo == 1012 ||
            tipoCampo == 0    ||
            tipoCampo == 1    ||
            tipoCampo == 14   ||
            tipoCampo == 26   ||
            tipoCampo == 25) {

            JSONObject jsonParametri = campo.getJsonParametriOrEmpty();
            String sDefaultValue = jsonParametri.optString("def");

            if (StringUtils.isNotBlank(sDefaultValue)) {
                // For type 18, a positive def yields the current local-time tid; anything else
                // yields null.
                if (tipoCampo == 18) return SynconeCampo.objToLong(sDefaultValue) > 0 ? Long.valueOf(getTidFromDate(new Date())) : null;

                // For type 4, a positive def yields the Integer 1, and anything else 0.
                if (tipoCampo == 4) return SynconeCampo.objToLong(sDefaultValue) > 0 ? 1 : 0;

                if (sDefaultValue.startsWith("$")) {
                    // A "$" prefix names a variable resolved by the data source. Without a data
                    // source the default is null, not the literal text.
                    if (dataSource != null) {
                        Object valueFromDataSource = dataSource.valueForVariable(sDefaultValue);

                        // Replace , with . if numeric
                        if ((valueFromDataSource instanceof String) && SynconeCampo.isNumber(tipoCampo)) return StringUtils.replace((String)valueFromDataSource, ",", ".");

                        // Non-string values, and strings for non-numeric types, pass through
                        // unchanged; for example "3,5" becomes "3.5" only for numeric types.
                        return valueFromDataSource;
                    }

                    return null;
                } else {
                    // Any other text is returned as a literal string, even for numeric types.
                    return sDefaultValue;
                }
            }
        }

        return null;
    }

    public static ContentValues recordToContentValues(Collection<SynconeCampo> record) {
        return recordToContentValues(record, null);
    }

    /**
     * Each field becomes one column named after the field. Types 3, 5 and 10 are stored as
     * doubles, types 4, 9, 17 and 18 as longs, and every other type as its value's string form.
     */
    public static ContentValues recordToContentValues(Collection<SynconeCampo> record, Syncone so) {
        ContentValues myValues = new ContentValues();
        Set<Integer> userIDs = new HashSet<>();

        for (SynconeCampo campo : record) switch(campo.getTipoCampo()) {
            case 3:
            case 5:
            case 10:
                myValues.put(campo.getNomeCampo(), SynconeCampo.objToDouble(campo.getObj()));
                break;

            case 17:
            case 18:
                myValues.put(campo.getNomeCampo(), SynconeCampo.objToLong(campo.getObj()));
                break;

            case 4:
            case 9:
                myValues.put(campo.getNomeCampo(), SynconeCampo.objToLong(campo.getObj()));
                break;

            case 32:
                myValues.put(campo.getNomeCampo(), campo.getObj().toString());

                // Se ho passato Syncone aggiorno anche gli utenti UTA
                if ((so != null) && !campo.isEmpty()) {
                    // A non-empty user field is matched by label, with display name first, then
                    // initials, then email; unmatched labels add no ID.
                    SynconeUsersProvider.User userInfo = SynconeUsersProvider.getUserByLabel(so, campo.getObj().toString());
                    if (userInfo != null) userIDs.add(userInfo.id);
                }
                break;

            default:
                myValues.put(campo.getNomeCampo(), campo.getObj().toString());
                break;
        }

        // Found IDs replace any uta value the record supplied and are joined with "|" in HashSet
        // order, so {3, 7} may give "3|7" or "7|3". When none are found, the record's own uta
        // value, if any, is kept.
        if (!userIDs.isEmpty()) myValues.put("uta", StringUtils.join(userIDs, '|'));

        return myValues;
    }

    public static Date getDateFromTid(long tid) {
        try {
            // Reads the tid's digits as local time; text that cannot be parsed yields Date(0), the
            // epoch.
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(String.valueOf(tid));
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    public static long getTidFromDate(Date dateTime) {
        try {
            // Formats in local time, so the result differs from getTidFromDateUTC for the same
            // instant by the device's UTC offset.
            return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(dateTime));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Date getDateFromTidUTC(long tid) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // Pinning GMT makes the same tid map to the same instant on every device.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            return sdf.parse(String.valueOf(tid));
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    public static long getTidFromDateUTC(Date d) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            return Long.parseLong(sdf.format(d));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return il tid relativo al momento attuale
     */
    public static long getTidNow() {
        // Uses GMT, while type-18 defaults in getDefaultObjForCampo use local time.
        return getTidFromDateUTC(new Date());
    }

    public static boolean isProbablyTID(String probablyTID) {
        probablyTID = StringUtils.trimToEmpty(probablyTID);
        // Trims first and rejects any other length before the regex runs. The regex then requires
        // a year from 1800 to 2199 and in-range month, day, hour, minute and second.
        if (probablyTID.length() != 14) return false;

        return probablyTID.matches("^((18|19|20|21)[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])([0-1][0-9]|2[0-3])([0-5][0-9])([0-5][0-9])$");
    }

    public static LatLng getLatLng(ContentValues row, String tag) {
        // For tag "pos" the keys are "lat_pos" and "lng_pos".
        return getLatLng(row, "lat_" + tag, "lng_" + tag);
    }

    public static LatLng getLatLng(ContentValues row, String latKey, String lngKey) {
        LatLng coords = null;

        Double lat = row.getAsDouble(latKey);
        Double lng = row.getAsDouble(lngKey);

        // Returns null when either coordinate is missing, and also at exactly (0, 0), which is
        // treated as no position.
        if ((lat != null) && (lng != null) && ((lat != 0.0) || (lng != 0.0))) coords = new LatLng(lat, lng);

        return coords;
    }

    /**
     * Builds a map of this collection's field records to the limited set of data we need for format parsing.
     */
    public static Map<String, Map<String, Object>> buildFormatInfo(Collection<ContentValues> sqliteFields) {
        Map<String, Map<String, Object>> fieldData = new HashMap<>();
        String[] jsonCols = {"style", "param"};

        for (ContentValues field : sqliteFields) {
            Map<String, Object> row = new HashMap<>();

            Integer tipoCampo = field.getAsInteger("fieldtype");
            // A missing fieldtype is stored as 0.
            row.put("fieldtype", tipoCampo == null ? 0 : tipoCampo);

            for (String col : jsonCols) {
                try {
                    row.put(col, new JSONObject(field.getAsString(col)));
                } catch (JSONException e) {
                    // Malformed JSON becomes an empty object, so readers can use opt methods
                    // without null checks.
                    row.put(col, new JSONObject());
                }
            }

            // Keyed by fieldname; a later field with the same name replaces an earlier one.
            fieldData.put(field.getAsString("fieldname"), row);
        }

        return fieldData;
    }

    public static int getNextInd(Syncone so, String tablename) {
        // Yields one past the highest ind, for example 41 gives 42. On an empty table MAX is NULL,
        // so n is null and 1 is returned.
        ContentValues indRow = Syncone.getFirst(so.modelForQuery("SELECT MAX(ind) + 1 AS n FROM " + tablename));
        if (indRow != null) {
            Integer ind = indRow.getAsInteger("n");
            if (ind != null) return ind;
        }

        return 1;
    }

}
