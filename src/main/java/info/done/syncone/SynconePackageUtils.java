/*
 * Applies the optional parts of a package to a Syncone database. checkConditions checks that named
 * tables and fields are present, or absent when prefixed with "!", by querying so_tables and
 * so_fields. executeActions adds table names to the additionals_tables or duplications_tables list
 * in the param JSON of an so_tables row, writes the row back and records the change on the Syncone
 * update event. Both read JSON shaped as in the samples above each method and skip entries that
 * are blank or malformed.
 */
package info.done.syncone;

import android.content.ContentValues;

import info.done.nios4.R;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class SynconePackageUtils {

  /*
    JSONObject Conditions:
    "conditions": {
      "tables": ["table1", "!table2", "!table3", "lastTable"], // "!" to invert condition
      "fields": ["table1.fieldA", "!table2.fieldB", "!tableX.fieldY"] // "!" to invert condition
    }
  */
  public static void checkConditions(final Syncone syncone, final JSONObject conditions) throws SynconeException {
    // A null conditions object passes; the first unmet condition throws SynconeException.Localized
    // with PACKAGE_MISMATCH, and later entries are not checked.
    if (null != conditions) {
      JSONArray tables_json = conditions.optJSONArray("tables");
      if (null != tables_json) {
        for (int i = 0; i < tables_json.length(); i++) {
          final String table_name = tables_json.optString(i);
          if (!StringUtils.isNotBlank(table_name)) {
            // String not set ...
            continue;
          }
          boolean invert = StringUtils.startsWith(table_name, "!");
          // The leading "!" is stripped before the lookup, which ignores case: "!Table2" fails if
          // so_tables holds a row named table2.
          boolean exists = syncone.modelHasRecords("so_tables", "tablename = ? COLLATE NOCASE", new String[]{((invert)?table_name.substring(1):table_name)});
          if ((!invert && !exists) || (invert && exists)) {
            throw new SynconeException.Localized(("Table condition not satisfied: " + table_name), R.string.PACKAGE_MISMATCH);
          }
        }
      }
      JSONArray fields_json = conditions.optJSONArray("fields");
      if (null != fields_json) {
        for (int i = 0; i < fields_json.length(); i++) {
          final String field_path = fields_json.optString(i);
          if (!StringUtils.isNotBlank(field_path)) {
            // String not set ...
            continue;
          }
          boolean invert = StringUtils.startsWith(field_path, "!");
          // The path splits at the first dot only, so "t.a.b" gives ["t","a.b"]; a path with no
          // dot yields one part and is skipped below rather than treated as a failure.
          String[] parts = StringUtils.splitByWholeSeparator(((invert)?field_path.substring(1):field_path), ".", 2);
          if (parts.length != 2) {
            // Field not of type tableName.fieldName
            continue;
          }
          // The two parts bind in order to the tablename and fieldname placeholders.
          boolean exists = syncone.modelHasRecords("so_fields", "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE", parts);
          if ((!invert && !exists) || (invert && exists)) {
            throw new SynconeException.Localized(("Field condition not satisfied: " + field_path), R.string.PACKAGE_MISMATCH);
          }
        }
      }
    }
  }

  /*
    JSONArray Tables actions:
    [
      {
        "action": "additionals_tables",
        "tablename": "table1",
        "tap": "parentTable"
      },
      {
        "action": "duplications_tables",
        "tablename": "table2",
        "tap": "parentTable"
      }
    ]
  */
  public static void executeActions(final Syncone syncone, final JSONArray actions) {
    // Each entry names a table (tablename) and the table whose so_tables row receives it (tap);
    // unknown actions, non-object entries, blank names and a tap with no so_tables row are
    // skipped.
    if (null != actions) {
      for (int i = 0; i < actions.length(); i++) {
        JSONObject action_json = actions.optJSONObject(i);
        if (null == action_json) {
          continue;
        }
        String action = action_json.optString("action");
        if (StringUtils.equals(action, "additionals_tables") || StringUtils.equals(action, "duplications_tables")) {
          String action_tap = action_json.optString("tap");
          String action_tablename = action_json.optString("tablename");
          if (StringUtils.isNotBlank(action_tap) && StringUtils.isNotBlank(action_tablename)) {
            // Take the so_tables record
            final ContentValues table = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename= ?", new String[]{action_tap}));
            if (null == table) {
              // The destination table doesn't exists, continue
              continue;
            }
            // Get the param JSON settings
            final String key = (StringUtils.equals(action, "additionals_tables"))?"additionals_tables":"duplications_tables";
            JSONObject param = null;
            try {
              // Unparseable param text starts a new empty object, so the row is rewritten with
              // only the list being updated.
              param = new JSONObject(table.getAsString("param"));
            } catch (JSONException e) {
              param = new JSONObject();
            }
            // Get the array table list JSONArray
            JSONArray addTables = null;
            try {
              addTables = param.getJSONArray(key);
            } catch (JSONException e) {
              addTables = new JSONArray();
              try {
                param.put(key, addTables);
              } catch (JSONException ee) {
              }
            }
            // Add the action_tablename to the list
            addTables.put(action_tablename);
            // Mark so_tables table record as "updated now"
            table.put("param", param.toString());
            table.put("tid", SynconeUtils.getTidNow()); // Now
            // REPLACE rewrites the whole row with the updated param and tid; the name was appended
            // without checking the list, so repeating an action lists it twice, and a database
            // error propagates to the caller.
            syncone.sqlite.replaceOrThrow("so_tables", null, table);
            // Mark the changes in the Syncone event object
            syncone.didUpdateEvent.getTablesNames().add("so_tables");
            syncone.didUpdateEvent.getTablesNames().add(action_tap);
          }
        }
      }
    }
  }
}
