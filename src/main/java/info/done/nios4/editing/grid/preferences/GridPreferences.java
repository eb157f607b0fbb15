/*
 * Holds one user's grid column settings for one table: which fields are shown, in what order, and
 * how wide. The constructor joins a stored JSON array of entries with the table's field rows. It
 * sets entries naming no known field aside, drops fields that cannot be edited or shown, and fills
 * in any missing entries and widths. load reads that JSON from the current user's so_gridusers
 * row. The getters sort entries by their IN value, then by each field's columnindex and ind. The
 * setters change entries in place and clear the cached column list. save writes every entry back
 * to the row and flags an automatic sync.
 */
package info.done.nios4.editing.grid.preferences;

import android.content.ContentValues;

import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridPreferences {

    public static float COLS_WIDTH_FACTOR_PHONE = 0.9f;
    public static float COLS_WIDTH_FACTOR_TABLET = 1.2f;

    /**
     * Fallback width when neither the stored entry nor the field row gives a positive width; used
     * by the constructor and by getColumnWidth.
     */
    public static int COLS_WIDTH_DEFAULT = 200;


    /**
     * One visible grid column, with the width already resolved through getColumnWidth and a label
     * taken from the field row when there is one.
     */
    public static class Column {
        public String fieldname;
        public String label;
        public int width;

        public Column(String fieldname, String label, int width) {
            this.fieldname= fieldname;
            this.label= label;
            this.width= width;
        }
    }


    /**
     * One stored entry per field, serialized under the short keys shown: NC holds the field name
     * and map key, IN the order index, VS the visible flag and WD the width in the same units as
     * columnwidth.
     */
    private static class Preference {

        private int IN = 0;
        private boolean VS = false;
        private int WD = 0;
        private int SO = 0;
        private String NC;

        /**
         * An entry without NC cannot be matched to a field, so it throws, and the constructor's
         * loop catches that and skips the entry. Absent IN, WD and SO read as 0 and absent VS
         * reads as false.
         */
        private Preference(JSONObject data) throws PreferenceInvalidException {
            String nc= SynconeJSONUtils.optString(data, "NC", null);
            if (nc ==null) {
                throw new PreferenceInvalidException();
            }
            this.NC= nc;
            this.IN = SynconeJSONUtils.optInt(data, "IN", 0);
            this.VS = SynconeJSONUtils.optTruthy(data, "VS");
            this.WD = SynconeJSONUtils.optInt(data, "WD", 0);
            this.SO = SynconeJSONUtils.optInt(data, "SO", 0);
        }

        /**
         * Default entry built from a field row: visible when viewcolumn is above 0, width from
         * columnwidth, and IN 0, so ordering falls back to columnindex and ind. A null row gives a
         * hidden entry with width 0.
         */
        private Preference(String fieldname, ContentValues fieldRecord) {
            this.NC = fieldname;
            this.IN = 0;
            this.VS = fieldRecord != null && fieldRecord.getAsInteger("viewcolumn") > 0;
            this.WD = fieldRecord != null ? fieldRecord.getAsInteger("columnwidth") : 0;
            this.SO = 0;
        }

        /**
         * VS is written as 1 or 0 so optTruthy can read it back. A JSONException is swallowed, and
         * whatever keys were already put are returned.
         */
        private JSONObject toJSONObject() {
            JSONObject data = new JSONObject();
            try {
                data.putOpt("NC", NC);
                data.putOpt("IN", IN);
                data.putOpt("VS", VS ? 1 : 0);
                data.putOpt("WD", WD);
                data.putOpt("SO", SO);
            } catch (JSONException ignored) {
            }
            return data;
        }

    }

    /**
     * Marker thrown only when an entry has no NC.
     */
    private static class PreferenceInvalidException extends Exception {

    }

    private final String tablename;
    /**
     * Field rows keyed by fieldname; a later row with the same name replaces an earlier one.
     */
    private final Map<String, ContentValues> fieldsMap;
    /**
     * Entries for this table's fields; after construction it holds exactly the fields that passed
     * the type and permission filter.
     */
    private final Map<String, Preference> preferencesMap;
    /**
     * Entries whose NC matches no field row; they are not shown or edited, only kept so save
     * writes them back unchanged.
     */
    private final Map<String, Preference> preferencesMapUnknown;

    public GridPreferences(Syncone syncone, String tablename, List<ContentValues> fieldsOfTable, JSONArray preferencesRaw) {
        this.tablename = tablename;

        // List of fields
        fieldsMap = new HashMap<>();
        for(ContentValues field : fieldsOfTable) {
            String fieldname = field.getAsString("fieldname");
            fieldsMap.put(fieldname, field);
        }

        // Parsed preferences
        preferencesMap = new HashMap<>();
        preferencesMapUnknown = new HashMap<>();
        if (preferencesRaw != null) {
            for (int index =0; index<preferencesRaw.length(); index++) {
                try {
                    JSONObject preferenceRaw = preferencesRaw.optJSONObject(index);
                    Preference preference = new Preference(preferenceRaw);
                    // An entry goes to preferencesMap only when its name matches a field row.
                    // Duplicate NC values in the array leave the later entry in place.
                    ContentValues field = fieldsMap.get(preference.NC);
                    if (field != null) {
                        preferencesMap.put(preference.NC, preference);
                    } else {
                        preferencesMapUnknown.put(preference.NC, preference);
                    }
                } catch (PreferenceInvalidException e) {
                    // Skip
                }
            }
        }


        // Calculate missing preferences on current fields
        boolean shouldCloseDatabase = syncone.openDatabase();
        // A stored entry for a field dropped here is removed from preferencesMap and was never put
        // in the unknown map, so save will not write it back.
        for(ContentValues field : fieldsOfTable) {
            // Get info
            String fieldname= field.getAsString("fieldname");
            int fieldtype = field.getAsInteger("fieldtype");

            // Filter out non editables
            if (fieldtype==11 || fieldtype==33 || fieldtype==34 || !syncone.isUserAllowed(field.getAsLong("displayable"))) {
                preferencesMap.remove(fieldname);
                continue;
            }

            Preference preference = preferencesMap.get(fieldname);
            if (preference == null) {
                // No stored entry for this field, so one is built from the field row's viewcolumn
                // and columnwidth.
                preference = new Preference(fieldname, field);
                preferencesMap.put(fieldname, preference);
            }
            // Width fallback chain: stored WD, then the field's columnwidth, then
            // COLS_WIDTH_DEFAULT. For example, WD 0 with columnwidth 0 ends at 200.
            if (preference.WD==0) {
                preference.WD = field.getAsInteger("columnwidth");
            }
            if (preference.WD==0) {
                preference.WD = COLS_WIDTH_DEFAULT;
            }
        }
        // Closes only when this constructor's own openDatabase call returned true.
        if (shouldCloseDatabase) {
            syncone.closeDatabase();
        }

    }

    /**
     * Builds preferences from the current user's row. A missing row, or a param that is not a JSON
     * array, leaves preferencesRaw null, so every entry comes from the field defaults.
     */
    public static GridPreferences load(Syncone syncone, String tablename, List<ContentValues> fieldsOfTable) {
        boolean shouldCloseDatabase = syncone.openDatabase();

        // Get raw str for this user
        ContentValues ma = syncone.getUserInfo();
        // The user id selects the so_gridusers row together with the table name, so each user
        // keeps separate settings.
        int userId= ma.getAsInteger("id");
        ContentValues preferencesRecord = getPreferencesRecordForUser(syncone, tablename, userId);
        JSONArray preferencesRaw= null;

        if (preferencesRecord != null) {
            String paramRaw = preferencesRecord.getAsString("param");
            try {
                preferencesRaw = new JSONArray(paramRaw);
            } catch (JSONException ignored) {
            }
        }

        // Parse param into preferences
        GridPreferences preferences= new GridPreferences(syncone, tablename, fieldsOfTable, preferencesRaw);

        if (shouldCloseDatabase) {
            syncone.closeDatabase();
        }

        return preferences;
    }

    /**
     * True when no field passed the constructor's filter.
     */
    public boolean isEmpty() {
        return preferencesMap.isEmpty();
    }

    /**
     * Returns a new sorted list on each call. Entries with equal IN are ordered by their fields'
     * columnindex, then ind, with a missing field counting as 0. For example, two default entries
     * (IN 0) with columnindex 5 and 2 put the second first.
     */
    public List<Preference> getPreferences() {
        List<Preference> list = new ArrayList<>(preferencesMap.values());
        Collections.sort(list, (Preference o1, Preference o2) ->{
                    if (o1.IN == o2.IN) {
                        ContentValues field1= fieldsMap.get(o1.NC);
                        ContentValues field2= fieldsMap.get(o2.NC);
                        int i1= field1 != null ? field1.getAsInteger("columnindex") : 0;
                        int i2= field2 != null ? field2.getAsInteger("columnindex") : 0;
                        int in1= field1 != null ? field1.getAsInteger("ind") : 0;
                        int in2= field2 != null ? field2.getAsInteger("ind") : 0;
                        if (i1 < i2) return -1;
                        if (i1 == i2) return Integer.compare(in1, in2);
                        return 1;
                    }
                    // A higher IN sorts later; IN 3 against IN 1 returns 1.
                    return o1.IN >= o2.IN ? 1 : -1;   // Order by index
                }
        );
        return list;
    }

    /**
     * Cache for getColumns, reset to null by invalidateBuffers after any setter changes an entry.
     */
    private List<Column> columnsBuffer= null;

    /**
     * Built once from the sorted entries, keeping only visible ones. Later calls return the same
     * list until a setter clears the cache.
     */
    public List<Column> getColumns() {
        if (columnsBuffer == null) {
            columnsBuffer = new ArrayList<>();
            for (Preference preference: getPreferences()) {
                if (preference.VS) {
                    ContentValues field = fieldsMap.get(preference.NC);
                    int width= getColumnWidth(preference.NC);
                    columnsBuffer.add(new Column(
                            preference.NC,
                            field != null ? GridPreferencesUtils.getFieldColumnLabel(field) : preference.NC,
                            width
                    ));
                }
            }
        }
        return columnsBuffer;
    }

    /**
     * Every entry, visible or hidden, mapped to its field row in sorted order. The adapter uses
     * this for its rows and the drag logic uses it for positions, so both see the same order.
     */
    public List<ContentValues> getDisplayableFields() {
        List<ContentValues> fields = new ArrayList<>();
        for (Preference preference: getPreferences()) {
            ContentValues field= fieldsMap.get(preference.NC);
            if (field != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Names with no entry, such as filtered or unknown fields, read as hidden.
     */
    public boolean isFieldVisible(String fieldname) {
        Preference preference= preferencesMap.get(fieldname);
        return preference != null && preference.VS;
    }

    /**
     * Names with no entry are ignored, and nothing is invalidated.
     */
    public void setFieldVisibility(String fieldname, boolean visible) {
        Preference preference= preferencesMap.get(fieldname);
        if (preference != null) {
            preference.VS = visible;
            invalidateBuffers();
        }
    }

    /**
     * The index feeds the IN comparison in getPreferences. Callers give every field a distinct
     * index so the columnindex fallback is not used.
     */
    public void setFieldIndex(String fieldname, int index) {
        Preference preference= preferencesMap.get(fieldname);
        if (preference != null) {
            preference.IN = index;
            invalidateBuffers();
        }
    }

    /**
     * Resolves the same fallback chain as the constructor: positive WD, else the field's positive
     * columnwidth, else 200.
     */
    public int getColumnWidth(String fieldname) {
        Preference preference= preferencesMap.get(fieldname);
        if (preference != null) {
            ContentValues field = fieldsMap.get(preference.NC);
            int width = preference.WD > 0 ? preference.WD : (field != null ? field.getAsInteger("columnwidth") : 0);
            if (width > 0) {
                return width;
            }
        }
        return COLS_WIDTH_DEFAULT;
    }

    /**
     * Needs both an entry and a field row. Widths below 30 are raised to 30, so 12 is stored as
     * 30.
     */
    public void setColumnWidth(String fieldname, int width) {
        Preference preference= preferencesMap.get(fieldname);
        ContentValues field = fieldsMap.get(fieldname);
        if (preference != null && field != null) {
            preference.WD = Math.max(30, width);
            invalidateBuffers();
        }
    }

    /**
     * Looks up the row by table name and user id; callers treat a null result as no stored row
     * yet.
     */
    private static ContentValues getPreferencesRecordForUser(Syncone syncone, String tablename, final int userId) {
        List<ContentValues> preferencesRecordList = syncone.modelForTable("so_gridusers", null, "tid", false, "tablename = ? AND id = ?", new String[]{tablename, String.valueOf(userId)});
        return Syncone.getFirst(preferencesRecordList);
    }

    /**
     * Does nothing for a blank table name, since no row could be keyed by it.
     */
    public void save(Syncone syncone) {
        if (StringUtils.isBlank(tablename)) {
            return;
        }

        // Calculate union of parsed and known preferences
        Map<String, Preference> newPreferencesMap= new HashMap<>();
        newPreferencesMap.putAll(preferencesMapUnknown);
        // Known entries are put after the unknown ones, so a known entry wins on any shared name.
        newPreferencesMap.putAll(preferencesMap);

        // Serialize preferences
        JSONArray jsonArray= new JSONArray();
        // HashMap order makes the array order arbitrary; display order lives only in each entry's
        // IN.
        for (String nc: newPreferencesMap.keySet()) {
            if (StringUtils.isNotBlank(nc)) {
                Preference preference = newPreferencesMap.get(nc);
                if (preference != null) {
                    JSONObject data = preference.toJSONObject();
                    jsonArray.put(data);
                }
            }
        }

        // Get preferences record for this user
        ContentValues ma = syncone.getUserInfo();
        final int userId= ma.getAsInteger("id");
        ContentValues preferencesRecord = getPreferencesRecordForUser(syncone, tablename, userId);

        // Create if it does not exist
        if (preferencesRecord == null) {
            ContentValues structure= new ContentValues();
            Map<String, SynconeCampo> rrId= SynconeUtils.buildRecord(SynconeUtils.randomGguid(), new ArrayList<>(), structure, null);
            preferencesRecord= SynconeUtils.recordToContentValues(rrId.values());
            preferencesRecord.put("tablename", tablename);
            preferencesRecord.put("id", userId);
        }

        // Replace preferences serialized
        preferencesRecord.put("param", jsonArray.toString());

        // Save
        syncone.updateRecords("so_gridusers", Collections.singletonList(preferencesRecord));

        // Plan sync soon
        syncone.flagAutoSync();
    }

    /**
     * Called by each setter that changes an entry, so getColumns rebuilds from the new state.
     */
    private void invalidateBuffers() {
        columnsBuffer= null;
    }

}
