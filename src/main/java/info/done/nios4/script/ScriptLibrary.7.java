package info.done.nios4.script;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.report.ReportUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.luaj.vm2.LuaInteger;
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
     * Lua-facing program object. Each instance gets its own random uid, so a DataViewCloseEvent
     * resumes the script only when it carries this uid.
     */
    public static class Program extends LuaTable {

        public static class DataViewCloseEvent {
            public final String dataViewUID;

            public DataViewCloseEvent(String dataViewUID) {
                this.dataViewUID = dataViewUID;
            }
        }

        public interface Implementation {
            FragmentActivity getActivity();

            ProgressOverlayUtil getProgressOverlay();

            FragmentManager getOwnFragmentManager();
        }

        private final Script script;
        private final String uid = UUID.randomUUID().toString();

        @SuppressWarnings("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDataViewClose(DataViewCloseEvent event) {
            // Events for other data views are ignored. Unregistering before resuming means this
            // instance can resume the script at most once per registration.
            if (event.dataViewUID.equals(uid)) {
                EventBus.getDefault().unregister(this);
                script.resume();
            }
        }

        /**
         * Builds the geocoding URL from the database name ("idu") and a flag ("f"). The flag is
         * "1" only when the database is gratis and the app is not white-label-no-buy; otherwise it
         * is "0".
         */
        private static String getGeocodingURL(Context context, Syncone syncone) {
            Map<String,String> params = new HashMap<>();

            params.put("idu", syncone.getDatabase().name);
            params.put("f", syncone.getDatabase().isGratis() && !PurchaseUtils.isWhiteLabelNoBuy(context) ? "1" : "0");

            MasterWS masterWS = new MasterWS(context, false, false,  false);

            return masterWS.getURL("geocoding", params).toString();
        }
    }

    /**
     * In-memory report table built by a script. fields, fieldsVisible, fieldsByName and
     * fieldsWithSums are filled together by addField. Each row maps a column name to a cell field.
     */
    public static class ReportTable extends LuaTable {
        public final List<SynconeCampo> fields = new ArrayList<>();
        public final List<String> fieldsVisible = new ArrayList<>();
        public final Map<String, SynconeCampo> fieldsByName = new HashMap<>();
        public final Set<String> fieldsWithSums = new HashSet<>();

        public final List<Map<String, SynconeCampo>> rows = new ArrayList<>();

        private Script script;

        /**
         * Column functions take (name, caption, width, visible). The number and currency variants
         * also take decimals as argument 5 and a sum flag as argument 6.
         */
        public ReportTable(Syncone syncone, Script script) {
            setScript(script);

            set("addtextcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    addField(0, args);

                    return NIL;
                }
            });

            set("addnumbercolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // Argument 5 is stored as "ND" in the field parameters. Luaj's toint gives 0
                    // when the argument is nil or not a number, so a missing value means 0
                    // decimals.
                    SynconeCampo field = addField(10, args, args.arg(6));

                    try {
                        JSONObject params = field.getJsonParametriOrEmpty();

                        params.put("ND", args.arg(5).toint());

                        field.setJsonParametri(params);
                    } catch (JSONException e) {
                        // Should never happen
                    }

                    return NIL;
                }
            });

            set("addcurrencycolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo field = addField(5, args, args.arg(6));

                    try {
                        JSONObject params = field.getJsonParametriOrEmpty();

                        params.put("ND", args.arg(5).toint());

                        field.setJsonParametri(params);
                    } catch (JSONException e) {
                        // Should never happen
                    }

                    return NIL;
                }
            });

            set("addcheckcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    addField(4, args);

                    return NIL;
                }
            });

            set("adddatecolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // Date, hour and date-hour columns all use type 18. They differ only in the
                    // "dtype" style value.
                    SynconeCampo field = addField(18, args);

                    try {
                        JSONObject style = field.getJsonStileOrEmpty();

                        style.put("dtype", "data");

                        field.setJsonStile(style);
                    } catch (JSONException e) {
                        // Should never happen
                    }

                    return NIL;
                }
            });

            set("addhourcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo field = addField(18, args);

                    try {
                        JSONObject style = field.getJsonStileOrEmpty();

                        style.put("dtype", "ora");

                        field.setJsonStile(style);
                    } catch (JSONException e) {
                        // Should never happen
                    }

                    return NIL;
                }
            });

            set("adddatehourcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo field = addField(18, args);

                    try {
                        JSONObject style = field.getJsonStileOrEmpty();

                        style.put("dtype", "dataora");

                        field.setJsonStile(style);
                    } catch (JSONException e) {
                        // Should never happen
                    }

                    return NIL;
                }
            });

            set("adddatarow", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // The row gets one cell per column that exists at the time of the call.
                    // Columns added afterwards are absent from rows that were already created.
                    Map<String, SynconeCampo> row = new HashMap<>();

                    for (SynconeCampo campo : fields) {
                        row.put(campo.getNomeCampo(), new SynconeCampo(campo, null, null, null));
                    }

                    rows.add(row);

                    // The returned DataRow wraps the same map object that was just added to rows.
                    return new DataRow(syncone, "_", row, ReportTable.this.script);
                }
            });

            set("getrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    int count = rows.size();

                    LuaValue[] rowsLua = new LuaValue[count];

                    for (int i = 0; i < count; i++) {
                        // Each call builds new DataRow wrappers around the stored row maps.
                        rowsLua[i] = new DataRow(syncone, "_", rows.get(i), ReportTable.this.script);
                    }

                    return LuaValue.listOf(rowsLua);
                }
            });

            set("countrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(rows.size());
                }
            });

            set("clearrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Only rows are cleared and columns stay. clearcolumns is the reverse, so rows
                    // made earlier keep entries for columns that no longer exist.
                    rows.clear();

                    return NIL;
                }
            });

            set("clearcolumns", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // All four column collections are cleared together so they stay consistent
                    // with each other.
                    fields.clear();
                    fieldsVisible.clear();
                    fieldsByName.clear();
                    fieldsWithSums.clear();

                    return NIL;
                }
            });
        }

        /**
         * Rebinds the script used by DataRows created after this call. DataRows created earlier
         * keep the script they were given.
         */
        public void setScript(Script script) {
            this.script = script;
        }

        private SynconeCampo addField(int type, Varargs args) {
            return addField(type, args, NIL);
        }

        /**
         * Argument 1 is the name and argument 2 the caption, which is reused as the column
         * caption. Argument 3 is the width, 150 when absent. Argument 4 is truthy for a visible
         * column.
         */
        private SynconeCampo addField(int type, Varargs args, LuaValue isSummed) {
            SynconeCampo field = new SynconeCampo(args.arg(1).tojstring(), type, null, null, null);

            field.setEtichetta(args.arg(2).tojstring());
            field.setEtichettaColonna(field.getEtichetta());
            field.setLarghezzaColonna(args.arg(3).optint(150));
            field.setVisualizzaColonna(ScriptLibraryUtils.isTruthy(args.arg(4)));
            // A visible column gets every bit of 2147483647 (Integer.MAX_VALUE) as view
            // permission; a hidden one gets 0.
            field.setPermessiVisualizzazione(field.getVisualizzaColonna() ? 2147483647L : 0L);
            // Edit permission is full only for type 4 and number-displayed types. All other types
            // get 0.
            field.setPermessiEditazione(type == 4 || SynconeCampo.isNumberDisplayed(type) ? 2147483647L : 0L);
            // Indices are 1-based positions, so the first column gets 1 and the third gets 3.
            field.setIndice(fields.size() + 1);
            field.setIndiceColonna(field.getIndice());

            fields.add(field);

            if (field.getVisualizzaColonna()) {
                fieldsVisible.add(field.getNomeCampo());
            }

            // With a duplicate name, fields holds both entries but fieldsByName keeps only the
            // later one. fieldsVisible can then list the name twice.
            fieldsByName.put(field.getNomeCampo(), field);

            if (ScriptLibraryUtils.isTruthy(isSummed)) {
                fieldsWithSums.add(field.getNomeCampo());
            }

            return field;
        }
    }

    /**
     * Report filter built by a script. Its fields live in the Implementation's collections, not in
     * this table.
     */
    public static class ReportFilter extends LuaTable {
        public interface Implementation extends SynconeCampo.Owner {
            List<SynconeCampo> getFields();

            List<SynconeCampo> getFieldsEditable();

            Map<String, SynconeCampo> getFieldsByName();
        }

        private final Implementation impl;

        private Script script;

        public ReportFilter(final Implementation impl, final Syncone syncone, Script script) {
            this.impl = impl;

            setScript(script);

            set("getvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue arg) {
                    // An unknown name yields a null campo, which is passed on to getFieldValue as
                    // is.
                    SynconeCampo campo = impl.getFieldsByName().get(arg.tojstring());

                    if (campo == null || campo.getTipoCampo() != 20) {
                        // Not a subtable field
                        return ScriptLibraryUtils.getFieldValue(campo);
                    }

                    // Subtable fields resolve to a whole record. The record GUID is read from the
                    // companion "gguid_<name>" field that addsubtablerow registers.
                    String nTab = campo.getJsonParametriOrEmpty().optString("ntab");

                    SynconeCampo tableGuid = impl.getFieldsByName().get("gguid_" + campo.getNomeCampo());

                    if (tableGuid != null) {
                        String tableName = nTab;
                        // The table name is matched case-insensitively against so_fields.
                        List<ContentValues> fieldModels = syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE ", new String[]{tableName});

                        String rGUID = Objects.requireNonNull(tableGuid).getObj().toString();
                        ContentValues recordData = syncone.modelForTable(tableName, rGUID);

                        // Returns NIL when there is no companion field or no record with that
                        // GUID.
                        if (recordData != null) {
                            Map<String, SynconeCampo> record = SynconeUtils.buildRecord(rGUID, fieldModels, recordData, impl);

                            return new DataRow(syncone, tableName, record, ReportFilter.this.script);
                        }
                    }

                    return NIL;
                }
            });

            set("setvalue", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue arg1, LuaValue arg2) {
                    return ScriptLibraryUtils.setFieldValue(impl.getFieldsByName().get(arg1.tojstring()), arg2, ReportFilter.this.script);
                }
            });

            set("addcategoryrow", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue arg1) {
                    // Category headers have no name. Their single argument is the caption.
                    addField(11, null, arg1);

                    return NIL;
                }
            });

            set("addtextrow", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue arg1, LuaValue arg2) {
                    addField(0, arg1, arg2);

                    return NIL;
                }
            });

            set("addnumberrow", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue arg1, LuaValue arg2, LuaValue arg3) {
                    SynconeCampo field = addField(10, arg1, arg2);

                    try {
                        JSONObject params = field.getJsonParametriOrEmpty();

                        params.put("ND", arg3.toint());

                        field.setJsonParametri(params);
                    } catch (JSONException e) {
                        // Should never happen
                    }

                    return NIL;
                }
            });

            set("addintegerrow", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue arg1, LuaValue arg2) {
                    addField(9, arg1, arg2);

                    return NIL;
                }
            });

            set("addcheckrow", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue arg1, LuaValue arg2) {
                    addField(4, arg1, arg2);

                    return NIL;
                }
            });

            set("adddaterow", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue arg1, LuaValue arg2) {
                    SynconeCampo field = addField(18, arg1, arg2);

                    try {
                        JSONObject style = field.getJsonStileOrEmpty();

                        style.put("dtype", "data");

                        field.setJsonStile(style);
                    } catch (JSONException e) {
                        // Should never happen
                    }

                    return NIL;
                }
            });

            set("addlistrow", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue arg1, LuaValue arg2, LuaValue arg3) {
                    // Argument 3 is a Lua sequence of choices. Lua indices are 1-based, hence i +
                    // 1. Nil entries are skipped, so {"a", "b"} becomes ["a","b"].
                    SynconeCampo field = addField(1092, arg1, arg2);

                    try {
                        JSONArray options = new JSONArray();

                        for (int i = 0; i < arg3.length(); i++) {
                            LuaValue option = arg3.get(i + 1);

                            if (!option.isnil()) {
                                options.put(option.tojstring());
                            }
                        }

                        JSONObject params = field.getJsonParametriOrEmpty();

                        params.put("choices", options);

                        field.setJsonParametri(params);
                    } catch (JSONException e) {
                        // Should never happen
                    }

                    return NIL;
                }
            });

            set("addsubtablerow", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // addsubtablerow takes (name, caption, table name, condition).
                    String nTab = args.tojstring(3);
                    String condition = args.tojstring(4);

                    SynconeCampo field = addField(20, args.arg(1), args.arg(2));

                    try {
                        JSONObject params = field.getJsonParametriOrEmpty();

                        // The parameters start with an empty "ABBI" mapping list, the target table
                        // in "ntab" and the condition in "cond". They also hold a single default
                        // "subtab" entry.
                        field.setJsonParametri(params.put("ABBI", new JSONArray()).put("ntab", nTab).put("cond", condition).put("TXT", 0).put("NODUP", 0).put("subtab", new JSONArray("[{ \"ABBI\": [], \"ntab\": \"\", \"cond\": \"\", \"NODUP\": 0 }]")));
                    } catch (JSONException e) {
                        // Should never happen
                    }

                    // Table GUID
                    String nomeCampoGuid = "gguid_" + field.getNomeCampo();
                    // The companion field is put only in the by-name map, not in the field lists.
                    impl.getFieldsByName().put(nomeCampoGuid, new SynconeCampo(nomeCampoGuid, 0, "", impl, null));

                    // The table is looked up case-insensitively in so_tables and the first match
                    // is used.
                    ContentValues campoTabella = Syncone.getFirst(syncone.modelForTable("so_tables", new String[] {"gguid", "param"}, null, "tablename = ? COLLATE NOCASE", new String[]{nTab}));

                    if (campoTabella != null) {
                        try {
                            JSONObject param = new JSONObject(campoTabella.getAsString("param"));

                            // Maps the table's list_layout title to this field ("[name]"). If the
                            // table's param JSON is malformed or has no list_layout, no mapping is
                            // added.
                            field.getJsonParametriOrEmpty().getJSONArray("ABBI").put(new JSONObject().put("FROM", param.getJSONObject("list_layout").optString("title")).put("TO", "[" + field.getNomeCampo() + "]"));
                        } catch (JSONException e) {
                        }
                    }

                    return NIL;
                }
            });

            set("clear", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Clearing the by-name map also drops the gguid_ companion fields.
                    impl.getFields().clear();
                    impl.getFieldsEditable().clear();
                    impl.getFieldsByName().clear();

                    return NIL;
                }
            });
        }

        public void setScript(Script script) {
            this.script = script;
        }

        /**
         * A null arg2 gives an empty caption, and a null arg1 gives an empty name.
         */
        private SynconeCampo addField(int type, LuaValue arg1, LuaValue arg2) {
            String caption = "";

            if (arg2 != null) {
                caption = arg2.tojstring();
            }

            SynconeCampo campo;

            // Type 11 is a category header and is not added to the editable list. Every other type
            // is.
            if (type == 11) {
                campo = ReportUtils.buildParameterFieldHeader(caption, impl);
            } else {
                Long defaultValue = null;

                // Date fields default to the current date as a tid and check fields to 0. All
                // other types start with no value.
                if (type == 18) {
                    defaultValue = SynconeUtils.getTidFromDate(new Date());
                } else if (type == 4) {
                    defaultValue = 0L;
                }

                campo = ReportUtils.buildParameterField(arg1 != null ? arg1.tojstring() : "", caption, type, 1, defaultValue, impl);

                impl.getFieldsEditable().add(campo);
            }

            impl.getFields().add(campo);
            impl.getFieldsByName().put(campo.getNomeCampo(), campo);

            return campo;
        }
    }

    /**
     * Script view of an editable table. Every UI change is posted to the UI thread and the script
     * yields until the posted code resumes it. Each setter therefore returns only after the change
     * is applied.
     */
    public static class TableView extends LuaTable {
        public interface Implementation {
            Syncone getSyncone();
            String getTableName();
            List<Map<String, SynconeCampo>> getRows();
            Map<String, ContentValues> getFieldsByName();

            Activity getActivity();
            Context getContext();

            void setRowsAddEnabled(boolean isRowsAddEnabled);
            void setRowsRemoveEnabled(boolean isRowsRemoveEnabled);
            void setRowsMoveEnabled(boolean isRowsMoveEnabled);
            void setFieldEnabled(String nomeCampo, boolean enabled);

            boolean isRowsAddEnabled();
            boolean isRowsRemoveEnabled();
            boolean isRowsMoveEnabled();

            DataView.Implementation getDataViewImplementation();

            void setTableIsEditable(boolean isEditable);

            void refresh();

            int rowAdd();
            void rowRemove(int rowIndex);
        }

        public TableView(final Implementation impl, final Script script) {
            setmetatable(new ScriptLibraryUtils.PropertiesMetatable() {{
                set("enableadd", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                    @Override
                    LuaValue get() {
                        return LuaValue.valueOf(impl.isRowsAddEnabled());
                    }

                    @Override
                    void set(LuaValue luaValue) {
                        // The runnable is posted before yielding and calls resume only after the
                        // setter has run. Reading the property right after assigning it therefore
                        // sees the new value.
                        script.runOnUiThread(() -> {
                            impl.setRowsAddEnabled(ScriptLibraryUtils.isTruthy(luaValue));

                            script.resume();
                        });

                        script.yield();
                    }
                });

                set("enableremove", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                    @Override
                    LuaValue get() {
                        return LuaValue.valueOf(impl.isRowsRemoveEnabled());
                    }

                    @Override
                    void set(LuaValue luaValue) {
                        script.runOnUiThread(() -> {
                            impl.setRowsRemoveEnabled(ScriptLibraryUtils.isTruthy(luaValue));

                            script.resume();
                        });

                        script.yield();
                    }
                });

                set("enableorder", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                    @Override
                    LuaValue get() {
                        return LuaValue.valueOf(impl.isRowsMoveEnabled());
                    }

                    @Override
                    void set(LuaValue luaValue) {
                        script.runOnUiThread(() -> {
                            impl.setRowsMoveEnabled(ScriptLibraryUtils.isTruthy(luaValue));

                            script.resume();
                        });

                        script.yield();
                    }
                });
            }});

            set("enablevalue", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue fieldName, LuaValue enabled) {
                    script.runOnUiThread(() -> {
                        impl.setFieldEnabled(fieldName.tojstring(), ScriptLibraryUtils.isTruthy(enabled));

                        script.resume();
                    });

                    // Blocks the script until the UI thread has applied the change.
                    script.yield();

                    return NIL;
                }
            });

            set("update", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    script.runOnUiThread(() -> {
                        impl.refresh();

                        script.resume();
                    });

                    script.yield();

                    return NIL;
                }
            });

            set("countrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaInteger.valueOf(impl.getRows().size());
                }
            });

            set("getrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    List<Map<String, SynconeCampo>> rows = impl.getRows();

                    int count = rows.size();

                    LuaValue[] rowsLua = new LuaValue[count];

                    for (int i = 0; i < count; i++) {
                        rowsLua[i] = new DataRow(impl.getSyncone(), impl.getTableName(), rows.get(i), script);
                    }

                    return LuaValue.listOf(rowsLua);
                }
            });

            set("adddatarow", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // rowAdd runs on the UI thread and its index travels back through resume.
                    // yield().toint(1) reads it.
                    script.runOnUiThread(() -> {
                        int rowIndex = impl.rowAdd();

                        script.resume(LuaValue.valueOf(rowIndex));
                    });

                    int rowIndex = script.yield().toint(1);

                    // The row is fetched by the returned index, so it must be the position of the
                    // new row in getRows().
                    return new DataRow(impl.getSyncone(), impl.getTableName(), impl.getRows().get(rowIndex), script);
                }
            });

            set("deletedatarow", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue rowValue) {
                    // Anything other than a DataRow returns false without touching the table.
                    if (rowValue instanceof DataRow) {
                        Map<String, SynconeCampo> row = ((DataRow) rowValue).row;

                        // List.indexOf compares with Map.equals. If two rows have identical
                        // contents, the first of them is removed.
                        int rowIndex = impl.getRows().indexOf(row);

                        // The index is computed before posting, and the removal and refresh both
                        // run in one UI-thread step. Returns true only when a row was removed.
                        if (rowIndex != -1) {
                            script.runOnUiThread(() -> {
                                impl.rowRemove(rowIndex);
                                impl.refresh();

                                script.resume();
                            });

                            script.yield();

                            return LuaValue.valueOf(true);
                        }
                    }

                    return LuaValue.valueOf(false);
                }
            });

            set("tablename", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(impl.getTableName());
                }
            });

            set("dataview", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    DataView.Implementation implementation = impl.getDataViewImplementation();

                    if (implementation != null) {
                        // The activity is held weakly and a new DataView is built on every call.
                        return new DataView(new WeakReference<>(impl.getActivity()), implementation, script);
                    }

                    return null;
                }
            });

            set("showwarning", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue arg) {
                    return ScriptLibraryUtils.showMessage(new WeakReference<>(impl.getContext()), script, arg);
                }
            });

            set("showconfirm", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue arg) {
                    return ScriptLibraryUtils.showMessage(new WeakReference<>(impl.getContext()), script, arg);
                }
            });

            set("showerror", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue arg) {
                    return ScriptLibraryUtils.showMessage(new WeakReference<>(impl.getContext()), script, arg);
                }
            });
        }
    }

}
