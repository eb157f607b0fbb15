package info.done.nios4.script;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.luaj.vm2.LuaBoolean;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaInteger;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

import timber.log.Timber;

public class ScriptLibrary {

    public static class DataForm extends LuaTable {
        private final Script script;
        private final ListOrderedMap<String, SynconeCampo> fields = new ListOrderedMap<>();
        private final String uid = UUID.randomUUID().toString();
        private String title = "dataform";

        public DataForm(WeakReference<Context> contextRef, Script script) {
            this.script = script;

            set("setheight", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue height) {
                    return LuaValue.NIL;
                }
            });

            set("setvalue", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue field, LuaValue value) {
                    return ScriptLibraryUtils.setFieldValue(fields.get(field.tojstring()), value, script);
                }
            });

            set("getvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue field) {
                    return ScriptLibraryUtils.getFieldValue(fields.get(field.tojstring()));
                }
            });

            set("addfielddate", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue name, LuaValue field, LuaValue value) {
                    // Lua passes the label first and the field name second, hence the swapped
                    // order in createField.
                    SynconeCampo fieldObject = createField(18, field, name);
                    // This replaces the style createField just set.
                    fieldObject.setJsonStile("{\"CTE\": -12490271, \"dtype\": \"data\"}");
                    // nil means now. Otherwise the value is whole seconds since the epoch: toint
                    // drops fractions, and 90 becomes 90000 ms.
                    Date date = value.isnil() ? new Date() : new Date(value.toint() * 1000L);
                    fieldObject.setObj(SynconeUtils.getTidFromDate(date));
                    return LuaValue.NIL;
                }
            });

            set("addfieldtext", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue name, LuaValue field, LuaValue value) {
                    SynconeCampo fieldObject = createField(0, field, name);
                    fieldObject.setObj(value.isnil() ? null : value.tojstring());
                    return LuaValue.NIL;
                }
            });

            set("addfieldlist", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // Arguments are label, name, choices table and optional initial value.
                    SynconeCampo field = createField(1092, args.arg(2), args.arg(1));
                    try {
                        JSONObject params = new JSONObject();
                        JSONArray choices = new JSONArray();
                        // Lua tables are 1-based. A non-table third argument raises a LuaError,
                        // which the catch below swallows, leaving the field without choices.
                        for (int i = 1; i <= args.checktable(3).length(); i++)
                            choices.put(args.checktable(3).get(i).tojstring());
                        params.putOpt("choices", choices);
                        field.setJsonParametri(params);
                    } catch (Exception e) {
                        // JSON error...
                    }
                    field.setObj(args.isnil(4) ? null : args.tojstring(4));
                    return LuaValue.NIL;
                }
            });

            set("addfieldinteger", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue name, LuaValue field, LuaValue value) {
                    SynconeCampo fieldObject = createField(9, field, name);
                    // Integer and number fields store the value as its string form.
                    fieldObject.setObj(value.isnil() ? null : value.tojstring());
                    return LuaValue.NIL;
                }
            });

            set("addfieldnumber", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue name, LuaValue field, LuaValue value) {
                    SynconeCampo fieldObject = createField(10, field, name);
                    fieldObject.setObj(value.isnil() ? null : value.tojstring());
                    return LuaValue.NIL;
                }
            });

            set("closewithx", LuaBoolean.valueOf(true));

            set("show", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    Context context = contextRef.get();
                    if (context != null) {
                        // Registering before the activity starts means the dismiss event cannot
                        // arrive before the form listens for it. The sticky post lets the
                        // activity, started later, still fetch this form by its uid.
                        script.runOnUiThread(() -> {
                            EventBus.getDefault().register(DataForm.this);
                            EventBus.getDefault().postSticky(DataForm.this);
                            Intent intent = new Intent(context, ScriptDataFormActivity.class);
                            intent.putExtra("dataFormUID", uid);
                            context.startActivity(intent);
                        });
                        // This suspends the script thread until onDismiss calls resume, so show()
                        // returns to Lua only after the form is closed. If the context is already
                        // gone, nothing is shown and show() returns at once without yielding.
                        script.yield();
                    }
                    return LuaValue.NIL;
                }
            });

            set("settitle", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue title) {
                    DataForm.this.title = title.tojstring();
                    return LuaValue.NIL;
                }
            });
        }

        public static class DismissEvent {
            public final String dataFormUID;
            public final boolean closeWithX;
            public DismissEvent(String dataFormUID, boolean closeWithX) {
                this.dataFormUID = dataFormUID;
                this.closeWithX = closeWithX;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDismiss(DismissEvent event) {
            // Several forms can be registered at once, so only the event carrying this form's uid
            // is handled.
            if (event.dataFormUID.equals(uid)) {
                EventBus.getDefault().unregister(this);
                set("closewithx", LuaBoolean.valueOf(event.closeWithX));
                script.resume();
            }
        }

        private SynconeCampo createField(int type, LuaValue name, LuaValue label) {
            SynconeCampo field = new SynconeCampo(name.tojstring(), type, null, null, null);
            field.setEtichetta(label.tojstring());
            // Both permission masks are set to Integer.MAX_VALUE, every bit but the sign bit.
            field.setPermessiVisualizzazione(0x7fffffff);
            field.setPermessiEditazione(0x7fffffff);
            // The index is the 1-based position in insertion order. With a duplicate name the map
            // keeps the old slot and replaces the field, but the index is still size + 1, e.g. a
            // repeated name among 3 fields gets index 4.
            field.setIndice(fields.size() + 1);
            field.setJsonStile("{\"CTE\": -12490271}");
            fields.put(field.getNomeCampo(), field);
            return field;
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public ListOrderedMap<String, SynconeCampo> getFields() {
            return fields;
        }
    }


    public static class Errorn extends LuaTable {
        public Errorn() {
            set("errorcode", LuaValue.NIL);
            set("errormessage", LuaValue.NIL);
        }
    }

    public static class Output extends LuaTable {
        public Output() {
            set("print", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    // Without the check, nil would be logged as the Lua string form; "(nil)" marks
                    // it plainly.
                    Timber.i(value.isnil() ? "(nil)" : value.tojstring());
                    return LuaValue.NIL;
                }
            });

            set("clear", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    Timber.i("(clear)");
                    return LuaValue.NIL;
                }
            });
        }
    }

    public static class Utility extends LuaTable {
        public Utility(WeakReference<Context> contextRef) {
            set("getnow", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(ScriptLibraryUtils.getTimestampFromDate(new Date()));
                }
            });

            set("tid", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // This uses the UTC variant, while addfielddate uses getTidFromDate.
                    return LuaInteger.valueOf(SynconeUtils.getTidFromDateUTC(new Date()));
                }
            });

            set("gguid", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(SynconeUtils.randomGguid());
                }
            });

            set("savefiledialog", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue title, LuaValue extension, LuaValue filename) {
                    throw new LuaError("savefiledialog() is not available on this platform");
                }
            });

            set("openfiledialog", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue title, LuaValue extension, LuaValue filename) {
                    throw new LuaError("openfiledialog() is not available on this platform");
                }
            });

            set("openfolderdialog", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue title, LuaValue extension, LuaValue filename) {
                    return valueOf("folder");
                }
            });

            set("createdate", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    Calendar calendar = Calendar.getInstance();
                    // Lua months run 1 to 12 and Calendar months 0 to 11, so 3 becomes 2. The date
                    // is read in the default time zone.
                    calendar.set(args.toint(1), args.toint(2) - 1, args.toint(3), args.toint(4), args.toint(5), args.toint(6));
                    // Calendar.getInstance carries the current milliseconds, which would otherwise
                    // leak into the result.
                    calendar.set(Calendar.MILLISECOND, 0);
                    return valueOf(ScriptLibraryUtils.getTimestampFromDate(calendar.getTime()));
                }
            });

            set("dateadddays", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date, LuaValue v) {
                    Date d = ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong());
                    // Days are a fixed 24 hours and may be fractional: 1.5 adds 129600000 ms,
                    // floored to whole ms. Across a DST change the local clock time shifts.
                    return valueOf(ScriptLibraryUtils.getTimestampFromDate(new Date((long)Math.floor(d.getTime() + v.todouble() * 24.0 * 3600.0 * 1000.0))));
                }
            });

            set("dateaddmonths", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date, LuaValue v) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()));
                    // Calendar.add clamps to the last valid day, so adding 1 month to the 31st can
                    // land on the 30th.
                    c.add(Calendar.MONTH, v.toint());
                    return valueOf(ScriptLibraryUtils.getTimestampFromDate(c.getTime()));
                }
            });

            set("dateaddyears", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date, LuaValue v) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()));
                    c.add(Calendar.YEAR, v.toint());
                    return valueOf(ScriptLibraryUtils.getTimestampFromDate(c.getTime()));
                }
            });

            set("dateaddhours", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date, LuaValue v) {
                    Date d = ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong());
                    return valueOf(ScriptLibraryUtils.getTimestampFromDate(new Date((long)Math.floor(d.getTime() + v.todouble() * 3600.0 * 1000.0))));
                }
            });

            set("dateaddminutes", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date, LuaValue v) {
                    Date d = ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong());
                    return valueOf(ScriptLibraryUtils.getTimestampFromDate(new Date((long)Math.floor(d.getTime() + v.todouble() * 60.0 * 1000.0))));
                }
            });

            set("dateaddseconds", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date, LuaValue v) {
                    Date d = ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong());
                    return valueOf(ScriptLibraryUtils.getTimestampFromDate(new Date((long)Math.floor(d.getTime() + v.todouble() * 1000.0))));
                }
            });

            set("datediffminutes", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date1, LuaValue date2) {
                    long d1 = ScriptLibraryUtils.getTimestampFromDate(ScriptLibraryUtils.getDateFromTimestampOrTID(date1.tolong()));
                    long d2 = ScriptLibraryUtils.getTimestampFromDate(ScriptLibraryUtils.getDateFromTimestampOrTID(date2.tolong()));
                    // The result is fractional minutes and positive when date2 is later: a gap of
                    // 90 s gives 1.5.
                    return valueOf((double)(d2 - d1) / 60.0);
                }
            });

            set("datedayofweek", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()));
                    // Calendar numbers Sunday 1 to Saturday 7, so this yields Sunday 0 to Saturday
                    // 6.
                    return valueOf((c.get(Calendar.DAY_OF_WEEK) - 1) % 7);
                }
            });

            set("datetostring", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    return valueOf(SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, false).format(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong())));
                }
            });

            set("formatdate", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date, LuaValue mode) {
                    return valueOf(new SimpleDateFormat(mode.tojstring(), Locale.getDefault()).format(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong())));
                }
            });

            set("formatnum", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue num, LuaValue precision) {
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    // Both limits are set equal so the output always has exactly that many
                    // decimals: 3.14159 with 2 gives "3.14".
                    nf.setMaximumFractionDigits(precision.toint());
                    nf.setMinimumFractionDigits(precision.toint());
                    nf.setGroupingUsed(false);
                    // Locales with a decimal comma still yield a dot. Grouping is off, so no other
                    // commas can appear.
                    return LuaString.valueOf(nf.format(num.todouble()).replace(',','.'));
                }
            });

            set("isnumeric", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    return LuaValue.valueOf(value.isnumber());
                }
            });

            set("isnum", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    return LuaValue.valueOf(value.isnumber());
                }
            });

            set("urlencode", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    try {
                        // Spaces become '+' (form encoding). The JVM always supports UTF-8, so the
                        // catch is not reached in practice.
                        return LuaValue.valueOf(URLEncoder.encode(value.tojstring(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        return LuaValue.NIL;
                    }
                }
            });

            set("escapehtml", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    // Escaping runs first, so the inserted "<br/>" tags are not escaped
                    // themselves.
                    return LuaValue.valueOf(StringEscapeUtils.escapeHtml4(value.tojstring()).replace("\n", "<br/>"));
                }
            });

            set("stringtrim", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    return LuaValue.valueOf(value.tojstring().trim());
                }
            });

            set("convap", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    // This doubles single quotes for SQL string literals: it's becomes it''s.
                    return LuaValue.valueOf(StringUtils.replace(value.tojstring(), "'", "''"));
                }
            });

            set("datesecond", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    // These Date getters read the default time zone, like the Calendar-based
                    // helpers above.
                    return LuaValue.valueOf(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()).getSeconds());
                }
            });

            set("dateminute", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    return LuaValue.valueOf(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()).getMinutes());
                }
            });

            set("datehour", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    return LuaValue.valueOf(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()).getHours());
                }
            });

            set("dateday", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    return LuaValue.valueOf(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()).getDate());
                }
            });

            set("datemonth", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    // Date months are 0-based, so 1 is added for 1 to 12.
                    return LuaValue.valueOf(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()).getMonth() + 1);
                }
            });

            set("dateyear", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    // Date years count from 1900.
                    return LuaValue.valueOf(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()).getYear() + 1900);
                }
            });

            set("stringreplace", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue value, LuaValue find, LuaValue replace) {
                    return LuaValue.valueOf(StringUtils.replace(value.tojstring(), find.tojstring(), replace.tojstring()));
                }
            });

            set("crlf", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf("\r\n");
                }
            });

            set("translatedb", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    // If the context has been collected, null is passed on.
                    return LuaValue.valueOf(SynconeTranslations.get().map(contextRef.get(), value.tojstring()));
                }
            });
        }
    }

    public static class Database extends LuaTable {

        private Map<String, Map<String, ContentValues>> bufferTableFieldsByName = new HashMap<>();

    }
}
