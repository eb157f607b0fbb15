package info.done.nios4.script;
import android.content.ContentValues;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import info.done.nios4.editing.ContatoriUtils;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.utils.sql.SQLUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeContatore;
import info.done.syncone.SynconeCostantiProvider;
import info.done.syncone.SynconeElencoProvider;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

public class ScriptLibrary {

    /**
     * Exposes one field to scripts as a table of four functions; every call reads the field at
     * that moment, so a value set through setvalue is seen by the next getvalue.
     */
    public static class DataField extends LuaTable {
        public DataField(SynconeCampo field, Script script) {
            set("getvalue", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return ScriptLibraryUtils.getFieldValue(field);
                }
            });
            set("setvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    return ScriptLibraryUtils.setFieldValue(field, value, script);
                }
            });
            set("type", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(field.getTipoCampo());
                }
            });
            set("name", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(field.getNomeCampo());
                }
            });
        }
    }

    /**
     * Table of database functions handed to scripts, all bound to one Syncone. The program
     * implementation is held weakly and looked up again on each call that needs an activity.
     */
    public static class Database extends LuaTable {

        public Database(WeakReference<Program.Implementation> impl, Syncone syncone, Script script) {
            set("list_getvalues", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue listName) {
                    List<SynconeElencoProvider.Item> items = SynconeElencoProvider.listForElencoRecord(
                            Syncone.getFirst(syncone.modelForTable("so_lists", null, null,
                                    "listname = ? COLLATE NOCASE", new String[]{listName.tojstring()})));
                    // A list name with no items yields nil rather than an empty table.
                    if (items != null) {
                        LuaValue[] values = new LuaValue[items.size()];
                        for (int idx = 0; idx < items.size(); idx++) {
                            // Only each item's value is returned, in list order.
                            values[idx] = LuaValue.valueOf(items.get(idx).getValue());
                        }
                        return LuaValue.listOf(values);
                    }
                    return LuaValue.NIL;
                }
            });
            set("list_addvalue", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue listName, LuaValue value) {
                    ContentValues list = Syncone.getFirst(syncone.modelForTable("so_lists", null, null,
                            "listname = ? COLLATE NOCASE", new String[]{listName.tojstring()}));
                    if (list != null && list.containsKey("listvalue")) {
                        try {
                            JSONArray array = new JSONArray(list.getAsString("listvalue"));
                            boolean found = false;
                            for (int idx = 0; idx < array.length(); idx++) {
                                try {
                                    // Values compare as exact, case-sensitive strings against each
                                    // entry's "v".
                                    if (StringUtils.equals(array.getJSONObject(idx).optString("v"), value.tojstring())) {
                                        found = true;
                                        break;
                                    }
                                } catch (JSONException e) {
                                    // entries that are not objects are skipped
                                }
                            }
                            if (!found) {
                                JSONObject entry = new JSONObject();
                                entry.putOpt("v", value.tojstring());
                                // New entries always get "c" set to -1.
                                entry.putOpt("c", -1);
                                array.put(entry);
                                list.put("listvalue", array.toString());
                                // The list is saved and auto sync flagged only when a value was
                                // actually added.
                                syncone.updateRecords("so_lists", Collections.singletonList(list));
                                syncone.flagAutoSync();
                            }
                        } catch (JSONException e) {
                            // malformed list values are left untouched
                        }
                    }
                    return LuaValue.NIL;
                }
            });
            set("subtable_addpairing", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // Lua arguments are 1-based; a missing argument reads as the string "nil".
                    String tableName = args.tojstring(1);
                    String fieldName = args.tojstring(2);
                    ContentValues field = Syncone.getFirst(syncone.modelForTable("so_fields",
                            new String[]{"gguid", "param"}, null,
                            "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE",
                            new String[]{tableName, fieldName}));
                    if (field != null) {
                        JSONObject param;
                        try {
                            // A missing or unparseable param starts from an empty object, so the
                            // saved param then holds only the keys written here.
                            param = new JSONObject(field.getAsString("param"));
                        } catch (JSONException e) {
                            param = new JSONObject();
                        }
                        // the target is always stored as a bracketed list
                        String pairingTo = args.tojstring(4);
                        // Example: "abc" becomes "[abc]", "[abc" becomes "[abc]", and "{x}" is
                        // left as is.
                        if (!pairingTo.startsWith("[") && !pairingTo.startsWith("{")) {
                            pairingTo = "[" + pairingTo;
                        }
                        if (!pairingTo.endsWith("]") && !pairingTo.endsWith("}")) {
                            pairingTo = pairingTo + "]";
                        }
                        JSONArray pairings;
                        try {
                            pairings = param.getJSONArray("ABBI");
                        } catch (JSONException e) {
                            pairings = new JSONArray();
                            try {
                                param.put("ABBI", pairings);
                            } catch (JSONException e1) {
                                // key is never null
                            }
                        }
                        String pairingFrom = args.tojstring(3);
                        boolean found = false;
                        for (int idx = 0; idx < pairings.length(); idx++) {
                            JSONObject pairing = pairings.optJSONObject(idx);
                            // Both ends compare case-insensitively, so "A"->"[b]" and "a"->"[B]"
                            // count as the same pairing and it is not added twice.
                            if (pairing != null && pairing.optString("FROM", "").equalsIgnoreCase(pairingFrom)
                                    && pairing.optString("TO").equalsIgnoreCase(pairingTo)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // openDatabase reports whether this call opened the connection; only
                            // then is it closed here, so a connection already open for a caller
                            // stays open. The same rule holds for every open/close pair below.
                            boolean opened = syncone.openDatabase();
                            try {
                                JSONObject pairing = new JSONObject();
                                pairing.put("FROM", pairingFrom);
                                pairing.put("TO", pairingTo);
                                // pairings is the very array held under "ABBI" in param, either
                                // read from it or just put into it, so appending here changes the
                                // param written below.
                                pairings.put(pairing);
                                ContentValues values = new ContentValues();
                                // Every metadata write stamps the row with the current tid and the
                                // user name as well as the new param.
                                values.put("tid", SynconeUtils.getTidNow());
                                values.put("ut", syncone.getUserInfo().getAsString("username"));
                                values.put("param", param.toString());
                                // True only if at least one row was updated; any exception yields
                                // false.
                                return LuaValue.valueOf(syncone.getSQLiteDatabase()
                                        .update("so_fields", values, "gguid = ?",
                                                new String[]{field.getAsString("gguid")}) > 0);
                            } catch (Exception e) {
                                return LuaValue.valueOf(false);
                            } finally {
                                if (opened) {
                                    syncone.closeDatabase();
                                }
                            }
                        }
                    }
                    // Also true when no matching field row exists or the pairing was already
                    // there.
                    return LuaValue.valueOf(true);
                }
            });
            set("subtable_tablename", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    String tableName = args.tojstring(1);
                    String fieldName = args.tojstring(2);
                    String subtableName = args.tojstring(3);
                    ContentValues field = Syncone.getFirst(syncone.modelForTable("so_fields",
                            new String[]{"gguid", "param"}, null,
                            "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE",
                            new String[]{tableName, fieldName}));
                    if (field != null) {
                        JSONObject param;
                        try {
                            param = new JSONObject(field.getAsString("param"));
                        } catch (JSONException e) {
                            param = new JSONObject();
                        }
                        boolean opened = syncone.openDatabase();
                        try {
                            // Any previous "ntab" value is overwritten.
                            param.put("ntab", subtableName);
                            ContentValues values = new ContentValues();
                            values.put("tid", SynconeUtils.getTidNow());
                            values.put("ut", syncone.getUserInfo().getAsString("username"));
                            values.put("param", param.toString());
                            return LuaValue.valueOf(syncone.getSQLiteDatabase()
                                    .update("so_fields", values, "gguid = ?",
                                            new String[]{field.getAsString("gguid")}) > 0);
                        } catch (Exception e) {
                            return LuaValue.valueOf(false);
                        } finally {
                            if (opened) {
                                syncone.closeDatabase();
                            }
                        }
                    }
                    // True when no matching field row exists.
                    return LuaValue.valueOf(true);
                }
            });
            set("newdatafield", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    SynconeCampo campo = new SynconeCampo("c", 0, "", null, null);
                    return new DataField(campo, script);
                }
            });
            set("viewcolumn", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName, LuaValue fieldName, LuaValue visible) {
                    boolean opened = syncone.openDatabase();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("tid", SynconeUtils.getTidNow());
                        values.put("ut", syncone.getUserInfo().getAsString("username"));
                        // Updates every row matching table and field name, ignoring case, and
                        // returns true even if none matched.
                        values.put("viewcolumn", ScriptLibraryUtils.isTruthy(visible));
                        syncone.getSQLiteDatabase()
                                .update("so_fields", values,
                                        "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE",
                                        new String[]{tableName.tojstring(), fieldName.tojstring()});
                        return LuaValue.valueOf(true);
                    } catch (Exception e) {
                        return LuaValue.valueOf(false);
                    } finally {
                        if (opened) {
                            syncone.closeDatabase();
                        }
                    }
                }
            });
            set("newdatarow", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName) {
                    // Builds an unsaved row with a fresh random gguid from the table's field
                    // definitions and no values.
                    ArrayList fields = new ArrayList<>(Database.this.getTableFieldsByName(syncone, tableName.tojstring())
                            .values());
                    return new DataRow(syncone, tableName.tojstring(),
                            SynconeUtils.buildRecord(SynconeUtils.randomGguid(), fields, new HashMap(), null, false, null),
                            script);
                }
            });
            set("createtable", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName) {
                    return LuaValue.valueOf(syncone.createTable(tableName.tojstring()));
                }
            });
            set("accessorytable", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName, LuaValue accessory) {
                    ContentValues table = Syncone.getFirst(syncone.modelForTable("so_tables",
                            new String[]{"gguid", "param"}, null,
                            "tablename = ? COLLATE NOCASE", new String[]{tableName.tojstring()}));
                    if (table != null) {
                        JSONObject param;
                        try {
                            param = new JSONObject(table.getAsString("param"));
                        } catch (JSONException e) {
                            param = new JSONObject();
                        }
                        boolean opened = syncone.openDatabase();
                        try {
                            // Replaces "TACC" with the truthiness of the argument.
                            param.put("TACC", ScriptLibraryUtils.isTruthy(accessory));
                            ContentValues values = new ContentValues();
                            values.put("tid", SynconeUtils.getTidNow());
                            values.put("ut", syncone.getUserInfo().getAsString("username"));
                            values.put("param", param.toString());
                            return LuaValue.valueOf(syncone.getSQLiteDatabase()
                                    .update("so_tables", values, "gguid = ?",
                                            new String[]{table.getAsString("gguid")}) > 0);
                        } catch (Exception e) {
                            return LuaValue.valueOf(false);
                        } finally {
                            if (opened) {
                                syncone.closeDatabase();
                            }
                        }
                    }
                    return LuaValue.valueOf(true);
                }
            });
            set("createfield", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    ContentValues values = new ContentValues();
                    String tableName = args.tojstring(1);
                    String fieldName = args.tojstring(2);
                    int fieldType = args.toint(4);
                    int layout = args.toint(5);
                    // layouts other than 1, 2 and 3 fall back to 1
                    values.put("style", "{\"L\":" + (layout != 1 && layout != 2 && layout != 3 ? 1 : layout) + "}");
                    values.put("fieldlabel", args.tojstring(3));
                    // Both labels get the same text from argument 3.
                    values.put("fieldlabel2", args.tojstring(3));
                    values.put("panel", args.tojstring(6));
                    // Arguments 7 and 8 are read as numbers; a value that is not a number is
                    // stored as 0.
                    values.put("editable", args.tolong(7));
                    values.put("displayable", args.tolong(8));
                    return LuaValue.varargsOf(new LuaValue[]{
                            LuaValue.valueOf(syncone.createField(tableName, fieldName, fieldType, values))});
                }
            });
            set("name", LuaString.valueOf(syncone.getDatabase().name));
            set("iscloud", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(!syncone.getDatabase().local);
                }
            });
            set("fieldexist", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName, LuaValue fieldName) {
                    return LuaValue.valueOf(syncone.fieldExists(tableName.tojstring(), fieldName.tojstring()));
                }
            });
            set("tableexist", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName) {
                    return LuaValue.valueOf(syncone.tableExists(tableName.tojstring()));
                }
            });
            set("getsql", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue query) {
                    // The table named in the SELECT supplies the field definitions used to type
                    // matching columns.
                    String tableName = SQLUtils.getNomeTabellaFromSelectSQL(query.tojstring());
                    Map<String, ContentValues> tableFieldsByName = Database.this.getTableFieldsByName(syncone,
                            tableName);
                    List<Map<String, SynconeCampo>> rows = new ArrayList<>();
                    for (ContentValues values : syncone.modelForQuery(query.tojstring())) {
                        Map<String, SynconeCampo> row = new HashMap<>();
                        for (String key : values.keySet()) {
                            Object value = values.get(key);
                            if (tableFieldsByName.containsKey(key)) {
                                row.put(key, new SynconeCampo(tableFieldsByName.get(key), value, null, null));
                                continue;
                            }
                            // columns outside the table definition get a field type derived from the value
                            int fieldType = value instanceof Boolean ? 4
                                    : value instanceof Integer ? 9 : value instanceof Long ? 17 : value instanceof Number ? 10 : 0;
                            row.put(key, new SynconeCampo(key, fieldType, value, null, null));
                        }
                        rows.add(row);
                    }
                    // A query whose table name cannot be read gets "_" as the table name.
                    return new DataTable(syncone, StringUtils.defaultIfBlank(tableName, "_"), rows,
                            script);
                }
            });
            set("setsql", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue statement) {
                    boolean opened = syncone.openDatabase();
                    // The statement is run as given and nothing is returned to the script.
                    syncone.getSQLiteDatabase().execSQL(statement.tojstring());
                    if (opened) {
                        syncone.closeDatabase();
                    }
                    return LuaValue.NIL;
                }
            });
            set("deletedatarow", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue row) {
                    // The row must be a table carrying "tablename" and "gguid"; nil is ignored,
                    // and a gguid with no stored record deletes nothing.
                    if (row != null && !row.isnil()) {
                        boolean opened = syncone.openDatabase();
                        ContentValues values = syncone.modelForTable(row.get("tablename").tojstring(),
                                row.get("gguid").tojstring());
                        if (values != null) {
                            syncone.killRecords(row.get("tablename").tojstring(), Collections.singletonList(values));
                        }
                        if (opened) {
                            syncone.closeDatabase();
                        }
                    }
                    return LuaValue.NIL;
                }
            });
            set("deletedatarowsql", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue query) {
                    boolean opened = syncone.openDatabase();
                    String sql = query.tojstring();
                    // The query runs before the table name is parsed; if no table name can be
                    // read, nothing is deleted.
                    List<ContentValues> records = syncone.modelForQuery(sql);
                    String tableName = SQLUtils.getNomeTabellaFromSelectSQL(sql);
                    if (tableName != null) {
                        syncone.killRecords(tableName, records);
                    }
                    if (opened) {
                        syncone.closeDatabase();
                    }
                    return LuaValue.NIL;
                }
            });
            set("addsyncbox", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName, LuaValue gguid) {
                    boolean opened = syncone.openDatabase();
                    ContentValues values = syncone.modelForTable(tableName.tojstring(), gguid.tojstring());
                    if (values != null) {
                        // Writes the record back unchanged through updateRecords and flags auto
                        // sync; an unknown gguid does nothing.
                        syncone.updateRecords(tableName.tojstring(), Collections.singletonList(values));
                        syncone.flagAutoSync();
                    }
                    if (opened) {
                        syncone.closeDatabase();
                    }
                    return LuaValue.NIL;
                }
            });
            set("incrementcounter", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue gcounter) {
                    // Local databases increment and save the counter synchronously; an unknown
                    // counter gives an empty string.
                    if (syncone.getDatabase().local) {
                        SynconeContatore contatore = SynconeContatore.load(syncone, gcounter.tojstring());
                        if (contatore != null) {
                            contatore.incrementaValore();
                            contatore.save(syncone);
                            return LuaValue.valueOf(contatore.format());
                        }
                        return LuaValue.valueOf("");
                    }
                    // cloud counters are incremented on the UI thread; the script waits for the result
                    script.runOnUiThread(() -> {
                        Context context = syncone.getContext();
                        info.done.nios4.master.Database database = syncone.getDatabase();
                        HashMap<String, Long> increments = new HashMap<>();
                        // Asks the cloud to add exactly 1 to this one counter.
                        increments.put(gcounter.tojstring(), 1L);
                        ContatoriUtils.incrementContatoriFromCloud(context, database, increments,
                                new ContatoriUtils.CloudIncrementCallback() {
                            @Override
                            public void OnContatoriCloudIncremented(Map<String, Long[]> counterValues,
                                    Map<String, String> counterFormats, long ignored) {
                                if (counterValues.containsKey(gcounter.tojstring())
                                        && counterFormats.containsKey(gcounter.tojstring())) {
                                    Long[] values = counterValues.get(gcounter.tojstring());
                                    if (values != null && values.length > 0) {
                                        String formatted = SynconeContatore.format(counterFormats.get(gcounter.tojstring()),
                                                values[values.length - 1]);
                                        // Counters are reloaded from the cloud before the script
                                        // resumes; the formatted value is returned whether or not
                                        // that reload succeeds.
                                        ContatoriUtils.loadContatoriFromCloud(context, database,
                                                new ContatoriUtils.CloudLoadCallback() {
                                            @Override
                                            public void OnContatoriCloudLoaded() {
                                                script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(formatted)}));
                                            }

                                            @Override
                                            public void OnContatoriCloudError(String error, String message) {
                                                script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(formatted)}));
                                            }
                                        });
                                    } else {
                                        script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf("")}));
                                    }
                                } else {
                                    script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf("")}));
                                }
                            }

                            @Override
                            public void OnContatoriCloudNoNetwork() {
                                script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf("")}));
                            }

                            @Override
                            public void OnContatoriCloudError(String error, String message) {
                                script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf("")}));
                            }
                        });
                    });
                    // Suspends the script until one of the callbacks above calls resume; its first
                    // value becomes the result. Every callback path resumes exactly once, with the
                    // formatted counter or with an empty string on missing data, no network or
                    // error.
                    return script.yield().arg(1);
                }
            });
            set("getind", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName) {
                    return LuaValue.valueOf(SynconeUtils.getNextInd(syncone, tableName.tojstring()));
                }
            });
            set("getconst", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue key) {
                    ContentValues constant = Syncone.getFirst(syncone.modelForTable("so_constant", null, null,
                            "constantkey = ? COLLATE NOCASE", new String[]{key.tojstring()}));
                    // A missing constant or a null value both read as an empty string.
                    return LuaString.valueOf(constant != null
                            ? StringUtils.defaultIfEmpty(constant.getAsString("constantvalue"), "") : "");
                }
            });
            set("setconst", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue key, LuaValue value) {
                    ContentValues constant = Syncone.getFirst(syncone.modelForTable("so_constant", null, null,
                            "constantkey = ? COLLATE NOCASE", new String[]{key.tojstring()}));
                    // A missing constant is created from the so_constant field definitions with a
                    // fresh gguid. Lookup ignores case, so setting "A" after "a" updates the
                    // existing row and keeps its stored key.
                    if (constant == null) {
                        ArrayList fields = new ArrayList<>(Database.this.getTableFieldsByName(syncone, "so_constant")
                                .values());
                        constant = SynconeUtils.recordToContentValues(SynconeUtils.buildRecord(SynconeUtils.randomGguid(),
                                fields, new HashMap(), null, false, null).values());
                        constant.put("constantkey", key.tojstring());
                    }
                    // The value is stored as its string form; nil is stored as "nil".
                    constant.put("constantvalue", value.tojstring());
                    syncone.updateRecords("so_constant", Collections.singletonList(constant));
                    syncone.flagAutoSync();
                    return LuaValue.NIL;
                }
            });
            set("dbnull", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    // True only for nil; false and empty strings count as values.
                    return LuaValue.valueOf(value == null || value == LuaValue.NIL || value.isnil());
                }
            });
            set("createdocument", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue docName, LuaValue tableName, LuaValue gguid) {
                    Program.Implementation implementation = impl.get();
                    // Raised as a Lua error so the script sees the failure instead of getting a
                    // document with no activity.
                    if (implementation == null || implementation.getActivity() == null) {
                        throw new LuaError("Cannot create print document now, weak reference has been unloaded");
                    }
                    ContentValues values = syncone.modelForTable(tableName.tojstring(), gguid.tojstring());
                    List<ContentValues> fields = syncone.modelForTable("so_fields", null, null, true,
                            "tablename = ? COLLATE NOCASE AND eli == 0", new String[]{tableName.tojstring()});
                    // With no stored row the record is null and every field key resolves to null.
                    Map record = values != null ? SynconeUtils.buildRecord(gguid.tojstring(), fields, values, null) : null;
                    // '$' keys are constants, '[' keys are fields of the record
                    Operazionale.DataSource source = key -> {
                        if (StringUtils.isNotEmpty(key)) {
                            char first = key.charAt(0);
                            if (first == '$') {
                                return SynconeCostantiProvider.get().getValoreCostante(syncone, key);
                            }
                            // A field missing from the record resolves to null rather than
                            // failing.
                            if (first == '[') {
                                String fieldName = Operazionale.nomeCampoInChiaveEspressione(key);
                                SynconeCampo campo = record != null ? (SynconeCampo) record.get(fieldName) : null;
                                return campo != null ? campo.getObj() : null;
                            }
                        }
                        return null;
                    };
                    PrintDocument document = new PrintDocument(new WeakReference<>(implementation.getActivity()),
                            syncone, docName.tojstring(), source, implementation.getProgressOverlay(),
                            implementation.getOwnFragmentManager(), script);
                    // The HTML is compiled before the document is returned, so the script gets it
                    // ready to use.
                    document.compileHtml();
                    return document;
                }
            });
            set("uploadfiletoserver", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue fileGguid, LuaValue filename) {
                    Program.Implementation implementation = impl.get();
                    if (implementation != null) {
                        FragmentActivity activity = implementation.getActivity();
                        if (activity != null) {
                            // The file lookup runs on the UI thread; the upload result resumes the
                            // script from its callback.
                            script.runOnUiThread(() -> syncone.getDatabase().fileManager(activity)
                                    .getFileForGGUID(activity,
                                            ScriptLibraryUtils.getOrUnpackFileGGUID(fileGguid.tojstring()),
                                            new WeakReference<SynconeFileManager.FileCallback>(new SynconeFileManager.SimpleFileCallback() {
                                @Override
                                public void onFileManagerFile(File file) {
                                    ScriptLibraryUtils.uploadTemporaryFileInBackground(syncone, file,
                                            filename.tojstring(),
                                            result -> script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(result)})));
                                }

                                @Override
                                public void onFileManagerError(Exception e) {
                                    script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf("")}));
                                }
                            })));
                            // Yields until the file callback resumes the script. The result is the
                            // upload result, or an empty string if the file cannot be obtained.
                            // Without an implementation or an activity the function returns an
                            // empty string without yielding.
                            return script.yield().arg(1);
                        }
                    }
                    return LuaValue.valueOf("");
                }
            });
        }
    }
}
