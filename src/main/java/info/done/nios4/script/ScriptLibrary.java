/*
 * Builds the object model that Lua scripts see: every nested class extends LuaTable and fills
 * itself in its constructor with Java function values, and some also install a
 * ScriptLibraryUtils.PropertiesMetatable so that plain field reads and writes run Java getters and
 * setters. Program is the entry table, and its factory functions create forms, email senders, XML
 * and HTTP helpers, notifications and print documents. Database, DataView, TableView, DataTable
 * and DataRow wrap records as maps of SynconeCampo values, read and written through
 * ScriptLibraryUtils.getFieldValue and setFieldValue. UI work is posted with script.runOnUiThread,
 * after which the Lua call blocks in script.yield until a callback or an EventBus event calls
 * script.resume, and the value passed to resume becomes the call's result.
 */
package info.done.nios4.script;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import co.nedim.maildroidx.MaildroidX;
import co.nedim.maildroidx.MaildroidXType;
import com.lorenzostanco.utils.Request;

import info.done.nios4.R;
import info.done.nios4.editing.ContatoriUtils;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.moduli.cart.Cart;
import info.done.nios4.moduli.cart.CartManager;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.reminders.ReminderUtils;
import info.done.nios4.report.ReportUtils;
import info.done.nios4.stampa.PrintManager;
import info.done.nios4.stampa.PrintManagerUI;
import info.done.nios4.utils.geo.GeoLocationDialogFragment;
import info.done.nios4.utils.io.Base64Utils;
import info.done.nios4.utils.sql.SQLUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeContatore;
import info.done.syncone.SynconeCostantiProvider;
import info.done.syncone.SynconeElencoProvider;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUsersProvider;
import info.done.syncone.SynconeUtils;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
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
import org.luaj.vm2.lib.jse.CoerceLuaToJava;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import pl.aprilapps.easyphotopicker.EasyImage;
import timber.log.Timber;

import static info.done.nios4.script.ScriptLibraryUtils.getJsonFromLuaValue;
import static info.done.nios4.script.ScriptLibraryUtils.getLuaValueFromJson;
import static info.done.nios4.script.ScriptLibraryUtils.getStringsMapFromLuaValue;
import static info.done.nios4.script.ScriptLibraryUtils.isTruthy;

public class ScriptLibrary {

    /**
     * Static and therefore shared by every Program table and every script for the life of the
     * process. getparam, setparam and clearparam read and write it, so a value set by one script
     * is visible to the next until clearparam runs. Values are stored as the LuaValue objects
     * given, so a stored table stays the very table the script passed in.
     */
    private static Map<String, LuaValue> params = new HashMap<>();

    public static class DataUser extends LuaTable {
        /**
         * Read-only view of one user returned by Program.newdatauser and searchdatauser. Each
         * getter returns the field captured from the User object when the table was built, so
         * changes to the user made afterwards are not reflected.
         */
        public DataUser(final SynconeUsersProvider.User user) {
            set("getusername", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(user.email);
                }
            });
            set("getusercategory", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(user.category);
                }
            });
            set("getuserid", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(user.id);
                }
            });
            set("getstringuserid", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(String.valueOf(user.id));
                }
            });
            set("userdisplayname", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(user.displayName);
                }
            });
            set("userinitials", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(user.initials);
                }
            });
            set("usereasy", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(user.easy);
                }
            });
        }
    }

    public static class CartAction extends LuaTable {
        /**
         * The properties are read-only, since each is registered with only a getter. index adds 1
         * to the 0-based rowIndex so scripts see Lua's 1-based positions: a row that
         * CartTable.addRow reports as 0 shows up here as index 1.
         */
        public CartAction(final int rowIndex, final double q, final double step) {
            setmetatable(new ScriptLibraryUtils.PropertiesMetatable() {{
                set("index", () -> LuaValue.valueOf(rowIndex + 1));
                set("step", () -> LuaValue.valueOf(step));
                set("qty", () -> LuaValue.valueOf(q));
            }});
        }
    }

    public static class CartRow extends LuaTable {
        protected String gguid;
        protected String gguidSecondario;
        protected double q;

        /**
         * Holds an editable copy of one cart item. getvalue and setvalue accept the keys qty,
         * gguid and gguid2 and change only this copy; nothing reaches the cart until
         * CartTable.saveCart rebuilds it from the rows.
         */
        public CartRow(Cart.Item item) {
            this.gguid = item.gguid;
            // A blank secondary id is stored as "" so that gguid2 reads back as an empty string
            // rather than nil, and saveCart never passes null into Cart.Item.
            this.gguidSecondario = StringUtils.defaultIfBlank(item.gguidSecondario, "");
            this.q = item.q;

            set("getvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue name) {
                    // Any name other than the three handled keys falls through the switch and
                    // yields nil.
                    String key = name.tojstring();
                    switch (key) {
                        case "qty":
                            return LuaValue.valueOf(q);
                        case "gguid":
                            return LuaValue.valueOf(gguid);
                        case "gguid2":
                            return LuaValue.valueOf(gguidSecondario);
                    }
                    return LuaValue.NIL;
                }
            });

            set("setvalue", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue name, LuaValue newValue) {
                    // Unknown keys are silently ignored, and the call always returns nil, so a
                    // typo in the key does not raise a script error.
                    String key = name.tojstring();
                    switch (key) {
                        case "qty":
                            q = newValue.todouble();
                            break;
                        case "gguid":
                            // A blank or whitespace-only value is normalised to "", the same rule
                            // the constructor applies to the secondary id.
                            gguid = StringUtils.defaultIfBlank(newValue.tojstring(), "");
                            break;
                        case "gguid2":
                            gguidSecondario = StringUtils.defaultIfBlank(newValue.tojstring(), "");
                            break;
                    }
                    return LuaValue.NIL;
                }
            });
        }
    }

    public static class CartTable extends LuaTable {
        /**
         * Snapshot of the cart taken at construction. Changes made to the Cart elsewhere after
         * that point are not seen here and are overwritten when saveCart runs.
         */
        final List<CartRow> rows = new ArrayList<>();

        public CartTable(Cart cart) {
            for (Cart.Item row : cart.getItems()) {
                rows.add(new CartRow(row));
            }

            set("countrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Counts the in-memory rows, including any added through addRow since
                    // construction.
                    return LuaInteger.valueOf(rows.size());
                }
            });

            set("getrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Returns the same CartRow objects held in rows, so a script calling setvalue
                    // on an element of this list edits exactly the data that saveCart will write.
                    return LuaValue.listOf(rows.toArray(new CartRow[0]));
                }
            });
        }

        /**
         * Returns the 0-based position of the new row: with three rows already present the new one
         * gets index 3, which CartAction exposes to Lua as 4.
         */
        public int addRow(Cart.Item row) {
            rows.add(new CartRow(row));
            return rows.size() - 1;
        }

        /**
         * Empties the cart first so that afterwards it holds exactly the rows of this table, in
         * list order, then re-adds each row with its possibly edited gguid, secondary gguid and
         * quantity before persisting through cart.save.
         */
        public void saveCart(Syncone syncone, Cart cart) {
            cart.empty(null);
            for (CartRow row : rows) {
                cart.setItem(null, new Cart.Item(row.gguid, row.gguidSecondario, row.q));
            }

            cart.save(syncone);
        }
    }

    public static class Notification extends LuaTable {
        /**
         * True until the first successful save. It decides whether save assigns a new ind and
         * whether delete has anything in the database to remove.
         */
        private boolean isNew = true;
        /**
         * Backing row for the so_notifications record. Every property and action below reads or
         * writes a column here, and save sends this object unchanged to updateRecords.
         */
        private ContentValues values = new ContentValues();
        /**
         * Map of user id to username, filled on the first adduser, removeuser or listusers call
         * and then kept for the life of this object, so users created afterwards are not found.
         */
        private Map<Integer, String> USERNAMES_BY_ID_CACHE = null;

        /**
         * Fills every column with a default before the script touches it: a random gguid, the
         * current user as the only recipient, type 1, creation, notice and reminder dates all set
         * to now, no repetition, unread, visible and an empty JSON param object. Blank tap and
         * gguidp become "".
         */
        public Notification(final Syncone syncone, final String tap, final String gguidp, final Script script) {
            values.put("gguid", SynconeUtils.randomGguid());
            values.put("arc", 0);
            // uta is a pipe-separated list of user ids that starts with the current user. For user
            // 5 it holds "5"; adduser for a user with id 9 turns it into "5|9".
            values.put("uta", String.valueOf(syncone.getUserInfo().getAsInteger("id")));
            values.put("tap", StringUtils.defaultIfBlank(tap, ""));
            values.put("gguidp", StringUtils.defaultIfBlank(gguidp, ""));
            values.put("notificationtitle", "New notification");
            values.put("notificationdescription", "Description");
            values.put("notificationtype", 1);
            values.put("date", SynconeUtils.getTidFromDate(new Date()));
            values.put("noticedate", SynconeUtils.getTidFromDate(new Date()));
            values.put("remindertype", 0);
            values.put("dateb", SynconeUtils.getTidFromDate(new Date()));
            values.put("repeat", 0);
            values.put("datestop", 0L);
            values.put("read", 0);
            values.put("param", "{}");

            // Each property maps one script name onto one column. Date properties convert between
            // script timestamps and the stored tid through ScriptLibraryUtils and SynconeUtils, so
            // scripts never handle the tid format directly.
            setmetatable(new ScriptLibraryUtils.PropertiesMetatable() {{
                set("gguid", () -> LuaValue.valueOf(values.getAsString("gguid")));

                set("title", new Property() {
                    @Override LuaValue get() { return LuaValue.valueOf(values.getAsString("notificationtitle")); }
                    @Override void set(LuaValue value) { values.put("notificationtitle", value.tojstring()); }
                });

                set("description", new Property() {
                    @Override LuaValue get() { return LuaValue.valueOf((values.getAsString("notificationdescription"))); }
                    @Override void set(LuaValue value) { values.put("notificationdescription", value.tojstring()); }
                });

                set("datecreation", new Property() {
                    @Override LuaValue get() {
                        // Reading converts the stored tid back into a script timestamp, the same
                        // unit accepted by the setter.
                        return LuaValue.valueOf(ScriptLibraryUtils.getTimestampFromDate(SynconeUtils.getDateFromTid(values.getAsLong("date"))));
                    }
                    @Override void set(LuaValue value) {
                        // The setter takes either a timestamp or a tid, whichever
                        // getDateFromTimestampOrTID recognises, and always stores a tid.
                        values.put("date", SynconeUtils.getTidFromDate(ScriptLibraryUtils.getDateFromTimestampOrTID(value.tolong())));
                    }
                });

                set("datenotification", new Property() {
                    @Override LuaValue get() {
                        return LuaValue.valueOf(ScriptLibraryUtils.getTimestampFromDate(SynconeUtils.getDateFromTid(values.getAsLong("noticedate"))));
                    }
                    @Override void set(LuaValue value) {
                        values.put("noticedate", SynconeUtils.getTidFromDate(ScriptLibraryUtils.getDateFromTimestampOrTID(value.tolong())));
                    }
                });

                set("typebefore", new Property() {
                    @Override LuaValue get() { return LuaValue.valueOf(values.getAsInteger("remindertype")); }
                    // Besides storing the type, the setter recomputes the reminder date dateb from
                    // the current noticedate. Set datenotification before typebefore, otherwise
                    // dateb is derived from the old notice date; a later datereminder assignment
                    // overrides the computed value.
                    @Override void set(LuaValue value) {
                        values.put("remindertype", value.toint());
                        values.put("dateb", ReminderUtils.tidAnticipate(values.getAsLong("noticedate"), values.getAsInteger("remindertype")));
                    }
                });

                set("datereminder", new Property() {
                    @Override LuaValue get() {
                        return LuaValue.valueOf(ScriptLibraryUtils.getTimestampFromDate(SynconeUtils.getDateFromTid(values.getAsLong("dateb"))));
                    }
                    @Override void set(LuaValue value) {
                        values.put("dateb", SynconeUtils.getTidFromDate(ScriptLibraryUtils.getDateFromTimestampOrTID(value.tolong())));
                    }
                });

                set("repetition", new Property() {
                    @Override LuaValue get() { return LuaValue.valueOf((values.getAsInteger("repeat"))); }
                    @Override void set(LuaValue value) { values.put("repeat", value.toint()); }
                });

                set("dateuntil", new Property() {
                    @Override LuaValue get() {
                        return LuaValue.valueOf(ScriptLibraryUtils.getTimestampFromDate(SynconeUtils.getDateFromTid(values.getAsLong("datestop"))));
                    }
                    @Override void set(LuaValue value) {
                        values.put("datestop", SynconeUtils.getTidFromDate(ScriptLibraryUtils.getDateFromTimestampOrTID(value.tolong())));
                    }
                });

                set("read", new Property() {
                    // Any stored value above 0 reads as true; the setter writes only 1 or 0.
                    @Override LuaValue get() { return LuaValue.valueOf(values.getAsInteger("read") > 0); }
                    @Override void set(LuaValue value) { values.put("read", ScriptLibraryUtils.isTruthy(value) ? 1 : 0); }
                });

                set("hide", new Property() {
                    // The record counts as hidden when arc is 9000 or more. The setter writes
                    // exactly 9000 for a truthy value and 0 otherwise, so a record with arc 9500
                    // reads as hidden but becomes 9000 if hide is set to true again.
                    @Override LuaValue get() { return LuaValue.valueOf(values.getAsInteger("arc") >= 9000); }
                    @Override void set(LuaValue value) { values.put("arc", ScriptLibraryUtils.isTruthy(value) ? 9000 : 0); }
                });
            }});

            set("actionallert", new ZeroArgFunction() {
                @Override public LuaValue call() {
                    // The action functions choose what the notification does by setting
                    // notificationtype (1 here, 3 for a data view, 2 for email) and storing extra
                    // keys in the param JSON. Earlier keys are not removed, so after
                    // actionopendataview and then actionemail, param still contains TAP and GGUIDP
                    // next to MAIL.
                    values.put("notificationtype", 1);
                    return LuaValue.NIL;
                }
            });

            set("actionopendataview", new TwoArgFunction() {
                @Override public LuaValue call(LuaValue tap, LuaValue gguidp) {
                    // The table name and record id are kept in param under TAP and GGUIDP,
                    // independent of the tap and gguidp columns set by the constructor.
                    values.put("notificationtype", 3);
                    setParamValue("TAP", StringUtils.defaultIfBlank(tap.tojstring(), ""));
                    setParamValue("GGUIDP", StringUtils.defaultIfBlank(gguidp.tojstring(), ""));
                    return LuaValue.NIL;
                }
            });

            set("actionemail", new OneArgFunction() {
                @Override public LuaValue call(LuaValue mail) {
                    values.put("notificationtype", 2);
                    setParamValue("MAIL", StringUtils.defaultIfBlank(mail.tojstring(), ""));
                    return LuaValue.NIL;
                }
            });

            set("idtemplatemail", new OneArgFunction() {
                @Override public LuaValue call(LuaValue templateId) {
                    // The template id is coerced to an integer, so 12.7 is stored as 12.
                    setParamValue("IDTEMP", templateId.toint());
                    return LuaValue.NIL;
                }
            });

            set("addvaluetemplatemail", new TwoArgFunction() {
                @Override public LuaValue call(LuaValue varName, LuaValue varValue) {
                    try {
                        // Reads the current VALTEMP object out of param, or starts a new one, adds
                        // the variable and writes the whole object back. Successive calls
                        // accumulate: ("name","Ann") then ("city","Rome") leaves both keys, and
                        // repeating a name replaces its value.
                        JSONObject paramTemp = getParam().optJSONObject("VALTEMP");
                        if (paramTemp == null) paramTemp = new JSONObject();
                        // The Lua value is coerced to a plain Java object so JSON stores a string,
                        // number or boolean rather than a LuaValue.
                        paramTemp.put(varName.tojstring(), CoerceLuaToJava.coerce(varValue, Object.class));
                        setParamValue("VALTEMP", paramTemp);
                    } catch (JSONException ignored) { }

                    return LuaValue.NIL;
                }
            });

            set("clearvaluetemplatemail", new ZeroArgFunction() {
                @Override public LuaValue call() {
                    setParamValue("VALTEMP", new JSONObject());
                    return LuaValue.NIL;
                }
            });

            set("adduser", new OneArgFunction() {
                @Override public LuaValue call(LuaValue email) {
                    // Splitting on '|' turns "5|9" into ["5","9"]; an empty uta yields no ids, and
                    // ArrayUtils.add then starts a one-element list.
                    String[] userlist = StringUtils.split(values.getAsString("uta"), '|');

                    Map<Integer, String> map = getUsernamesByID(syncone);
                    for (Integer id : map.keySet()) {
                        if (StringUtils.equalsIgnoreCase(map.get(id), email.tojstring())) {
                            // The id is appended only when absent, so adding the same user twice
                            // leaves uta unchanged.
                            if (!ArrayUtils.contains(userlist, String.valueOf(id))) {
                                values.put("uta", StringUtils.join(ArrayUtils.add(userlist, String.valueOf(id)), '|'));
                            }

                            // Returns true whenever the email belongs to a known user, including
                            // when that user was already in the list; false means no username
                            // matched.
                            return LuaValue.valueOf(true);
                        }
                    }

                    return LuaValue.valueOf(false);
                }
            });

            set("removeuser", new OneArgFunction() {
                @Override public LuaValue call(LuaValue email) {
                    // Removal works like adduser: the email is resolved to an id through the
                    // cached username map, then every occurrence of that id is dropped from the
                    // pipe-separated list.
                    String[] userlist = StringUtils.split(values.getAsString("uta"), '|');

                    Map<Integer, String> map = getUsernamesByID(syncone);
                    for (Integer id : map.keySet()) {
                        if (StringUtils.equalsIgnoreCase(map.get(id), email.tojstring())) {
                            // removeAllOccurences drops every copy of the id, so a list such as
                            // "5|9|9" becomes "5". The result is true even when the id was not in
                            // the list.
                            values.put("uta", StringUtils.join(ArrayUtils.removeAllOccurences(userlist, String.valueOf(id)), '|'));

                            return LuaValue.valueOf(true);
                        }
                    }

                    return LuaValue.valueOf(false);
                }
            });

            set("listusers", new ZeroArgFunction() {
                @Override public LuaValue call() {
                    // Returns the emails of users that appear both in uta and in the username map,
                    // numbered from 1. Ids with no matching active user are skipped.
                    String[] userlist = StringUtils.split(values.getAsString("uta"), '|');

                    Map<Integer, String> map = getUsernamesByID(syncone);

                    LuaTable list = new LuaTable();
                    int counter = 1;
                    // Order follows the iteration of the id map, not the order in uta, so scripts
                    // should not rely on the position of an address in the result.
                    for (Integer id : map.keySet()) {
                        if (ArrayUtils.contains(userlist, String.valueOf(id))) {
                            String email = map.get(id);
                            list.set(counter, LuaValue.valueOf(email));
                            counter++;
                        }
                    }

                    return list;
                }
            });

            set("save", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Writes the record through updateRecords. On success the object stops being
                    // new, and an automatic sync is flagged.
                    if (isNew) {
                        // ind is assigned only before the first successful save; later saves
                        // update the same gguid and keep the number it already has.
                        values.put("ind", SynconeUtils.getNextInd(syncone, "so_notifications"));
                    }

                    // notificationsystem is rewritten on every save from the app's config_system
                    // string resource.
                    values.put("notificationsystem", syncone.getContext().getString(R.string.config_system));

                    // The result of updateRecords is passed back to the script as a boolean. When
                    // it fails, isNew stays true, so the next attempt assigns a fresh ind.
                    boolean saved = syncone.updateRecords("so_notifications", Collections.singletonList(values));
                    if (saved) {
                        isNew = false;
                        syncone.flagAutoSync();
                    }

                    return LuaValue.valueOf(saved);
                }
            });

            set("delete", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // A notification that was never saved counts as deleted at once, without
                    // touching the database. A saved one is removed through killRecords, and sync
                    // is flagged only when that succeeds.
                    boolean deleted = isNew;
                    if (!isNew) {
                        deleted = syncone.killRecords("so_notifications", Collections.singletonList(values));

                        if (deleted) {
                            syncone.flagAutoSync();
                        }
                    }

                    return LuaValue.valueOf(deleted);
                }
            });
        }

        private Map<Integer, String> getUsernamesByID(Syncone syncone) {
            // The user list is loaded once, from so_local_users for a local database and so_users
            // otherwise, keeping only rows with eli = 0. If the query throws, the empty map stays
            // cached, and every later lookup on this object finds no user.
            if (USERNAMES_BY_ID_CACHE == null) {
                USERNAMES_BY_ID_CACHE = new HashMap<>();
                try {
                    List<ContentValues> users = syncone.modelForTable(syncone.getDatabase().local ? "so_local_users" : "so_users", new String[]{"username", "id"},
                            "username", true, "eli = 0", null);
                    for (ContentValues user : users) {
                        USERNAMES_BY_ID_CACHE.put(user.getAsInteger("id"), user.getAsString("username"));
                    }
                } catch (Exception ignored) { }
            }

            return USERNAMES_BY_ID_CACHE;
        }

        private JSONObject getParam() {
            try {
                // param is re-parsed from its string on every access. Malformed JSON yields an
                // empty object, so the next setParamValue replaces the broken text with an object
                // holding just that one key.
                return new JSONObject(values.getAsString("param"));
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        private void setParamValue(String key, Object value) {
            try {
                JSONObject paramTemp = getParam();
                // put returns the same JSONObject, so the updated object is serialised straight
                // back into the param column.
                values.put("param", paramTemp.put(key, value).toString());
            } catch (JSONException ignored) { }
        }
    }

    /**
     * Email object for Lua, sent through the server web service
     */
    public static class EmailV2 extends LuaTable {
        private String from = null;
        private String fromName = null;
        private String replyTo = null;
        private String to = null;
        private final List<String> cc = new ArrayList<>();
        private final List<String> bcc = new ArrayList<>();
        private String subject = null;
        private String bodyText = null;
        private String bodyHTML = null;
        private final List<Pair<String, String>> attachments = new ArrayList<>();
        private String errorMessage = null;

        public EmailV2(WeakReference<Program.Implementation> impl, Script script) {
            new WeakReference<>(impl.get().getActivity());

            // The message fields are exposed as properties. An unset field reads as nil rather
            // than an empty string, and the setters store the tojstring form of whatever value is
            // assigned.
            this.setmetatable(new ScriptLibraryUtils.PropertiesMetatable() {
                { // Message properties
                    this.set("sendfrom", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override LuaValue get() {
                            return from != null
                                    ? LuaString.valueOf(from)
                                    : LuaValue.NIL;
                        }
                        @Override void set(LuaValue value) {
                            from = value.tojstring();
                        }
                    });
                    this.set("sendfromname", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override LuaValue get() {
                            return fromName != null
                                    ? LuaString.valueOf(fromName)
                                    : LuaValue.NIL;
                        }
                        @Override void set(LuaValue value) {
                            fromName = value.tojstring();
                        }
                    });
                    this.set("replyto", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override LuaValue get() {
                            return replyTo != null
                                    ? LuaString.valueOf(replyTo)
                                    : LuaValue.NIL;
                        }
                        @Override void set(LuaValue value) {
                            replyTo = value.tojstring();
                        }
                    });
                    this.set("sendto", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override LuaValue get() {
                            return to != null
                                    ? LuaString.valueOf(to)
                                    : LuaValue.NIL;
                        }
                        @Override void set(LuaValue value) {
                            to = value.tojstring();
                        }
                    });
                    this.set("subject", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override LuaValue get() {
                            return subject != null
                                    ? LuaString.valueOf(subject)
                                    : LuaValue.NIL;
                        }
                        @Override void set(LuaValue value) {
                            subject = value.tojstring();
                        }
                    });
                    this.set("body", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override
                        LuaValue get() {
                            return bodyText != null
                                    ? LuaString.valueOf(bodyText)
                                    : LuaValue.NIL;
                        }
                        @Override
                        void set(LuaValue value) {
                            bodyText = value.tojstring();
                        }
                    });
                    this.set("bodyhtml", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override
                        LuaValue get() {
                            return bodyHTML != null
                                    ? LuaString.valueOf(bodyHTML)
                                    : LuaValue.NIL;
                        }
                        @Override
                        void set(LuaValue value) {
                            bodyHTML = value.tojstring();
                        }
                    });
                    // Registered with only a getter, so messageerror is read-only. It holds the
                    // server's error text after a failed send and is nil otherwise.
                    this.set("messageerror", () -> {
                        return errorMessage != null
                                ? LuaString.valueOf(errorMessage)
                                : LuaValue.NIL;
                    });
                }
            });
            // Addresses are appended as given; duplicates are kept, and only clearcc empties the
            // list.
            this.set("addcc", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue txt) {
                    EmailV2.this.cc.add(txt.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("clearcc", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EmailV2.this.cc.clear();
                    return LuaValue.NIL;
                }
            });
            this.set("addbcc", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue txt) {
                    EmailV2.this.bcc.add(txt.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("clearbcc", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EmailV2.this.bcc.clear();
                    return LuaValue.NIL;
                }
            });
            // Accepts only a PrintDocument; any other value is ignored. The document is printed to
            // a file on the UI thread while the Lua call waits in yield. Once the file exists, its
            // name and Base64 content are stored as an attachment and the script is resumed. If
            // the implementation reference is gone, the call returns nil at once.
            this.set("adddocument", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue doc, LuaValue nomefinale) {
                    if (doc instanceof PrintDocument) {
                        Program.Implementation implementation = impl.get();
                        if (implementation != null) {
                            script.runOnUiThread(() -> {
                                PrintManagerUI.launchPrintToFile(implementation.getActivity(), ((PrintDocument) doc).getPrintManager(), nomefinale.tojstring(), implementation.getProgressOverlay(), (File file) -> {
                                    // Reading and encoding the file runs on a fresh thread instead
                                    // of inside the print callback, and resume is called only
                                    // after the attachment has been added, so the script never
                                    // sees the list without it.
                                    new Thread(() -> {
                                        EmailV2.this.attachments.add(new Pair<>(file.getName(), Base64Utils.getBase64(file)));
                                        script.resume();
                                    }).start();
                                });
                            });
                            script.yield();
                        }
                    }
                    return LuaValue.NIL;
                }
            });
            this.set("cleardocument", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EmailV2.this.attachments.clear();
                    return LuaValue.NIL;
                }
            });
            // Sends the message through the server's email_send web-service call and returns true
            // or false. Any earlier error text is cleared first. The database name and the JSON
            // payload are built on the script's own thread before the request is handed to the UI
            // thread.
            this.set("send", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EmailV2.this.errorMessage = null;
                    Program.Implementation implementation = impl.get();

                    if (implementation != null) {
                        String dbName = DatabaseManager.getCurrentDatabaseNN(implementation.getActivity()).name;
                        JSONObject payload = EmailV2.this.getSendRequestPayload();
                        script.runOnUiThread(() -> {
                            MasterWS masterWS = new MasterWS(implementation.getActivity(), true, false, false);

                            masterWS.addEventListener(new Request.EventListener<JSONObject>() {
                                @Override
                                public void onSuccess(String requestID, JSONObject response) {
                                    // On success, yield returns true; on failure it returns false
                                    // and messageerror holds the server's message, or "Unknown
                                    // error" when that message is blank.
                                    script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(true)}));
                                }

                                @Override
                                public void onError(String requestID, String errorCode, String errorMessage) {
                                    EmailV2.this.errorMessage = StringUtils.defaultIfBlank(errorMessage, "Unknown error");
                                    script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(false)}));
                                }
                            }).request("email_send", new HashMap<String, String>() {{
                                put("db", dbName);
                            }}, payload);
                        });
                        // Blocks until one of the two listener callbacks resumes the script.
                        // arg(1) is the boolean that callback passed to resume.
                        return script.yield().arg(1);
                    } else {
                        // Returns nil, not false, when the hosting implementation has been
                        // released, so scripts can tell "not attempted" apart from "failed".
                        return LuaValue.NIL;
                    }
                }
            });
        }

        /**
         * Builds the body of the email_send request. In org.json, put with a null value removes
         * the key, so unset fields such as replyTo are left out instead of being sent as null,
         * while cc, bcc and attachments are always present as arrays that may be empty.
         */
        private JSONObject getSendRequestPayload() {
            final JSONObject json = new JSONObject();

            try {
                JSONArray cc = new JSONArray();
                JSONArray bcc = new JSONArray();
                for (String s : this.cc) cc.put(s);
                for (String s : this.bcc) bcc.put(s);

                JSONArray jsonAttachments = new JSONArray();
                // Each attachment becomes an object like {"filename": "offer.pdf", "content":
                // "<base64>"}, in the order the documents were added.
                for (Pair<String, String> attachment : this.attachments) {
                    JSONObject jsonAttachment = new JSONObject();
                    jsonAttachment.put("filename", attachment.first);
                    jsonAttachment.put("content", attachment.second);
                    jsonAttachments.put(jsonAttachment);
                }

                json.put("from", this.from);
                json.put("fromName", this.fromName);
                json.put("to", this.to);
                json.put("cc", cc);
                json.put("bcc", bcc);
                json.put("subject", this.subject);
                json.put("replyTo", this.replyTo);
                json.put("html", this.bodyHTML);
                json.put("text", this.bodyText);
                json.put("attachments", jsonAttachments);
            } catch (JSONException e) {
            }

            return json;
        }
    }

    /**
     * Email object for Lua
     */
    public static class EMail extends LuaTable {
        /**
         * SMTP-based sender whose settings are plain table entries rather than properties, so
         * scripts assign them as fields (mail.smtpserver = ...) and send reads them back with get
         * at send time.
         */
        public EMail(WeakReference<Program.Implementation> impl, Script script) {
            this.impl = impl;

            this.set("username", LuaValue.valueOf(""));
            this.set("password", LuaValue.valueOf(""));
            this.set("smtpserver", LuaValue.valueOf(""));
            this.set("portserver", LuaValue.valueOf(0));
            this.set("enablessl", LuaValue.valueOf(false));
            this.set("subject", LuaValue.valueOf(""));
            this.set("body", LuaValue.valueOf(""));
            this.set("sendfrom", LuaValue.valueOf(""));
            this.set("sendto", LuaValue.valueOf(""));
            this.set("messageerror", LuaValue.valueOf(""));
            // Starts as nil. When a script assigns a PrintDocument here, send switches to an HTML
            // body built by compileSinglePageHtml, replacing the plain body text.
            this.set("bodydocument", LuaValue.NIL);

            // Prints the document to a PDF file on the UI thread and keeps a reference to that
            // file; the script waits in yield until the file exists. Non-PrintDocument arguments
            // and a released implementation make the call a no-op returning nil.
            this.set("adddocument", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue doc, LuaValue nomefinale) {
                    if (doc instanceof PrintDocument) {
                        Program.Implementation impl = EMail.this.impl.get();
                        if (impl != null) {
                            script.runOnUiThread(() -> {
                                PrintManagerUI.launchPrintToFile(impl.getActivity(), ((PrintDocument) doc).getPrintManager(), nomefinale.tojstring(), impl.getProgressOverlay(), (File file) -> {
                                    // Only the file's absolute path is later handed to the mail
                                    // builder; the file is not read at this point.
                                    EMail.this.listDocument.add(new Attachment(file, file.getName(), "application/pdf"));
                                    script.resume();
                                });
                            });
                            script.yield();
                        }
                    }
                    return LuaValue.NIL;
                }
            });
            this.set("cleardocument", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EMail.this.listDocument.clear();
                    return LuaValue.NIL;
                }
            });
            this.set("addfile", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    return LuaValue.NIL;
                }
            });
            this.set("clearfile", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.NIL;
                }
            });

            // cc and bcc addresses collect in listCC and listNCC. send passes a single address
            // with the one-value overload and two or more as a list.
            this.set("addcc", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    EMail.this.listCC.add(param.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("addbcc", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    EMail.this.listNCC.add(param.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("clearcc", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EMail.this.listCC.clear();
                    return LuaValue.NIL;
                }
            });
            this.set("clearbcc", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EMail.this.listNCC.clear();
                    return LuaValue.NIL;
                }
            });

            this.set("send", new ZeroArgFunction() {
                @Override
                public LuaValue call() {

                    // The actual send starts on the UI thread; the Lua call blocks in yield until
                    // onSuccess, onFail or the exception handler in send resumes it with true or
                    // false.
                    script.runOnUiThread(() -> {
                        EMail.this.send(script);
                    });

                    return script.yield().arg(1);
                }
            });
        }

        private void send(final Script script) {
            // The error field is reset first, so after this call it only describes the outcome of
            // this send.
            this.set("messageerror", LuaValue.valueOf("")); // Azzera il messaggio di errore
            try {
                showProgress();
                // Every setting is read from the table at this moment, so values assigned before
                // calling send take effect. portserver goes through toint, so 587 and 587.0 both
                // become "587", and enablessl controls whether STARTTLS is used.
                MaildroidX.Builder mail = new MaildroidX.Builder()

                        .type(MaildroidXType.PLAIN)
                        .from(this.get("sendfrom").tojstring())
                        .to(this.get("sendto").tojstring())
                        .subject(this.get("subject").tojstring())
                        .body(this.get("body").tojstring())
                        .smtp(this.get("smtpserver").tojstring())
                        .smtpUsername(this.get("username").tojstring())
                        .smtpPassword(this.get("password").tojstring())
                        .port(String.valueOf(this.get("portserver").toint()))
                        .isStartTLSEnabled(ScriptLibraryUtils.isTruthy(this.get("enablessl")));

                LuaValue doc = this.get("bodydocument");
                // A PrintDocument in bodydocument overrides both the type and the body set just
                // above; anything else leaves the plain-text body.
                if (doc instanceof PrintDocument) {
                    mail.type(MaildroidXType.HTML);
                    mail.body(((PrintDocument) doc).compileSinglePageHtml());
                }

                // An empty list adds no recipients; one address uses the single-value cc call,
                // several use the list form.
                if (listCC.size() == 1) mail.cc(listCC.get(0));
                else if (listCC.size() > 1) mail.cc(listCC);

                if (listNCC.size() == 1) mail.bcc(listNCC.get(0));
                else if (listNCC.size() > 1) mail.bcc(listNCC);

                // Attachment paths come from listDocument in the order the documents were added.
                List<String> listAttach = getAttachmentsPaths();
                if (listAttach.size() == 1) mail.attachment(listAttach.get(0));
                else if (listAttach.size() > 1) mail.attachments(listAttach);

                mail.onCompleteCallback(new MaildroidX.onCompleteCallback() {
                    @Override
                    public void onSuccess() {
                        EMail.this.hideProgress();
                        script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(true)}));
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        // A blank failure message is replaced with "Unknown error", so after a
                        // failure messageerror is never empty.
                        EMail.this.set("messageerror", LuaValue.valueOf(StringUtils.defaultIfBlank(errorMessage, "Unknown error")));
                        EMail.this.hideProgress();
                        script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(false)}));
                    }

                    @Override
                    public long getTimeout() {
                        return 500L;
                    }
                }).send();
            } catch (Exception e) {
                // Errors thrown while building or starting the send are reported in the same way
                // as a failed send, as "ExceptionClass: message". The progress overlay is hidden
                // and the script is resumed with false, so it never stays suspended.
                this.set("messageerror", LuaValue.valueOf(e.getClass().getSimpleName() + ": " + e.getMessage()));
                this.hideProgress();
                script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(false)}));
            }
        }

        /**
         * Converts the stored attachments into the absolute file paths the mail builder expects.
         */
        private List<String> getAttachmentsPaths() {
            List<String> list = new ArrayList<>();
            for (Attachment att : listDocument) list.add(att.file.getAbsolutePath());
            return list;
        }

        /**
         * Record for one printed document: the file on disk, its display name and its MIME type
         * (always "application/pdf" in adddocument).
         */
        private static class Attachment {
            public File file;
            public String filename;
            public String mime;

            public Attachment(File file, String filename, String mime) {
                this.file = file;
                this.filename = filename;
                this.mime = mime;
            }
        }

        /**
         * Both helpers do nothing when the implementation has been released or has no progress
         * overlay.
         */
        private void showProgress() {
            Program.Implementation impl = this.impl.get();
            if (impl != null && impl.getProgressOverlay() != null) {
                impl.getProgressOverlay().show();
            }
        }

        private void hideProgress() {
            Program.Implementation impl = this.impl.get();
            if (impl != null && impl.getProgressOverlay() != null) {
                impl.getProgressOverlay().hide();
            }
        }

        /**
         * Weak, so a pending mail object does not keep the hosting screen alive; every use checks
         * for null first.
         */
        private final WeakReference<Program.Implementation> impl;
        private final List<String> listCC = new ArrayList<>();
        private final List<String> listNCC = new ArrayList<>();
        private final List<Attachment> listDocument = new ArrayList<>();
    }

    /**
     * PrintDocument object for Lua
     */
    public static class PrintDocument extends LuaTable {
        /**
         * Looks up the so_prints template by name and builds a PrintManager from its printmobile
         * JSON. dataSource supplies the values the template asks for. A missing template or any
         * build error is raised to the script as a LuaError, so the constructor never returns a
         * half-built document.
         */
        public PrintDocument(WeakReference<Activity> weakActivity, Syncone syncone, String templateName, Operazionale.DataSource dataSource, ProgressOverlayUtil progressOverlay, FragmentManager fragmentManager, Script script) {
            ContentValues mod = syncone.modelForTable("so_prints", templateName);
            if (mod == null)
                 throw new LuaError("Print template not found in database.");

            try {
                 SynconeFileManager fm = syncone.getDatabase().fileManager(weakActivity.get());
                 this.printManager = PrintManager.createWithTemplate(weakActivity.get(), syncone, fm, new JSONObject(mod.getAsString("printmobile")), dataSource);
            } catch (Exception e) {
                 throw new LuaError(e);
            }

            // landscape, pagewidth and pageheight are copied once from the template format;
            // assigning them from a script changes only the table, not the print layout.
            this.set("landscape", LuaValue.valueOf(this.printManager.getTemplateFormat().landscape));
            this.set("pagewidth", LuaValue.valueOf(this.printManager.getTemplateFormat().boxW));
            this.set("pageheight", LuaValue.valueOf(this.printManager.getTemplateFormat().boxH));

            // The argument must be another PrintDocument. Its compiled pages are appended after
            // this document's pages and its required files are copied over, so several documents
            // print as one job: pages [a1] plus [b1] give [a1, b1].
            this.set("adddocument", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue arg) {
                    PrintDocument.this.html.addAll(((PrintDocument) arg).html);
                    PrintDocument.this.printManager.setMultiHtml(PrintDocument.this.html);
                    PrintDocument.this.printManager.addRequireFilesFromPrintManager(((PrintDocument) arg).printManager);
                    return LuaValue.NIL;
                }
            });
            // Joins all compiled pages with no separator, so the result for [a1, b1] is a1
            // followed directly by b1.
            this.set("gethtml", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(StringUtils.join(PrintDocument.this.html, ""));
                }
            });
            // Opens the print UI with the pages and any recipient addresses from addEmailsTo. It
            // does not yield, so the script continues while the print screen is still open.
            this.set("show", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    Activity activity = weakActivity.get();
                    if (activity != null) {
                        script.runOnUiThread(() -> {
                            PrintManagerUI.launchPrint(activity, PrintDocument.this.printManager, progressOverlay, fragmentManager, PrintDocument.this.emailsTo);
                        });
                    }
                    return NIL;
                }
            });
            // Prints to a file, uploads it to destPath on the server and returns the string given
            // by the upload callback. The second callback of launchPrintToFile resumes with "", as
            // does a released activity, so the script always gets a string back.
            this.set("uploadtoserver", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue destPath) {
                    Activity activity = weakActivity.get();
                    if (activity != null) {
                        script.runOnUiThread(() -> {
                            PrintManagerUI.launchPrintToFile(activity, PrintDocument.this.printManager, progressOverlay, (File file) -> {
                                ScriptLibraryUtils.uploadTemporaryFileInBackground(syncone, file, destPath.tojstring(), result -> {
                                    script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(result)}));
                                });
                            }, () -> {
                                script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf("")}));
                            });
                        });
                        return script.yield().arg(1);
                    } else {
                        return LuaValue.valueOf("");
                    }
                }
            });
        }

        public PrintManager getPrintManager() {
            return printManager;
        }

        /**
         * Filled by DataView.createdocument with the record's print recipients; show passes the
         * list to the print UI.
         */
        public void addEmailsTo(List<String> emails) {
            this.emailsTo.addAll(emails);
        }

        /**
         * Each call compiles the template once and appends the result as another page, so calling
         * it twice yields two copies of the same page. Database.createdocument and
         * DataView.createdocument call it once before returning the document.
         */
        public void compileHtml() {
            try {
                this.html.add(this.printManager.compileHTML());
                this.printManager.setMultiHtml(this.html);
            } catch (Exception e) {
                throw new LuaError(e);
            }
        }

        /**
         * Produces one self-contained HTML page for an email body. It neither reads nor changes
         * the html page list.
         */
        public String compileSinglePageHtml() {
            try {
                String debugHtml = this.printManager.compileHTML(true,true);
                debugHtml = this.printManager.compilePageHTML(debugHtml,true);
                return debugHtml;
            } catch (Exception e) {
                throw new LuaError(e);
            }
        }

        /**
         * Compiled pages in print order. After every change the list is handed to the PrintManager
         * through setMultiHtml, so the printer and gethtml see the same pages.
         */
        private final List<String> html = new ArrayList<>();
        private final PrintManager printManager;
        private final List<String> emailsTo = new ArrayList<>();
    }

    /**
     * Oggetto Element di XML per LUA
     */
    public static class XMLElement extends LuaTable {
        /**
         * Wraps a DOM Element created by an XMLDocument. The wrapper functions forward to the
         * standard org.w3c.dom calls; setvalue uses setTextContent, which replaces all existing
         * children of the element with one text node.
         */
        public XMLElement(Element element) {
            this.element = element;

            this.set("setvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    XMLElement.this.element.setTextContent(param.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("getvalue", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(XMLElement.this.element.getTextContent());
                }
            });
            this.set("getattributes", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Wraps each attribute in a new XMLAttribute and returns them as a 1-based
                    // list; an element with no attributes gives an empty list.
                    List<LuaValue> list = new ArrayList<>();
                    NamedNodeMap attributes = XMLElement.this.element.getAttributes();
                    if (attributes != null) {
                        for (int i = 0; i < attributes.getLength(); i++) {
                            org.w3c.dom.Attr attr = (org.w3c.dom.Attr) attributes.item(i);
                            list.add(new XMLAttribute(attr));
                        }
                    }
                    return LuaValue.listOf(list.toArray(new LuaValue[list.size()]));
                }
            });
            this.set("appendattribute", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    // The argument must be an XMLAttribute made by the same XMLDocument. Under DOM
                    // rules, an existing attribute with the same name is replaced.
                    XMLElement.this.element.setAttributeNode(((XMLAttribute) param).getAttribute());
                    return LuaValue.NIL;
                }
            });
            this.set("removeattribute", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    XMLElement.this.element.removeAttributeNode(((XMLAttribute) param).getAttribute());
                    return LuaValue.NIL;
                }
            });
            this.set("appendchild", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    // The child must be an XMLElement from the same XMLDocument; DOM rejects nodes
                    // owned by another document.
                    XMLElement.this.element.appendChild(((XMLElement) param).getElement());
                    return LuaValue.NIL;
                }
            });
        }

        private final Element element;

        public Element getElement() {
            return element;
        }
    }

    /**
     * Oggetto Attribute di XML per Lua
     */
    public static class XMLAttribute extends LuaTable {
        /**
         * Wraps a DOM Attr so scripts can read and change its value; getAttribute hands the node
         * back to XMLElement.appendattribute and removeattribute.
         */
        public XMLAttribute(Attr node) {
            this.attribute = node;

            this.set("setvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    XMLAttribute.this.attribute.setValue(param.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("getvalue", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(XMLAttribute.this.attribute.getValue());
                }
            });
        }

        private final Attr attribute;

        public Attr getAttribute() {
            return attribute;
        }
    }

    public static class XMLDocument extends LuaTable {
        private final Document document;

        /**
         * Starts from an empty DOM document. Scripts create attributes and elements through this
         * table, attach a root element with appendchild, and either write the result out with save
         * or read it with tostring.
         */
        public XMLDocument(WeakReference<FragmentActivity> contextRef, Script script) {
            try {
                // A parser configuration failure is re-thrown as a LuaError, so the script sees an
                // error instead of getting an object with no document.
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (ParserConfigurationException e) {
                throw new LuaError(e);
            }

            set("createattribute", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // With one argument the attribute gets that plain name and no value. Otherwise
                    // the name is prefix:name from the first two arguments, and the third becomes
                    // the value: ("xmlns", "ns", uri) creates xmlns:ns=uri.
                    if (args.narg() == 1) {
                        return new XMLAttribute(document.createAttribute(args.arg(1).tojstring()));
                    } else {
                        Attr a = document.createAttribute(args.arg(1).tojstring() + ":" + args.arg(2).tojstring());
                        a.setValue(args.arg(3).tojstring());
                        return new XMLAttribute(a);
                    }
                }
            });

            set("createelement", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // One argument creates a plain element. Otherwise the first two arguments form
                    // the qualified name and the third is the namespace URI: ("soap", "Envelope",
                    // uri) creates soap:Envelope in that namespace.
                    if (args.narg() == 1) {
                        return new XMLElement(document.createElement(args.arg(1).tojstring()));
                    } else {
                        Element e = document.createElementNS(args.arg(3).tojstring(), args.arg(1).tojstring() + ":" + args.arg(2).tojstring());
                        return new XMLElement(e);
                    }
                }
            });

            set("appendchild", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // One argument appends an element as the document root; DOM allows only one
                    // root element. Two arguments append a processing instruction whose target and
                    // data are the first and second arguments.
                    if (args.narg() == 1) {
                        document.appendChild(((XMLElement) args.arg(1)).getElement());
                    } else {
                        document.appendChild(document.createProcessingInstruction(args.arg(1).tojstring(), args.arg(2).tojstring()));
                    }
                    return NIL;
                }
            });

            set("save", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue saveValue) {
                    // Only the final name component is kept, so "exports/a/out.xml" is saved as
                    // "out.xml" in the documents folder.
                    String fileName = FilenameUtils.getName(saveValue.tojstring());
                    ScriptLibraryFileUtils.writeFileToDocumentsFolder(contextRef, script, fileName, documentToXML());
                    return NIL;
                }
            });
        }

        public Document getDocument() {
            return document;
        }

        /**
         * Serialises the document as indented UTF-8 XML with a two-space indent and the XML
         * declaration kept. Any transformer error reaches the script as a LuaError.
         */
        private String documentToXML() {
            try {
                StringWriter sw = new StringWriter();
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.transform(new DOMSource(document), new StreamResult(sw));
                return sw.toString();
            } catch (Exception ex) {
                throw new LuaError(ex);
            }
        }

        /**
         * Overridden so tostring(doc) and string concatenation in Lua give the serialised XML
         * instead of a table address.
         */
        @Override
        public String tojstring() {
            return documentToXML();
        }
    }

    public static class HttpRequest extends LuaTable {
        /**
         * Request headers shared by every send on this object. addheader fills them, clearheader
         * replaces the map, and the accept property reads and writes the Accept entry.
         */
        private Map<String, String> headers = new HashMap<>();
        /**
         * Text of the last IOException. Each send resets it to null first, so it reflects only the
         * most recent request.
         */
        private String errorMessage = null;

        /**
         * Requests run synchronously on the script's thread, and only IOException is caught: on
         * failure the send returns nil and messageerror holds the exception text. The convert flag
         * chooses between the raw body string and a parsed Lua value.
         */
        public HttpRequest(WeakReference<FragmentActivity> contextRef, Script script) {
            setmetatable(new ScriptLibraryUtils.PropertiesMetatable(){{
                set("accept", new ScriptLibraryUtils.PropertiesMetatable.Property(){

                    @Override
                    LuaValue get() {
                        return headers.containsKey("Accept")?valueOf(headers.get("Accept")):NIL;
                    }

                    @Override
                    void set(LuaValue acceptValue) {
                        headers.put("Accept", acceptValue.tojstring());
                    }

                });

                set("messageerror", ()->errorMessage!=null?valueOf(errorMessage):NIL);
            }});

            set("addheader", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue addheaderValue, LuaValue name) {
                    // The first argument is the header name and the second its value; a repeated
                    // name replaces the earlier value.
                    headers.put(addheaderValue.tojstring(), name.tojstring());
                    return NIL;
                }
            });

            set("clearheader", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Every header is dropped except Accept, which is carried over into the new
                    // map because it is managed through its own property.
                    String accept = headers.get("Accept");
                    headers = new HashMap<>();
                    if(accept!=null)
                        headers.put("Accept", accept);
                    return NIL;
                }
            });

            set("sendget", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue urlValue, LuaValue convertValue) {
                    errorMessage = null;
                    try {
                        // The body is passed as null, so only the URL and the headers go out with
                        // the GET request.
                        return getResponse(Request.requestStringSync(urlValue.tojstring(), headers, "GET", null), isTruthy(convertValue));
                    } catch (IOException e) {
                        errorMessage = e.getMessage();
                        return NIL;
                    }
                }
            });

            set("sendpost", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue urlValue, LuaValue jsonortableValue, LuaValue convertValue) {
                    errorMessage = null;
                    try {
                        // The second argument, a JSON string or a Lua table, is turned into a
                        // request body by getJsonFromLuaValue and sent with POST.
                        Object body = getJsonFromLuaValue(jsonortableValue);
                        return getResponse(Request.requestStringSync(urlValue.tojstring(), headers, "POST", body), isTruthy(convertValue));
                    } catch (IOException e) {
                        errorMessage = e.getMessage();
                        return NIL;
                    }
                }
            });

            set("sendform", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue urlValue, LuaValue tableorstringValue, LuaValue convertValue) {
                    errorMessage = null;
                    try {
                        // A table becomes a URL-encoded form body; anything else is sent as-is
                        String body = "";
                        // A table is encoded as key=value pairs joined by '&', with both parts
                        // URL-encoded: {a="1", b="x y"} becomes "a=1&b=x+y". Pair order follows
                        // the map's iteration. Any non-table value is sent unchanged as the body.
                        Map<String,String> p = getStringsMapFromLuaValue(tableorstringValue);
                        if(p!=null)
                            for(String k: p.keySet()) {
                                if(!StringUtils.isEmpty(body))
                                    body += "&";
                                body += URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(p.get(k), "UTF-8");
                            }
                        else
                            body = tableorstringValue.tojstring();
                        return getResponse(Request.requestStringSync(urlValue.tojstring(), headers, "POST", body), isTruthy(convertValue));
                    } catch (IOException e) {
                        errorMessage = e.getMessage();
                        return NIL;
                    }
                }
            });
        }

        /**
         * With convert set, the body is tried first as a JSON object, then as a JSON array, and
         * finally passed to getLuaValueFromJson as a plain string: "[1,2]" fails as an object and
         * becomes a Lua list. Without convert the raw text is returned.
         */
        private static LuaValue getResponse(String body, boolean convert) {
            if(convert)
                try {
                    return getLuaValueFromJson(new JSONObject(body));
                } catch (JSONException e) {
                    try {
                        return getLuaValueFromJson(new JSONArray(body));
                    } catch (JSONException e2) {
                        return getLuaValueFromJson(body);
                    }
                }
            else
                return valueOf(body);
        }
    }

    public static class FileInfo extends LuaTable {
        public FileInfo(final String path) {
            set("name", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Returns the last path component: "/data/docs/offer.pdf" gives "offer.pdf".
                    return valueOf(FilenameUtils.getName(path));
                }
            });

            set("dimension", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(0);
                }
            });

            set("convertfiletobase64", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf("");
                }
            });

            set("convertfiletobase64zip", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf("");
                }
            });
        }
    }


    public static class DataSync extends LuaTable {
        /**
         * Exposes a datalist field: a 1-based list with one table per pair, holding the pair's
         * first element as tablename and its second as gguid, in input order.
         */
        public DataSync(List<Pair<String, String>> datalist) {
            LuaValue[] list = new LuaValue[datalist.size()];
            for(int i=0; i<datalist.size(); i++) {
                list[i] = new LuaTable();
                list[i].set("tablename", datalist.get(i).first);
                list[i].set("gguid", datalist.get(i).second);
            }
            set("datalist", listOf(list));
        }
    }


    public static class FormTable extends LuaTable {
        /**
         * Column definitions and row data are public and returned directly by the getters, so the
         * form activity edits the very maps the script later reads through getrows.
         */
        public final List<SynconeCampo> fields = new ArrayList<>();
        /**
         * Each row maps a column name to its own SynconeCampo copy, created by adddatarow from the
         * columns defined at that moment.
         */
        public final List<Map<String,SynconeCampo>> rows = new ArrayList<>();
        private final String uid;
        private final Script script;
        private String title;

        /**
         * The random uid lets the form activity, and the DismissEvent it sends back, find this
         * instance among other open forms.
         */
        public FormTable(WeakReference<Context> contextRef, Script script) {
            title = "formtable";
            uid = UUID.randomUUID().toString();
            this.script = script;

            set("addcheckcolumn", new VarArgFunction() {
                // Every add...column function shares a leading argument layout handled by
                // addField: name, label, width and visible, with the last argument deciding
                // whether the column is editable. Number and currency columns also read a decimal
                // count from argument 5 and store it as ND.
                @Override
                public Varargs invoke(Varargs args) {
                    addField(4, args);
                    return NIL;
                }
            });

            set("addcurrencycolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo f = addField(5, args);
                    try {
                        // ND is stored in the field parameters, so addcurrencycolumn("tot",
                        // "Total", 120, true, 2, true) keeps 2 there.
                        f.setJsonParametri(f.getJsonParametriOrEmpty().put("ND", args.arg(5).toint()));
                    } catch (JSONException e) {}
                    return NIL;
                }
            });

            set("adddatecolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo f = addField(18, args);
                    try {
                        // The three date variants share type 18 and differ only in the dtype
                        // style: "data", "dataora" or "ora".
                        f.setJsonStile(f.getJsonStileOrEmpty().put("dtype", "data"));
                    } catch (JSONException e) {}
                    return NIL;
                }
            });

            set("adddatehourcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo f = addField(18, args);
                    try {
                        f.setJsonStile(f.getJsonStileOrEmpty().put("dtype", "dataora"));
                    } catch (JSONException e) {}
                    return NIL;
                }
            });

            set("addhourcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo f = addField(18, args);
                    try {
                        f.setJsonStile(f.getJsonStileOrEmpty().put("dtype", "ora"));
                    } catch (JSONException e) {}
                    return NIL;
                }
            });

            set("addnumbercolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo f = addField(10, args);
                    try {
                        f.setJsonParametri(f.getJsonParametriOrEmpty().put("ND", args.arg(5).toint()));
                    } catch (JSONException e) {}
                    return NIL;
                }
            });

            set("addtextcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    addField(0, args);
                    return NIL;
                }
            });

            set("adddatarow", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // The new row gets one empty copy of every current column. Columns added later
                    // are missing from rows created earlier.
                    Map<String,SynconeCampo> r = new HashMap<>();
                    for(SynconeCampo f: fields)
                        r.put(f.getNomeCampo(), new SynconeCampo(f, null, null, null));
                    rows.add(r);
                    // The returned DataRow has no Syncone and the table name "_", so its save
                    // returns false; the row's data lives only in this form.
                    return new DataRow(null, "_", r, script);
                }
            });

            set("getrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Each call builds new DataRow wrappers around the same row maps, so values
                    // set through them persist in the form.
                    LuaValue[] list = new LuaValue[rows.size()];
                    for(int i=0; i<list.length; i++)
                        list[i] = new DataRow(null, "_", rows.get(i), script);
                    return listOf(list);
                }
            });

            set("countrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(rows.size());
                }
            });

            set("clearrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Removes all rows while keeping the column definitions.
                    rows.clear();
                    return NIL;
                }
            });

            set("clearcolumns", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Only the column list is cleared; existing rows keep the fields they were
                    // built with.
                    fields.clear();
                    return NIL;
                }
            });

            set("closewithx", valueOf(true));

            set("show", new ZeroArgFunction() {
                // Opens the form and blocks the script until the activity reports it closed.
                // closewithx starts true and is overwritten by onDismiss, so after show returns, a
                // script can tell how the form was closed.
                @Override
                public LuaValue call() {
                    Context context = contextRef.get();
                    if(context != null) {
                        script.runOnUiThread(() -> {
                            // The table registers before it is posted, so the DismissEvent cannot
                            // arrive while nothing listens. The sticky post keeps the instance
                            // available to the activity, which starts only after this block runs.
                            EventBus.getDefault().register(FormTable.this);
                            EventBus.getDefault().postSticky(FormTable.this);
                            Intent intent = new Intent(context, ScriptFormTableActivity.class);
                            // Only the uid travels in the Intent; the activity matches it against
                            // the sticky FormTable to get the live object.
                            intent.putExtra("formTableUID", uid);
                            context.startActivity(intent);
                        });

                        // Suspended until onDismiss resumes the script
                        script.yield();
                    }
                    return NIL;
                }
            });

            set("setwidth", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue valueValue) {
                    return NIL;
                }
            });

            set("setheight", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue valueValue) {
                    return NIL;
                }
            });

            set("settitle", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue valueValue) {
                    // The title is only stored here; getTitle hands it to the activity when the
                    // form is shown.
                    title = valueValue.tojstring();
                    return NIL;
                }
            });
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public List<SynconeCampo> getFields() {
            return fields;
        }

        public List<Map<String, SynconeCampo>> getRows() {
            return rows;
        }

        /**
         * Sent by the form's activity when it closes, carrying the form's uid and whether it was
         * closed with the X button.
         */
        public static class DismissEvent {
            public final String formTableUID;
            public final boolean closeWithX;

            public DismissEvent(String formTableUID, boolean closeWithX) {
                this.formTableUID = formTableUID;
                this.closeWithX = closeWithX;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDismiss(DismissEvent e) {
            // Several forms can be registered at once, so events for other uids are ignored.
            if(e.formTableUID.equals(uid)) {
                // The table unregisters before resuming, so a later show registers it afresh, and
                // closewithx is updated before the script continues.
                EventBus.getDefault().unregister(this);
                set("closewithx", valueOf(e.closeWithX));
                script.resume();
            }
        }

        /**
         * Argument 1 is the field name, 2 the label and 3 the width, defaulting to 150 when it is
         * not a number. Argument 4 sets visibility: a visible column gets view permission
         * 2147483647 (every bit of a positive int) and a hidden one gets 0.
         */
        private SynconeCampo addField(int type, Varargs args) {
            SynconeCampo f = new SynconeCampo(args.arg(1).tojstring(), type, null, null, null);
            f.setEtichetta(args.arg(2).tojstring());
            f.setEtichettaColonna(f.getEtichetta());
            f.setLarghezzaColonna(args.arg(3).optint(150));
            f.setVisualizzaColonna(isTruthy(args.arg(4)));
            f.setPermessiVisualizzazione(f.getVisualizzaColonna()?2147483647L:0L);
            // Editability comes from the last argument actually passed, whatever the count:
            // addnumbercolumn(name, label, w, vis, 2, true) reads argument 6, and
            // addtextcolumn(name, label, w, vis, false) reads argument 5.
            f.setPermessiEditazione(!isTruthy(args.arg(args.narg()))?0L:2147483647L);
            // Indexes are 1-based and follow insertion order: the third column added gets index 3,
            // which is also used as its column position.
            f.setIndice(fields.size()+1);
            f.setIndiceColonna(f.getIndice());
            fields.add(f);
            return f;
        }
    }

    /**
     * Single-record input form. Scripts add fields, call show, which blocks until the DataForm
     * activity closes, and then read the edited values back with getvalue.
     */
    public static class DataForm extends LuaTable {
        private final Script script;
        /**
         * ListOrderedMap keeps fields in the order they were added, so the form lays them out in
         * script order while lookups by name stay direct.
         */
        private final ListOrderedMap<String, SynconeCampo> fields = new ListOrderedMap<>();
        private final String uid = UUID.randomUUID().toString();
        private String title = "dataform";

        /**
         * Field names are case-sensitive map keys here, so getvalue("Name") does not find a field
         * added as "name".
         */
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
                    // The field is looked up by its exact name and the value converted by
                    // ScriptLibraryUtils.setFieldValue with this script.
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
                    // The first Lua argument is the label and the second the field key:
                    // addfielddate("Due date", "due", nil) creates key "due" labelled "Due date".
                    SynconeCampo fieldObject = createField(18, field, name);
                    // The JSON style replaces the default one set by createField, keeping the same
                    // CTE value and adding the date-only dtype.
                    fieldObject.setJsonStile("{\"CTE\": -12490271, \"dtype\": \"data\"}");
                    // A nil value means now. Otherwise the number is taken as seconds and
                    // multiplied by 1000, so 86400 becomes midnight UTC on the second day of 1970.
                    Date date = value.isnil() ? new Date() : new Date(value.toint() * 1000L);
                    fieldObject.setObj(SynconeUtils.getTidFromDate(date));
                    return LuaValue.NIL;
                }
            });

            set("addfieldtext", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue name, LuaValue field, LuaValue value) {
                    // A nil value leaves the field empty (null); anything else is stored as its
                    // string form.
                    SynconeCampo fieldObject = createField(0, field, name);
                    fieldObject.setObj(value.isnil() ? null : value.tojstring());
                    return LuaValue.NIL;
                }
            });

            set("addfieldlist", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // Arguments are label, key, a table of choices and an optional initial value;
                    // each choice is stored as a string in the choices array.
                    SynconeCampo field = createField(1092, args.arg(2), args.arg(1));
                    try {
                        JSONObject params = new JSONObject();
                        JSONArray choices = new JSONArray();
                        // checktable throws a LuaError when argument 3 is not a table; the catch
                        // below handles it, so the field is still created with no choices.
                        for (int i = 1; i <= args.checktable(3).length(); i++)
                            choices.put(args.checktable(3).get(i).tojstring());
                        params.putOpt("choices", choices);
                        field.setJsonParametri(params);
                    } catch (Exception e) {
                        // JSON error...
                    }
                    // With argument 4 nil, the field starts with no selection.
                    field.setObj(args.isnil(4) ? null : args.tojstring(4));
                    return LuaValue.NIL;
                }
            });

            set("addfieldinteger", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue name, LuaValue field, LuaValue value) {
                    // Integer and number fields keep the value as text, for example "42", and
                    // leave the conversion to the field's type.
                    SynconeCampo fieldObject = createField(9, field, name);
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
                    // Works like FormTable.show: register, post sticky, start
                    // ScriptDataFormActivity with the uid, then yield until the matching
                    // DismissEvent resumes the script. No yield happens when the context is gone.
                    Context context = contextRef.get();
                    if (context != null) {
                        script.runOnUiThread(() -> {
                            EventBus.getDefault().register(DataForm.this);
                            EventBus.getDefault().postSticky(DataForm.this);
                            Intent intent = new Intent(context, ScriptDataFormActivity.class);
                            intent.putExtra("dataFormUID", uid);
                            context.startActivity(intent);
                        });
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
            if (event.dataFormUID.equals(uid)) {
                EventBus.getDefault().unregister(this);
                set("closewithx", LuaBoolean.valueOf(event.closeWithX));
                script.resume();
            }
        }

        /**
         * Every field is visible and editable to everyone (0x7fffffff). The index is the field
         * count plus one, and the field is stored under its own name.
         */
        private SynconeCampo createField(int type, LuaValue name, LuaValue label) {
            SynconeCampo field = new SynconeCampo(name.tojstring(), type, null, null, null);
            field.setEtichetta(label.tojstring());
            field.setPermessiVisualizzazione(0x7fffffff);
            field.setPermessiEditazione(0x7fffffff);
            field.setIndice(fields.size() + 1);
            field.setJsonStile("{\"CTE\": -12490271}");
            // Adding a name that already exists replaces the earlier field's value in the map,
            // keeping its original position in the list.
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
                    // Writes to the app log at info level; a nil argument is logged as "(nil)".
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
        /**
         * Date helpers take either a timestamp or a tid (through getDateFromTimestampOrTID) and
         * return timestamps. Calendar-based helpers use the device's default time zone.
         */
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
                    // Unlike the date helpers, this returns a tid computed in UTC rather than a
                    // timestamp.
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
                    // Arguments are year, month, day, hour, minute and second, with months counted
                    // from 1 as in Lua; Calendar counts from 0, hence the -1: (2024, 3, 15, 9, 30,
                    // 0) gives 15 March 2024 09:30:00.
                    calendar.set(args.toint(1), args.toint(2) - 1, args.toint(3), args.toint(4), args.toint(5), args.toint(6));
                    // Milliseconds are zeroed so two calls with the same arguments give equal
                    // timestamps.
                    calendar.set(Calendar.MILLISECOND, 0);
                    return valueOf(ScriptLibraryUtils.getTimestampFromDate(calendar.getTime()));
                }
            });

            set("dateadddays", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date, LuaValue v) {
                    Date d = ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong());
                    // Days may be fractional and negative: 1.5 adds 129,600,000 ms, that is 36
                    // hours. floor rounds the sum down to whole milliseconds.
                    return valueOf(ScriptLibraryUtils.getTimestampFromDate(new Date((long)Math.floor(d.getTime() + v.todouble() * 24.0 * 3600.0 * 1000.0))));
                }
            });

            set("dateaddmonths", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date, LuaValue v) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()));
                    // Calendar.add clamps to the end of the month, so 31 January plus one month
                    // gives the last day of February.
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
                    // Hours, minutes and seconds are added as fixed millisecond amounts, so across
                    // a daylight-saving change the wall-clock hour can differ from the number
                    // added.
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
                    // The difference is date2 minus date1 divided by 60 and may be fractional or
                    // negative: timestamps 3600 units apart give 60.0, and a 90-unit gap gives
                    // 1.5.
                    return valueOf((double)(d2 - d1) / 60.0);
                }
            });

            set("datedayofweek", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()));
                    // Calendar numbers days 1 (Sunday) to 7 (Saturday); subtracting 1 gives 0 for
                    // Sunday through 6 for Saturday.
                    return valueOf((c.get(Calendar.DAY_OF_WEEK) - 1) % 7);
                }
            });

            set("datetostring", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    // Uses the app's short date format without time, as produced by
                    // SynconeCampoView.dateAndTimeFormatForMode.
                    return valueOf(SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, false).format(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong())));
                }
            });

            set("formatdate", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue date, LuaValue mode) {
                    // The second argument is a SimpleDateFormat pattern applied in the device
                    // locale: "dd/MM/yyyy" gives "15/03/2024". An invalid pattern throws
                    // IllegalArgumentException.
                    return valueOf(new SimpleDateFormat(mode.tojstring(), Locale.getDefault()).format(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong())));
                }
            });

            set("formatnum", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue num, LuaValue precision) {
                    // Exactly precision decimals are shown, without grouping: 1234.5 with
                    // precision 2 gives "1234.50".
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    nf.setMaximumFractionDigits(precision.toint());
                    nf.setMinimumFractionDigits(precision.toint());
                    nf.setGroupingUsed(false);
                    // Locales that use a comma as the decimal separator produce "1234,50", which
                    // is turned into "1234.50" so the output is the same on every device.
                    return LuaString.valueOf(nf.format(num.todouble()).replace(',','.'));
                }
            });

            set("isnumeric", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    // isnumeric and isnum are identical and both report LuaValue.isnumber.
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
                        // Encodes as UTF-8 form data, so spaces become '+': "a b&c" gives
                        // "a+b%26c".
                        return LuaValue.valueOf(URLEncoder.encode(value.tojstring(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        return LuaValue.NIL;
                    }
                }
            });

            set("escapehtml", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    // Escapes HTML entities, then turns each newline into <br/>: "a<b\nc" gives
                    // "a&lt;b<br/>c".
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
                    // Doubles every single quote for use inside SQL string literals: "O'Brien"
                    // gives "O''Brien".
                    return LuaValue.valueOf(StringUtils.replace(value.tojstring(), "'", "''"));
                }
            });

            set("datesecond", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    // These component getters use the deprecated Date accessors, which work in the
                    // default time zone.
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
                    // Date months are 0-based, so 1 is added: March gives 3.
                    return LuaValue.valueOf(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()).getMonth() + 1);
                }
            });

            set("dateyear", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue date) {
                    // Date.getYear counts from 1900, so 1900 is added: 124 gives 2024.
                    return LuaValue.valueOf(ScriptLibraryUtils.getDateFromTimestampOrTID(date.tolong()).getYear() + 1900);
                }
            });

            set("stringreplace", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue value, LuaValue find, LuaValue replace) {
                    // Replaces every occurrence, not just the first.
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
                    // Maps the text through the database translation table using the current
                    // context.
                    return LuaValue.valueOf(SynconeTranslations.get().map(contextRef.get(), value.tojstring()));
                }
            });
        }
    }

    /**
     * Script access to the open database: list values, field and table metadata, raw SQL, records
     * as DataRow and DataTable, constants, counters and print documents. Functions that call
     * openDatabase close the connection only when that call opened it, so a connection opened by
     * the caller stays open.
     */
    public static class Database extends LuaTable {

        /**
         * Field definitions per table, cached for the life of this Database table and keyed by the
         * exact name passed in, so "Items" and "items" are queried and cached separately.
         */
        private Map<String, Map<String, ContentValues>> bufferTableFieldsByName = new HashMap<>();

        public Database(WeakReference<Program.Implementation> impl, Syncone syncone, Script script) {
            set("list_getvalues", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue listName) {
                    // Reads the so_lists row matching the name without regard to case and returns
                    // its item values as a 1-based list, or nil when SynconeElencoProvider returns
                    // no items.
                    List<SynconeElencoProvider.Item> items = SynconeElencoProvider.listForElencoRecord(
                            Syncone.getFirst(syncone.modelForTable("so_lists", null, null,
                                    "listname = ? COLLATE NOCASE", new String[]{listName.tojstring()})));
                    if (items != null) {
                        LuaValue[] values = new LuaValue[items.size()];
                        for (int idx = 0; idx < items.size(); idx++) {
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
                    // Lists without a listvalue column are left alone. listvalue is a JSON array
                    // of entries shaped like {"v": value, "c": colour}.
                    if (list != null && list.containsKey("listvalue")) {
                        try {
                            JSONArray array = new JSONArray(list.getAsString("listvalue"));
                            boolean found = false;
                            for (int idx = 0; idx < array.length(); idx++) {
                                try {
                                    // The match is exact and case-sensitive, so "Red" and "red"
                                    // count as different values.
                                    if (StringUtils.equals(array.getJSONObject(idx).optString("v"), value.tojstring())) {
                                        found = true;
                                        break;
                                    }
                                } catch (JSONException e) {
                                    // entries that are not objects are skipped
                                }
                            }
                            // Only a new value is appended, written back through updateRecords and
                            // flagged for sync; repeated calls with the same value change nothing.
                            if (!found) {
                                JSONObject entry = new JSONObject();
                                entry.putOpt("v", value.tojstring());
                                // A new entry is stored with c set to -1.
                                entry.putOpt("c", -1);
                                array.put(entry);
                                list.put("listvalue", array.toString());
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
                    // Arguments are table name, field name, pairing source and pairing target. The
                    // pair is added to the ABBI array in the field's param JSON; when the same
                    // pair (compared without regard to case) is already there, nothing is written.
                    String tableName = args.tojstring(1);
                    String fieldName = args.tojstring(2);
                    ContentValues field = Syncone.getFirst(syncone.modelForTable("so_fields",
                            new String[]{"gguid", "param"}, null,
                            "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE",
                            new String[]{tableName, fieldName}));
                    if (field != null) {
                        JSONObject param;
                        try {
                            // A missing or malformed param is treated as an empty object, so the
                            // update writes a fresh param holding only ABBI.
                            param = new JSONObject(field.getAsString("param"));
                        } catch (JSONException e) {
                            param = new JSONObject();
                        }
                        // the target is always stored as a bracketed list
                        String pairingTo = args.tojstring(4);
                        // Brackets are added on either side that lacks one, unless that side
                        // already uses braces: "code" becomes "[code]", "[code" becomes "[code]",
                        // and "{x}" stays unchanged.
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
                            if (pairing != null && pairing.optString("FROM", "").equalsIgnoreCase(pairingFrom)
                                    && pairing.optString("TO").equalsIgnoreCase(pairingTo)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // The update goes straight to SQLite, stamped with tid and the user
                            // name, instead of through updateRecords, and no automatic sync is
                            // flagged.
                            boolean opened = syncone.openDatabase();
                            try {
                                JSONObject pairing = new JSONObject();
                                pairing.put("FROM", pairingFrom);
                                pairing.put("TO", pairingTo);
                                pairings.put(pairing);
                                ContentValues values = new ContentValues();
                                values.put("tid", SynconeUtils.getTidNow());
                                values.put("ut", syncone.getUserInfo().getAsString("username"));
                                values.put("param", param.toString());
                                // Returns true when a so_fields row with that gguid was updated
                                // and false on any exception. A missing field definition and an
                                // existing pair both return true.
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
                    return LuaValue.valueOf(true);
                }
            });
            set("subtable_tablename", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // Sets ntab in the field's param JSON to the given subtable name, using the
                    // same direct-update pattern as subtable_addpairing.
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
                    return LuaValue.valueOf(true);
                }
            });
            set("newdatafield", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Builds a standalone text field named "c" with an empty value and no table,
                    // useful as a scratch value holder for getvalue, setvalue, type and name.
                    SynconeCampo campo = new SynconeCampo("c", 0, "", null, null);
                    return new DataField(campo, script);
                }
            });
            set("viewcolumn", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName, LuaValue fieldName, LuaValue visible) {
                    // Updates viewcolumn on every so_fields row whose table and field names match
                    // without regard to case. The result is true even when no row matched; false
                    // means an exception occurred.
                    boolean opened = syncone.openDatabase();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("tid", SynconeUtils.getTidNow());
                        values.put("ut", syncone.getUserInfo().getAsString("username"));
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
                    // The new row has a random gguid and every field defined for the table, with
                    // no values filled in. Nothing is written until the script calls save on the
                    // returned DataRow.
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
                    // Stores the accessory flag as TACC in the so_tables param JSON. A missing
                    // table returns true without writing anything.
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
                    // Arguments are table, field name, label, type, layout, panel, editable and
                    // displayable. The label is used for both fieldlabel and fieldlabel2. The
                    // result is whatever syncone.createField returns.
                    ContentValues values = new ContentValues();
                    String tableName = args.tojstring(1);
                    String fieldName = args.tojstring(2);
                    int fieldType = args.toint(4);
                    int layout = args.toint(5);
                    // layouts other than 1, 2 and 3 fall back to 1
                    values.put("style", "{\"L\":" + (layout != 1 && layout != 2 && layout != 3 ? 1 : layout) + "}");
                    values.put("fieldlabel", args.tojstring(3));
                    values.put("fieldlabel2", args.tojstring(3));
                    values.put("panel", args.tojstring(6));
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
                    // True when the database is not local.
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
                    // The table name is taken from the SELECT text so result columns can reuse
                    // that table's field definitions. When no name can be found, every column is
                    // typed from its value.
                    String tableName = SQLUtils.getNomeTabellaFromSelectSQL(query.tojstring());
                    Map<String, ContentValues> tableFieldsByName = Database.this.getTableFieldsByName(syncone,
                            tableName);
                    List<Map<String, SynconeCampo>> rows = new ArrayList<>();
                    for (ContentValues values : syncone.modelForQuery(query.tojstring())) {
                        Map<String, SynconeCampo> row = new HashMap<>();
                        for (String key : values.keySet()) {
                            Object value = values.get(key);
                            // Columns defined for the table become fully configured fields holding
                            // the row's value.
                            if (tableFieldsByName.containsKey(key)) {
                                row.put(key, new SynconeCampo(tableFieldsByName.get(key), value, null, null));
                                continue;
                            }
                            // columns outside the table definition get a field type derived from the value
                            int fieldType = value instanceof Boolean ? 4
                                    : value instanceof Integer ? 9 : value instanceof Long ? 17 : value instanceof Number ? 10 : 0;
                            // Other columns get a type from the Java value: Boolean 4, Integer 9,
                            // Long 17, any other Number 10, and 0 for strings and everything else.
                            row.put(key, new SynconeCampo(key, fieldType, value, null, null));
                        }
                        rows.add(row);
                    }
                    // A blank table name becomes "_", the marker DataRow.save treats as not bound
                    // to a table, so rows from such a query cannot be saved back.
                    return new DataTable(syncone, StringUtils.defaultIfBlank(tableName, "_"), rows,
                            script);
                }
            });
            set("setsql", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue statement) {
                    boolean opened = syncone.openDatabase();
                    try {
                        // Runs any SQL text as given, with no result. Exceptions are not caught:
                        // they reach the script after the finally block has closed a connection
                        // opened here.
                        syncone.getSQLiteDatabase().execSQL(statement.tojstring());
                    } finally {
                        if (opened) {
                            syncone.closeDatabase();
                        }
                    }
                    return LuaValue.NIL;
                }
            });
            set("deletedatarow", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue row) {
                    // The record is reloaded by the row's own tablename and gguid fields, and
                    // killRecords then runs on that fresh copy. A nil argument or a record that no
                    // longer exists does nothing.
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
                    try {
                        String sql = query.tojstring();
                        // All records returned by the SELECT are deleted from the table named in
                        // it; when no table name can be parsed, nothing is deleted.
                        List<ContentValues> records = syncone.modelForQuery(sql);
                        String tableName = SQLUtils.getNomeTabellaFromSelectSQL(sql);
                        if (tableName != null) {
                            syncone.killRecords(tableName, records);
                        }
                    } finally {
                        if (opened) {
                            syncone.closeDatabase();
                        }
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
                        // Saves the record unchanged through updateRecords and flags an automatic
                        // sync, so an existing row is queued for synchronisation.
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
                    // Local databases increment the counter in place and return its formatted
                    // value, or "" when no counter with that id exists. Cloud databases go through
                    // the server instead, and the script waits for the answer.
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
                        increments.put(gcounter.tojstring(), 1L);
                        // Asks the server to increment this one counter by 1.
                        ContatoriUtils.incrementContatoriFromCloud(context, database, increments,
                                new ContatoriUtils.CloudIncrementCallback() {
                            @Override
                            public void OnContatoriCloudIncremented(Map<String, Long[]> counterValues,
                                    Map<String, String> counterFormats, long ignored) {
                                // When the response lacks the counter's values or format, the
                                // script resumes with "".
                                if (counterValues.containsKey(gcounter.tojstring())
                                        && counterFormats.containsKey(gcounter.tojstring())) {
                                    Long[] values = counterValues.get(gcounter.tojstring());
                                    if (values != null && values.length > 0) {
                                        // The last element of the returned value array is the one
                                        // formatted.
                                        String formatted = SynconeContatore.format(counterFormats.get(gcounter.tojstring()),
                                                values[values.length - 1]);
                                        // Counters are reloaded from the cloud before the script
                                        // resumes. Both the success and the error callback return
                                        // the same formatted value, so a failed reload does not
                                        // lose the increment result.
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
                                // No network or a server error resumes with "", so the script
                                // never stays suspended.
                                script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf("")}));
                            }

                            @Override
                            public void OnContatoriCloudError(String error, String message) {
                                script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf("")}));
                            }
                        });
                    });
                    return script.yield().arg(1);
                }
            });
            set("getind", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName) {
                    // Returns the next ind for the given table, the same source Notification.save
                    // uses.
                    return LuaValue.valueOf(SynconeUtils.getNextInd(syncone, tableName.tojstring()));
                }
            });
            set("getconst", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue key) {
                    ContentValues constant = Syncone.getFirst(syncone.modelForTable("so_constant", null, null,
                            "constantkey = ? COLLATE NOCASE", new String[]{key.tojstring()}));
                    // A missing constant or an empty value both return "", never nil.
                    return LuaString.valueOf(constant != null
                            ? StringUtils.defaultIfEmpty(constant.getAsString("constantvalue"), "") : "");
                }
            });
            set("setconst", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue key, LuaValue value) {
                    ContentValues constant = Syncone.getFirst(syncone.modelForTable("so_constant", null, null,
                            "constantkey = ? COLLATE NOCASE", new String[]{key.tojstring()}));
                    // When the key does not exist, a new so_constant record is built with a random
                    // gguid and the table's field definitions, then given the key.
                    if (constant == null) {
                        ArrayList fields = new ArrayList<>(Database.this.getTableFieldsByName(syncone, "so_constant")
                                .values());
                        constant = SynconeUtils.recordToContentValues(SynconeUtils.buildRecord(SynconeUtils.randomGguid(),
                                fields, new HashMap(), null, false, null).values());
                        constant.put("constantkey", key.tojstring());
                    }
                    // The value is stored as text and written through updateRecords with a sync
                    // flag, for both new and existing constants.
                    constant.put("constantvalue", value.tojstring());
                    syncone.updateRecords("so_constant", Collections.singletonList(constant));
                    syncone.flagAutoSync();
                    return LuaValue.NIL;
                }
            });
            set("dbnull", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue value) {
                    // True for Java null and for Lua nil.
                    return LuaValue.valueOf(value == null || value == LuaValue.NIL || value.isnil());
                }
            });
            set("createdocument", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue docName, LuaValue tableName, LuaValue gguid) {
                    // Throws when the hosting screen has been released, because the print document
                    // needs a live activity.
                    Program.Implementation implementation = impl.get();
                    if (implementation == null || implementation.getActivity() == null) {
                        throw new LuaError("Cannot create print document now, weak reference has been unloaded");
                    }
                    ContentValues values = syncone.modelForTable(tableName.tojstring(), gguid.tojstring());
                    List<ContentValues> fields = syncone.modelForTable("so_fields", null, null, true,
                            "tablename = ? COLLATE NOCASE AND eli == 0", new String[]{tableName.tojstring()});
                    // With no record for the gguid, record stays null and every field lookup below
                    // yields null, so the template prints without field data.
                    Map record = values != null ? SynconeUtils.buildRecord(gguid.tojstring(), fields, values, null) : null;
                    // '$' keys are constants, '[' keys are fields of the record
                    Operazionale.DataSource source = key -> {
                        // Keys starting with '$' are resolved as database constants; keys starting
                        // with '[' name a field of the loaded record, as extracted by
                        // nomeCampoInChiaveEspressione, so "[total]" gives the value of field
                        // total. Every other key, and every missing field, yields null.
                        if (StringUtils.isNotEmpty(key)) {
                            char first = key.charAt(0);
                            if (first == '$') {
                                return SynconeCostantiProvider.get().getValoreCostante(syncone, key);
                            }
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
                    // The first page is compiled before returning, so gethtml and show work on the
                    // document right away.
                    document.compileHtml();
                    return document;
                }
            });
            set("uploadfiletoserver", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue fileGguid, LuaValue filename) {
                    // Fetches the stored file for the given gguid, uploads it under the given file
                    // name and returns the result string passed to the upload callback. A released
                    // implementation or activity returns "" without waiting, and a file-manager
                    // error resumes with "".
                    Program.Implementation implementation = impl.get();
                    if (implementation != null) {
                        FragmentActivity activity = implementation.getActivity();
                        if (activity != null) {
                            // getOrUnpackFileGGUID accepts either a bare file gguid or the packed
                            // form stored in file fields.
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
                            return script.yield().arg(1);
                        }
                    }
                    return LuaValue.valueOf("");
                }
            });
        }

        public Map<String, ContentValues> getTableFieldsByName(Syncone syncone, String tableName) {
            // Loads every so_fields row for the table once, keyed by field name, and answers later
            // calls for the same name from the cache.
            if (!bufferTableFieldsByName.containsKey(tableName)) {
                Map<String, ContentValues> fields = new HashMap<>();
                for (ContentValues field : syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE ", new String[] {tableName})) {
                    fields.put(field.getAsString("fieldname"), field);
                }
                bufferTableFieldsByName.put(tableName, fields);
            }
            return bufferTableFieldsByName.get(tableName);
        }
    }

    public static class DataField extends LuaTable {
        /**
         * Thin wrapper around one SynconeCampo. type and name are functions, so scripts call
         * field:type() rather than reading a property.
         */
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

    public static class Program extends LuaTable {

        /**
         * Posted when a record screen opened by showdataview closes; the uid it carries identifies
         * the Program waiting for it.
         */
        public static class DataViewCloseEvent {
            public final String dataViewUID;

            public DataViewCloseEvent(String dataViewUID) {
                this.dataViewUID = dataViewUID;
            }
        }

        /**
         * Supplied by the screen running the script. The weak references held by the objects built
         * here make the activity, progress overlay and fragment manager optional at the moment of
         * each call.
         */
        public interface Implementation {
            FragmentActivity getActivity();

            ProgressOverlayUtil getProgressOverlay();

            FragmentManager getOwnFragmentManager();
        }

        /**
         * The script that owns this table. Event handlers use it to resume the suspended Lua call.
         */
        private final Script script;
        /**
         * Random per Program. It is sent with showdataview's Intent so onDataViewClose can ignore
         * close events from other programs.
         */
        private final String uid = UUID.randomUUID().toString();

        public Program(final WeakReference<Implementation> impl, final Syncone syncone, final Script script) {
            this.script = script;

            // The activity is read once at construction, so impl must still hold its
            // implementation when Program is built. Later calls go through this weak reference and
            // return nil or a default when the activity is gone.
            final WeakReference<FragmentActivity> weakContext = new WeakReference<FragmentActivity>(impl.get().getActivity());

            // =================================================================================
            // Default
            // =================================================================================

            set("type", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(2);
                }
            });

            set("newdataform", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Returns nil instead of a form when the activity has been released.
                    Context context = weakContext.get();
                    if (context != null) {
                        return new DataForm(new WeakReference<>(context), script);
                    }
                    return NIL;
                }
            });

            set("newformtable", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    Context context = weakContext.get();
                    if (context != null) {
                        return new FormTable(new WeakReference<>(context), script);
                    }
                    return NIL;
                }
            });

            set("newxmldocument", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Unlike the forms, XMLDocument and HttpRequest are created even when the
                    // activity is gone; they keep the weak reference and use it only when needed.
                    return new XMLDocument(weakContext, script);
                }
            });

            set("newfileinfo", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue arg) {
                    return new FileInfo(arg.tojstring());
                }
            });

            set("newhttprequest", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return new HttpRequest(weakContext, script);
                }
            });

            set("newemail", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // newemail gives the SMTP sender and newemailv2 the sender that goes through
                    // the server web service; both share this Program's implementation reference
                    // and script.
                    return new EMail(impl, script);
                }
            });

            set("newemailv2", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return new EmailV2(impl, script);
                }
            });

            set("newnotification", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // A notification built here is not tied to any record;
                    // DataView.newnotification fills in the table and gguid.
                    return new Notification(syncone, null, null, script);
                }
            });

            set("showdataview", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName, LuaValue rowid) {
                    // Opens the record screen for an existing row, or a new-record screen when
                    // rowid is blank, then blocks until the onDataViewClose event with this
                    // Program's uid.
                    final Context context = weakContext.get();
                    if (context != null) {

                        script.runOnUiThread(() -> {

                            // register
                            EventBus.getDefault().register(Program.this);

                            // a blank row id opens the detail for a new record
                            Intent intent = (StringUtils.isBlank(rowid.tojstring()))
                                    ? DettaglioActivity.buildIntentForNew(context, tableName.tojstring(), null, null)
                                    : DettaglioActivity.buildIntentForEditing(context, tableName.tojstring(), rowid.tojstring());

                            // The uid travels with the Intent; the close event carries it back to
                            // onDataViewClose.
                            intent.putExtra("dataViewUID", uid);

                            context.startActivity(intent);
                        });

                        // No yield happens when the activity is gone, so the call returns nil at
                        // once.
                        script.yield();

                    }
                    return NIL;
                }
            });

            set("refreshsection", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName) {
                    // Posts a DidUpdate event naming the table so screens showing it refresh. It
                    // does not wait for them.
                    script.runOnUiThread(() -> {
                        SynconeEvents.DidUpdate e = new SynconeEvents.DidUpdate();
                        e.getTablesNames().add(tableName.tojstring());
                        EventBus.getDefault().post(e);
                    });
                    return NIL;
                }
            });

            // =================================================================================
            // Getters
            // =================================================================================

            set("getusername", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    if (syncone != null) {
                        // A blank username is reported as nil, not as an empty string.
                        String username = syncone.getUserInfo().getAsString("username");
                        if (StringUtils.isNotBlank(username)) {
                            return valueOf(username);
                        }
                    }
                    return NIL;
                }
            });

            set("getusercategory", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    if (syncone != null) {
                        // Returns the current user's permission value from Syncone.
                        return valueOf(syncone.getUserPermission());
                    }
                    return NIL;
                }
            });

            set("getuserid", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    if (syncone != null) {
                        // getuserid returns nil when the id is missing, whereas getstringuserid
                        // returns "".
                        Integer userId = syncone.getUserInfo().getAsInteger("id");
                        if (userId != null) {
                            return valueOf(userId);
                        }
                    }
                    return NIL;
                }
            });

            set("getstringuserid", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    if (syncone != null) {
                        Integer userId = syncone.getUserInfo().getAsInteger("id");
                        if (userId != null) {
                            return valueOf(String.valueOf(userId));
                        }
                    }
                    return valueOf("");
                }
            });

            set("getownerid", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Without an owner record the id is 0 and the username "", never nil.
                    if (syncone != null && syncone.getDatabase().owner != null) {
                        return valueOf(syncone.getDatabase().owner.id);
                    }
                    return valueOf(0);
                }
            });

            set("getownerusername", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    if (syncone != null && syncone.getDatabase().owner != null) {
                        return valueOf(syncone.getDatabase().owner.email);
                    }
                    return valueOf("");
                }
            });

            set("listlocalusers", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    if (syncone != null) {
                        LuaTable localUsers = new LuaTable();
                        // Always reads so_local_users, whether the database is local or cloud,
                        // keeping rows with eli = 0; the result is a 1-based list of usernames.
                        List<ContentValues> localUsersAsList = syncone.modelForTable("so_local_users", new String[] {"username"}, null, "eli = 0", null);
                        for (int i = 0; i < localUsersAsList.size(); i++) {
                            localUsers.set(i + 1, valueOf(localUsersAsList.get(i).getAsString("username")));
                        }
                        return localUsers;
                    }
                    return NIL;
                }
            });

            set("listnamedatabases", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    final Context context = weakContext.get();
                    if (context != null) {
                        final LuaTable databases = new LuaTable();
                        int createdDatabases = 0;
                        // Lists every database passing the seed filter, numbered from 1 in the
                        // map's iteration order.
                        for (info.done.nios4.master.Database database : DatabaseManager.getDatabasesWithSeedFilter(context).values()) {
                            createdDatabases++;
                            databases.set(createdDatabases, valueOf(database.name));
                        }
                        return databases;
                    }
                    return NIL;
                }
            });

            set("listpathdatabases", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    final Context context = weakContext.get();
                    if (context != null) {
                        final LuaTable databases = new LuaTable();
                        int createdDatabases = 0;
                        for (info.done.nios4.master.Database database : DatabaseManager.getDatabasesWithSeedFilter(context).values()) {
                            createdDatabases++;
                            // Gives the absolute path of each database file, in the same order as
                            // listnamedatabases.
                            File file = context.getDatabasePath(database.syncone(context).getDatabaseFileName());
                            databases.set(createdDatabases, valueOf(file.getAbsolutePath()));
                        }
                        return databases;
                    }
                    return NIL;
                }
            });

            set("usertoken", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    final Context context = weakContext.get();
                    if (context != null) {
                        // Returns the logged-in user's token, or nil when nobody is logged in or
                        // the activity is gone.
                        User user = UserLoginManager.getUser(context);
                        if (user != null) {
                            return valueOf(user.token);
                        }
                    }
                    return NIL;
                }
            });

            set("useradmin", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    final Context context = weakContext.get();
                    if (context != null) {
                        // Reports the admin flag of the current database.
                        info.done.nios4.master.Database database = DatabaseManager.getCurrentDatabase(context);
                        if (database != null) {
                            return valueOf(database.admin);
                        }
                    }
                    return NIL;
                }
            });

            set("usereasy", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    if (syncone != null) {
                        // usereasy, userdisplayname and userinitials read the user params JSON;
                        // missing keys give false or "".
                        return valueOf(SynconeJSONUtils.optTruthy(syncone.getUserParamsOrEmpty(), "easy"));
                    }
                    return NIL;
                }
            });

            set("userdisplayname", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    if (syncone != null) {
                        return valueOf(syncone.getUserParamsOrEmpty().optString("display_name", ""));
                    }
                    return NIL;
                }
            });

            set("userinitials", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    if (syncone != null) {
                        return valueOf(syncone.getUserParamsOrEmpty().optString("initials", ""));
                    }
                    return NIL;
                }
            });

            // =================================================================================
            // Data
            // =================================================================================

            set("newdatauser", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue email) {
                    // Looks the user up by email, while searchdatauser looks it up by label; an
                    // unknown user gives nil.
                    SynconeUsersProvider.User user = SynconeUsersProvider.getUserByEmail(syncone, email.tojstring());
                    return (user != null) ? new DataUser(user) : NIL;
                }
            });

            set("searchdatauser", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue label) {
                    SynconeUsersProvider.User user = SynconeUsersProvider.getUserByLabel(syncone, label.tojstring());
                    return (user != null) ? new DataUser(user) : NIL;
                }
            });

            set("isallowed", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue userCodeAsNumber) {
                    // Delegates to syncone.isUserAllowed with the argument taken as a long.
                    return valueOf(syncone.isUserAllowed(userCodeAsNumber.tolong()));
                }
            });

            set("isallowedcategory", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue categoryMask, LuaValue userCategory) {
                    // True when the two values share at least one bit: mask 6 with category 4
                    // gives 4 & 6 = 4, so true; category 1 gives 0, so false.
                    return valueOf((userCategory.tolong() & categoryMask.tolong()) != 0);
                }
            });

            set("openurl", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue url) {
                    final Context context = weakContext.get();
                    if (context != null) {
                        // Starts a view Intent for the URL directly from the script's thread
                        // without waiting; with no activity nothing happens.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.tojstring())));
                    }
                    return NIL;
                }
            });

            set("webrequest", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue url, LuaValue post) {
                    try {
                        // A nil second argument sends GET; anything else is sent as the POST body
                        // in its string form.
                        String postData = (post.isnil()) ? null : post.tojstring();
                        // Runs synchronously and returns the response text. An IOException returns
                        // "".
                        return valueOf(Request.requestStringSync(url.tojstring(), null, (postData == null) ? "GET" : "POST", postData));
                    } catch (IOException ignored) {}
                    return valueOf("");
                }
            });

            set("geocoding", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue address) {
                    final Context context = weakContext.get();
                    if (context != null) {
                        try {
                            // Each result becomes a list {formatted address, latitude, longitude};
                            // a missing address text becomes "" and missing coordinates 0.
                            JSONArray geodecodingAddresses = requestGeocodingSync(context, syncone, address.tojstring());
                            LuaValue[] results = new LuaValue[geodecodingAddresses.length()];
                            for (int i = 0; i < geodecodingAddresses.length(); i++) {
                                JSONObject josnAddress = geodecodingAddresses.getJSONObject(i);
                                results[i] = listOf(new LuaValue[] {
                                    valueOf(josnAddress.optString("formatted", "")),
                                    valueOf(josnAddress.getJSONObject("location").optDouble("lat", 0)),
                                    valueOf(josnAddress.getJSONObject("location").optDouble("lng", 0)),
                                });
                            }
                            return listOf(results);
                        } catch (Exception ignored) {

                        }
                    }
                    // Any failure, or a missing activity, returns an empty list, so scripts can
                    // test the count instead of checking for nil.
                    return listOf(NOVALS);
                }
            });

            set("geocodingreverse", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue latitude, LuaValue longitude) {
                    final Context context = weakContext.get();
                    if (context != null) {
                        try {
                            // Returns only the formatted addresses found for the coordinates, as a
                            // 1-based list.
                            JSONArray geodecodingAddresses = requestGeocodingSync(context, syncone, latitude.todouble(), longitude.todouble());
                            LuaValue[] results = new LuaValue[geodecodingAddresses.length()];
                            for (int i = 0; i < geodecodingAddresses.length(); i++) {
                                JSONObject josnAddress = geodecodingAddresses.getJSONObject(i);
                                results[i] = valueOf(josnAddress.optString("formatted", ""));
                            }
                            return listOf(results);
                        } catch (Exception ignored) {

                        }
                    }
                    return listOf(NOVALS);
                }
            });

            set("geolocation", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Shows the location dialog and waits for it. A confirmed location returns
                    // {latitude, longitude, accuracy}; cancelling, a missing activity or any
                    // non-table result gives {0, 0, 0}.
                    final FragmentActivity activity = weakContext.get();
                    if (activity != null) {

                        script.runOnUiThread(() -> {

                            // register
                            EventBus.getDefault().register(Program.this);

                            // The dialog posts either a LocationConfirmEvent or a
                            // LocationCancelEvent, which resume this script through the handlers
                            // further down.
                            GeoLocationDialogFragment.newInstance().show(activity.getSupportFragmentManager(), null);

                        });

                        LuaValue latlng = script.yield().arg(1);
                        if (latlng.istable()) {
                            return latlng;
                        }
                    }
                    return listOf(new LuaValue[] {ZERO, ZERO, ZERO});
                }
            });

            // =================================================================================
            // User Interface
            // =================================================================================

            set("showwarning", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue message) {
                    // showwarning, showconfirm and showerror all call the same helper with the
                    // same arguments.
                    return ScriptLibraryUtils.showMessage(new WeakReference<>(weakContext.get()), script, message);
                }
            });

            set("showconfirm", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue message) {
                    return ScriptLibraryUtils.showMessage(new WeakReference<>(weakContext.get()), script, message);
                }
            });

            set("showerror", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue message) {
                    return ScriptLibraryUtils.showMessage(new WeakReference<>(weakContext.get()), script, message);
                }
            });

            set("forcesync", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Only marks the script; whatever runs the script reads the flag afterwards.
                    script.setCustomFlag("forcesync", true);
                    return NIL;
                }
            });

            set("showinputbox", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue title, LuaValue defaultData, LuaValue password) {

                    // The dialog is shown on the UI thread and the typed text comes back through
                    // resume. A missing activity resumes with "", so the call always returns a
                    // string.
                    final Script runner = script;
                    runner.runOnUiThread(() -> {

                        FragmentActivity activity = weakContext.get();

                        if (activity != null) {
                            ScriptLibraryUtils.showPrompt(activity, title.tojstring(), defaultData.tojstring(), ScriptLibraryUtils.isTruthy(password), (text) -> runner.resume(varargsOf(new LuaValue[] {valueOf(text)})));
                        }
                        else {
                            runner.resume(varargsOf(new LuaValue[] {valueOf("")}));
                        }

                    });

                    return script.yield().arg(1);
                }
            });

            set("showmessagebox", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue title, LuaValue option, LuaValue icon) {

                    final Script runner = script;
                    runner.runOnUiThread(() -> {

                        FragmentActivity activity = weakContext.get();

                        if (activity != null) {
                            // option and icon are passed as integers to showMessageBox; the button
                            // result comes back as an integer, and a missing activity gives 0.
                            ScriptLibraryUtils.showMessageBox(activity, title.tojstring(), option.toint(), icon.toint(), (res) -> runner.resume(varargsOf(new LuaValue[] {valueOf(res.intValue())})));
                        }
                        else {
                            runner.resume(varargsOf(new LuaValue[] {valueOf(0)}));
                        }

                    });

                    return script.yield().arg(1);
                }
            });

            // =================================================================================
            // Carrello
            // =================================================================================

            set("insertcart", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    String key = args.tojstring(1);
                    String code = args.tojstring(2);
                    String description = args.tojstring(3);
                    double price = args.todouble(4);
                    // Adds an item only when the cart key and the code are non-blank and the price
                    // is above zero; otherwise the call does nothing and still returns nil.
                    if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(code) && price > 0) {
                        CartManager.get().getCart(syncone, key).addItem(syncone, new Cart.Item(code, description, price));
                    }
                    return NIL;
                }
            });

            // =================================================================================
            // Params
            // =================================================================================

            set("getparam", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue key) {
                    // Unknown keys give nil. The map is the static params shared by every script.
                    LuaValue value = params.get(key.tojstring());
                    return (value == null) ? NIL : value;
                }
            });

            set("setparam", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue key, LuaValue value) {
                    params.put(key.tojstring(), value);
                    return NIL;
                }
            });

            set("clearparam", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    params.clear();
                    return NIL;
                }
            });

        }

        @SuppressWarnings("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDataViewClose(DataViewCloseEvent event) {
            // Events carrying another Program's uid are ignored; the matching one unregisters this
            // table and ends the wait in showdataview.
            if (event.dataViewUID.equals(uid)) {
                EventBus.getDefault().unregister(this);
                script.resume();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLocationConfirmEvent(GeoLocationDialogFragment.LocationConfirmEvent e) {
            // The table unregisters before resuming, so each geolocation call is answered once and
            // the next call registers again.
            EventBus.getDefault().unregister(this);
            Location location = e.getLocation();
            // The coordinates are wrapped in a single table, and geolocation returns it as its
            // result.
            LuaTable latlng = listOf(new LuaValue[] {valueOf(location.getLatitude()), valueOf(location.getLongitude()), valueOf(location.getAccuracy())});
            script.resume(varargsOf(new LuaValue[] {latlng}));
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLocationCancelEvent(GeoLocationDialogFragment.LocationCancelEvent e) {
            EventBus.getDefault().unregister(this);
            // Cancelling resumes with a {0, 0, 0} table, the same default geolocation uses when
            // nothing is returned.
            script.resume(listOf(new LuaValue[] {ZERO, ZERO, ZERO}));
        }

        private static JSONArray requestGeocodingSync(final Context context, final Syncone syncone, final String address) throws IOException, JSONException {
            String url = getGeocodingURL(context, syncone);
            JSONObject params = new JSONObject();
            params.put("address", address);
            // Posts {"address": ...} to the geocoding URL and returns the response's geocoding
            // array; a missing array raises JSONException, which the callers turn into an empty
            // list.
            return com.lorenzostanco.utils.Request.JSON.requestJSONObjectSync(url, null, "POST", params.toString()).getJSONArray("geocoding");
        }

        private static JSONArray requestGeocodingSync(final Context context, final Syncone syncone, final double latitude, final double longitude) throws IOException, JSONException {
            String url = getGeocodingURL(context, syncone);
            JSONObject params = new JSONObject();
            // Coordinates are sent as one "lat,lng" string: 45.5 and 9.2 give "45.5,9.2".
            params.put("latlng", latitude + "," + longitude);
            return com.lorenzostanco.utils.Request.JSON.requestJSONObjectSync(url, null, "POST", params.toString()).getJSONArray("geocoding");
        }

        private static String getGeocodingURL(Context context, Syncone syncone) {
            Map<String,String> params = new HashMap<>();

            params.put("idu", syncone.getDatabase().name);
            // f is "1" only when the database is a free one and the app is not a white-label build
            // without purchases; otherwise "0".
            params.put("f", syncone.getDatabase().isGratis() && !PurchaseUtils.isWhiteLabelNoBuy(context) ? "1" : "0");

            MasterWS masterWS = new MasterWS(context, false, false,  false);

            // Builds the geocoding web-service URL with the database name in idu and the f flag.
            return masterWS.getURL("geocoding", params).toString();
        }
    }

    public static class ReportTable extends LuaTable {
        /**
         * Ordered column definitions. fieldsVisible, fieldsByName and fieldsWithSums index the
         * same columns and are kept in step by addField and clearcolumns.
         */
        public final List<SynconeCampo> fields = new ArrayList<>();
        public final List<String> fieldsVisible = new ArrayList<>();
        public final Map<String, SynconeCampo> fieldsByName = new HashMap<>();
        public final Set<String> fieldsWithSums = new HashSet<>();

        /**
         * Row data read by the report screen; each row maps column names to SynconeCampo copies.
         */
        public final List<Map<String, SynconeCampo>> rows = new ArrayList<>();

        /**
         * Settable after construction through setScript, so the row wrappers resume the script
         * that is current at the time.
         */
        private Script script;

        /**
         * Column functions share the argument layout of FormTable (name, label, width, visible),
         * but editability depends on the column type here, not on an argument.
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
                    // For number and currency columns, argument 5 is the decimal count, stored as
                    // ND, and argument 6 marks the column for a sum.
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
                    Map<String, SynconeCampo> row = new HashMap<>();

                    for (SynconeCampo campo : fields) {
                        // Each row gets a fresh copy of every column defined so far; later columns
                        // are missing from earlier rows.
                        row.put(campo.getNomeCampo(), new SynconeCampo(campo, null, null, null));
                    }

                    rows.add(row);

                    // Unlike FormTable, the row keeps the Syncone, but its "_" table name still
                    // makes save return false.
                    return new DataRow(syncone, "_", row, ReportTable.this.script);
                }
            });

            set("getrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    int count = rows.size();

                    LuaValue[] rowsLua = new LuaValue[count];

                    for (int i = 0; i < count; i++) {
                        // New wrappers over the same row maps, so edits persist in the report
                        // data.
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
                    rows.clear();

                    return NIL;
                }
            });

            set("clearcolumns", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // All four column indexes are cleared together so they stay consistent; rows
                    // are kept.
                    fields.clear();
                    fieldsVisible.clear();
                    fieldsByName.clear();
                    fieldsWithSums.clear();

                    return NIL;
                }
            });
        }

        public void setScript(Script script) {
            this.script = script;
        }

        private SynconeCampo addField(int type, Varargs args) {
            return addField(type, args, NIL);
        }

        /**
         * A visible column can be viewed by everyone (2147483647) and is also listed in
         * fieldsVisible. Only check columns and types that isNumberDisplayed accepts are editable,
         * so text and date columns are read-only.
         */
        private SynconeCampo addField(int type, Varargs args, LuaValue isSummed) {
            SynconeCampo field = new SynconeCampo(args.arg(1).tojstring(), type, null, null, null);

            field.setEtichetta(args.arg(2).tojstring());
            field.setEtichettaColonna(field.getEtichetta());
            field.setLarghezzaColonna(args.arg(3).optint(150));
            field.setVisualizzaColonna(ScriptLibraryUtils.isTruthy(args.arg(4)));
            field.setPermessiVisualizzazione(field.getVisualizzaColonna() ? 2147483647L : 0L);
            field.setPermessiEditazione(type == 4 || SynconeCampo.isNumberDisplayed(type) ? 2147483647L : 0L);
            field.setIndice(fields.size() + 1);
            field.setIndiceColonna(field.getIndice());

            fields.add(field);

            if (field.getVisualizzaColonna()) {
                fieldsVisible.add(field.getNomeCampo());
            }

            fieldsByName.put(field.getNomeCampo(), field);

            // Only a truthy isSummed adds the column to fieldsWithSums; the one-argument overload
            // passes nil, so those columns are never summed.
            if (ScriptLibraryUtils.isTruthy(isSummed)) {
                fieldsWithSums.add(field.getNomeCampo());
            }

            return field;
        }
    }

    public static class ReportFilter extends LuaTable {
        /**
         * Provided by the report screen: it owns the filter field lists, which this table edits
         * directly.
         */
        public interface Implementation extends SynconeCampo.Owner {
            List<SynconeCampo> getFields();

            List<SynconeCampo> getFieldsEditable();

            Map<String, SynconeCampo> getFieldsByName();
        }

        private final Implementation impl;

        private Script script;

        /**
         * Builds the report's parameter rows. The add...row functions append fields to the
         * implementation's lists; getvalue and setvalue read and write them by name.
         */
        public ReportFilter(final Implementation impl, final Syncone syncone, Script script) {
            this.impl = impl;

            setScript(script);

            set("getvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue arg) {
                    SynconeCampo campo = impl.getFieldsByName().get(arg.tojstring());

                    // Any field other than a subtable (type 20), including an unknown name, is
                    // read through getFieldValue.
                    if (campo == null || campo.getTipoCampo() != 20) {
                        // Not a subtable field
                        return ScriptLibraryUtils.getFieldValue(campo);
                    }

                    String nTab = campo.getJsonParametriOrEmpty().optString("ntab");

                    // For a subtable field, the chosen record's gguid is kept in a hidden text
                    // field named "gguid_" plus the field name, created by addsubtablerow.
                    SynconeCampo tableGuid = impl.getFieldsByName().get("gguid_" + campo.getNomeCampo());

                    if (tableGuid != null) {
                        String tableName = nTab;
                        List<ContentValues> fieldModels = syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE ", new String[]{tableName});

                        // The hidden field starts as "", so before a record is picked the lookup
                        // finds nothing and getvalue returns nil.
                        String rGUID = Objects.requireNonNull(tableGuid).getObj().toString();
                        ContentValues recordData = syncone.modelForTable(tableName, rGUID);

                        if (recordData != null) {
                            Map<String, SynconeCampo> record = SynconeUtils.buildRecord(rGUID, fieldModels, recordData, impl);

                            // The chosen record is returned as a DataRow of the subtable named in
                            // the field's ntab parameter, with its fields built from that table's
                            // definitions.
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
                    // A category row is a header: it has no field name and is not added to the
                    // editable list.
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
                    // Argument 3 is the decimal count, stored as ND.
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
                    // Choices come from the table in argument 3, read by index from 1 to its
                    // length; nil entries are skipped.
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
                    // Arguments are field name, caption, subtable name and filter condition. The
                    // field's parameters get an empty pairing list, ntab, cond and fixed defaults,
                    // and a hidden gguid field is registered for getvalue.
                    String nTab = args.tojstring(3);
                    String condition = args.tojstring(4);

                    SynconeCampo field = addField(20, args.arg(1), args.arg(2));

                    try {
                        JSONObject params = field.getJsonParametriOrEmpty();

                        field.setJsonParametri(params.put("ABBI", new JSONArray()).put("ntab", nTab).put("cond", condition).put("TXT", 0).put("NODUP", 0).put("subtab", new JSONArray("[{ \"ABBI\": [], \"ntab\": \"\", \"cond\": \"\", \"NODUP\": 0 }]")));
                    } catch (JSONException e) {
                        // Should never happen
                    }

                    // Table GUID
                    String nomeCampoGuid = "gguid_" + field.getNomeCampo();
                    // The hidden "gguid_" field is placed only in the name map, not in the visible
                    // or editable lists.
                    impl.getFieldsByName().put(nomeCampoGuid, new SynconeCampo(nomeCampoGuid, 0, "", impl, null));

                    ContentValues campoTabella = Syncone.getFirst(syncone.modelForTable("so_tables", new String[] {"gguid", "param"}, null, "tablename = ? COLLATE NOCASE", new String[]{nTab}));

                    if (campoTabella != null) {
                        try {
                            JSONObject param = new JSONObject(campoTabella.getAsString("param"));

                            // When the subtable's param has a list_layout title, a pairing from
                            // that title to "[fieldname]" is added so the selected record's title
                            // fills this field. JSON problems leave the pairing list empty.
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
                    // Clears all three lists on the implementation; fields added afterwards start
                    // their indexes again.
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

        private SynconeCampo addField(int type, LuaValue arg1, LuaValue arg2) {
            String caption = "";

            if (arg2 != null) {
                caption = arg2.tojstring();
            }

            SynconeCampo campo;

            // Category headers use buildParameterFieldHeader and carry only the caption.
            if (type == 11) {
                campo = ReportUtils.buildParameterFieldHeader(caption, impl);
            } else {
                Long defaultValue = null;

                // Dates default to now and checks to 0 (unchecked); other types start with no
                // value.
                if (type == 18) {
                    defaultValue = SynconeUtils.getTidFromDate(new Date());
                } else if (type == 4) {
                    defaultValue = 0L;
                }

                // Every parameter field is built with the value 1 for the argument after the type;
                // a nil field name becomes "".
                campo = ReportUtils.buildParameterField(arg1 != null ? arg1.tojstring() : "", caption, type, 1, defaultValue, impl);

                impl.getFieldsEditable().add(campo);
            }

            impl.getFields().add(campo);
            impl.getFieldsByName().put(campo.getNomeCampo(), campo);

            return campo;
        }
    }

    public static class TableView extends LuaTable {
        /**
         * Provided by the record screen for one additional table; the TableView functions delegate
         * to it, switching to the UI thread where the view changes.
         */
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

        /**
         * Property setters and the mutating functions run on the UI thread and yield until that
         * work resumes the script, so the script continues only after the change has been applied.
         * Getters read the implementation directly.
         */
        public TableView(final Implementation impl, final Script script) {
            setmetatable(new ScriptLibraryUtils.PropertiesMetatable() {{
                set("enableadd", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                    @Override
                    LuaValue get() {
                        return LuaValue.valueOf(impl.isRowsAddEnabled());
                    }

                    @Override
                    void set(LuaValue luaValue) {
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
                    // Counts the implementation's live rows, so rows added or removed on screen
                    // are included.
                    return LuaInteger.valueOf(impl.getRows().size());
                }
            });

            set("getrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Rows are wrapped with the real table name and Syncone, so save on one of
                    // them writes to that table.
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
                    // rowAdd runs on the UI thread and its index comes back through resume; the
                    // row at that index is then wrapped for the script.
                    script.runOnUiThread(() -> {
                        int rowIndex = impl.rowAdd();

                        script.resume(LuaValue.valueOf(rowIndex));
                    });

                    int rowIndex = script.yield().toint(1);

                    return new DataRow(impl.getSyncone(), impl.getTableName(), impl.getRows().get(rowIndex), script);
                }
            });

            set("deletedatarow", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue rowValue) {
                    if (rowValue instanceof DataRow) {
                        Map<String, SynconeCampo> row = ((DataRow) rowValue).row;

                        // The row is matched against the live list; a row not found there (index
                        // -1) leaves the table untouched and returns false.
                        int rowIndex = impl.getRows().indexOf(row);

                        if (rowIndex != -1) {
                            // Removal and refresh run together on the UI thread; the call returns
                            // true only after both have finished.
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
                    // Returns nil when the table is not hosted inside a data view.
                    DataView.Implementation implementation = impl.getDataViewImplementation();

                    if (implementation != null) {
                        return new DataView(new WeakReference<>(impl.getActivity()), implementation, script);
                    }

                    return NIL;
                }
            });

            set("showwarning", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue arg) {
                    // The three message functions share one helper and use the implementation's
                    // current context.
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

    public static class DataView extends LuaTable {
        private final Script          script;
        private       EasyImage       imagePicker = null;

        /**
         * Script view of the record open on screen. Values go through the implementation's fields;
         * layout changes are posted to the UI thread. saveenable and actionenable are properties,
         * while gguid is copied once, so a record saved later keeps the gguid it had at
         * construction.
         */
        public DataView(final WeakReference<Activity> activityRef, final Implementation impl, final Script script) {
            this.script = script;
            // Only the activity reference is kept, as a weak Context; nothing here holds the
            // screen alive.
            final WeakReference<Context> contextRef = new WeakReference<>(activityRef.get());

            final LuaTable metatable = new ScriptLibraryUtils.PropertiesMetatable() {{
                set("saveenable", new Property() {
                    @Override
                    public LuaValue get() {
                        return valueOf(impl.isSaveEnabled());
                    }

                    @Override
                    public void set(final LuaValue value) {
                        // The flag changes on the UI thread and the setter waits for it, so the
                        // next script line sees the new state.
                        script.runOnUiThread(() -> {
                            impl.setSaveEnabled(ScriptLibraryUtils.isTruthy(value));
                            script.resume();
                        });
                        script.yield();
                    }
                });
                set("actionenable", new Property() {
                    @Override
                    public LuaValue get() {
                        return valueOf(impl.isActionsEnabled());
                    }

                    @Override
                    public void set(final LuaValue value) {
                        script.runOnUiThread(() -> {
                            impl.setActionsEnabled(ScriptLibraryUtils.isTruthy(value));
                            script.resume();
                        });
                        script.yield();
                    }
                });
            }};
            setmetatable(metatable);

            set("gguid", valueOf(impl.getGguid()));

            set("getvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue fieldname) {
                    // The field is found through the implementation's name lookup and converted by
                    // getFieldValue.
                    return ScriptLibraryUtils.getFieldValue(impl.getFieldByName(fieldname.tojstring()));
                }
            });

            set("setvalue", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue fieldname, LuaValue value) {
                    return ScriptLibraryUtils.setFieldValue(impl.getFieldByName(fieldname.tojstring()), value, script);
                }
            });

            set("enablevalue", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue fieldname, LuaValue enable) {
                    // Editability is membership in the visible-and-editable list: enabling copies
                    // the first visible field with a matching name (ignoring case) into it, and
                    // disabling removes the first match. Type 33 fields are refreshed because
                    // their appearance depends on that state.
                    if (ScriptLibraryUtils.isTruthy(enable)) {
                        for (final SynconeCampo candidate : impl.getFieldsVisible()) {
                            if (StringUtils.equalsIgnoreCase(candidate.getNomeCampo(), fieldname.tojstring())) {
                                impl.getFieldsVisibleAndEditable().add(candidate);
                                // Only type 33 is refreshed; other field types are left as they
                                // are.
                                if (candidate.getTipoCampo() == 33) {
                                    // switching from readonly to editable, some fields might change appearance
                                    script.runOnUiThread(() -> impl.refreshField(candidate.getNomeCampo()));
                                }
                                break;
                            }
                        }
                    } else {
                        for (final SynconeCampo candidate : impl.getFieldsVisibleAndEditable()) {
                            if (StringUtils.equalsIgnoreCase(candidate.getNomeCampo(), fieldname.tojstring())) {
                                impl.getFieldsVisibleAndEditable().remove(candidate);
                                if (candidate.getTipoCampo() == 33) {
                                    // switching from editable to readonly, some fields might change appearance
                                    script.runOnUiThread(() -> impl.refreshField(candidate.getNomeCampo()));
                                }
                                break;
                            }
                        }
                    }
                    return NIL;
                }
            });

            set("disableediting", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Clears the editable list, refreshes type 33 fields, then makes every
                    // additional table and each of its fields read-only; the script waits until
                    // all of this is done on the UI thread.
                    script.runOnUiThread(() -> {
                        impl.getFieldsVisibleAndEditable().clear();
                        for (final SynconeCampo field : impl.getFieldsVisible()) {
                            // switching fields from editable to readonly, some fields might change appearance
                            if (field.getTipoCampo() == 33) {
                                impl.refreshField(field.getNomeCampo());
                            }
                        }
                        for (final String tableName : impl.getAdditionalTablesNames()) {
                            final TableView.Implementation dataTableImplementation = impl.getAdditionalTable(tableName);
                            if (dataTableImplementation != null) {
                                dataTableImplementation.setTableIsEditable(false);
                                for (final String fieldName : dataTableImplementation.getFieldsByName().keySet()) {
                                    dataTableImplementation.setFieldEnabled(fieldName, false);
                                }
                            }
                        }
                        script.resume();
                    });
                    script.yield();
                    return NIL;
                }
            });

            set("listatable", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Lists the additional tables by name, 1-based, in the order the
                    // implementation returns them.
                    final List<String> names = impl.getAdditionalTablesNames();
                    final int size = names.size();
                    final LuaValue[] array = new LuaValue[size];
                    for (int i = 0; i < size; i++) {
                        array[i] = LuaString.valueOf(names.get(i));
                    }
                    return listOf(array);
                }
            });

            set("getatable", new OneArgFunction() {
                @Override
                public LuaValue call(final LuaValue arg) {
                    // Returns nil for an unknown table name; otherwise a new TableView over that
                    // table.
                    final TableView.Implementation dataTableImplementation = impl.getAdditionalTable(arg.tojstring());
                    if (dataTableImplementation != null) {
                        return new TableView(dataTableImplementation, script);
                    }
                    return NIL;
                }
            });

            set("save", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Calls the screen's save on the UI thread and yields until its completion
                    // callback resumes the script.
                    script.runOnUiThread(() -> impl.save(() -> script.resume()));
                    script.yield();
                    return NIL;
                }
            });

            set("showwarning", new OneArgFunction() {
                @Override
                public LuaValue call(final LuaValue arg) {
                    return ScriptLibraryUtils.showMessage(contextRef, script, arg);
                }
            });

            set("showconfirm", new OneArgFunction() {
                @Override
                public LuaValue call(final LuaValue arg) {
                    return ScriptLibraryUtils.showMessage(contextRef, script, arg);
                }
            });

            set("showerror", new OneArgFunction() {
                @Override
                public LuaValue call(final LuaValue arg) {
                    return ScriptLibraryUtils.showMessage(contextRef, script, arg);
                }
            });

            set("update", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // optional call to DataView.update(), do nothing
                    return NIL;
                }
            });

            set("tablename", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(impl.getTableName());
                }
            });

            set("modatt", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // modatt reports unsaved changes and isnew whether the record has never been
                    // saved.
                    return valueOf(impl.hasChanges());
                }
            });

            set("isnew", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(impl.isNew());
                }
            });

            set("createdocument", new OneArgFunction() {
                @Override
                public LuaValue call(final LuaValue arg) {

                    // The implementation is passed as the data source, so the template reads
                    // values straight from the record on screen.
                    final PrintDocument printDocumentImplementation = new PrintDocument(
                            activityRef,
                            impl.getSyncone(),
                            arg.tojstring(),
                            impl,
                            impl.getProgressOverlay(),
                            impl.getOwnFragmentManager(),
                            script);

                    final PrintManager printer = printDocumentImplementation.getPrintManager();
                    // The printer gets the record's title as its document title.
                    printer.setDocumentTitle(impl.getRecordTitle());

                    // fill the printer, with data currently in the activity
                    if (impl.isNew() || impl.hasChanges()) {
                        // this record was just created in the UI, or the user has made changes to the fields in the activity
                        // save the current data in a temporary database, so it can be printed from here
                        printer.initTemporaryDatabase();
                        // A failure while copying the changes is swallowed, so the document is
                        // still built, just without rows from the unsaved data.
                        try {
                            impl.saveChangesInPrintManager(printer);
                        } catch (Exception ignored) {
                            // printing an invalid record, no rows in the printer
                        }
                    }

                    // The record's print recipients are attached before compiling, so show can
                    // offer them.
                    printDocumentImplementation.addEmailsTo(impl.getPrintEmailsTo());

                    printDocumentImplementation.compileHtml();
                    return printDocumentImplementation;
                }
            });

            set("newnotification", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Unlike Program.newnotification, this one is bound to the current record's
                    // table and gguid.
                    return new Notification(impl.getSyncone(), impl.getTableName(), impl.getGguid(), script);
                }
            });

            set("readbarcode", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Starts the scanner activity and yields until onDismiss resumes with the
                    // scanned code; without a context it returns "" at once.
                    final Context context = contextRef.get();
                    if (context != null) {
                        script.runOnUiThread(() -> {
                            EventBus.getDefault().register(DataView.this);
                            context.startActivity(new Intent(context, ScriptBarcodeScannerActivity.class));
                        });
                        // va completato dal callback onDismiss()
                        return script.yield().arg(1);
                    }
                    return valueOf("");
                }
            });

            set("readphoto", new OneArgFunction() {
                @Override
                public LuaValue call(final LuaValue arg) {
                    // va completata la foto, oppure si puo annullare
                    script.runOnUiThread(() -> impl.pickImageForScript(arg.tojstring(), script));
                    // pickImageForScript receives the script and has to resume it; until then the
                    // call stays suspended.
                    script.yield();
                    return NIL;
                }
            });

            set("backcolorvalue", new TwoArgFunction() {
            @Override
                public LuaValue call(final LuaValue fieldName, final LuaValue color) {
                    // The colour and label functions only post the change to the UI thread and do
                    // not wait, so the script goes on before the change is visible.
                    script.runOnUiThread(() -> impl.setFieldBackgroundColor(fieldName.tojstring(), color.toint()));
                    return NIL;
                }
            });

            set("forecolorvalue", new TwoArgFunction() {
            @Override
                public LuaValue call(final LuaValue fieldName, final LuaValue color) {
                    script.runOnUiThread(() -> impl.setFieldForegroundColor(fieldName.tojstring(), color.toint()));
                    return NIL;
                }
            });

            set("captionvalue", new TwoArgFunction() {
            @Override
                public LuaValue call(final LuaValue fieldName, final LuaValue caption) {
                    script.runOnUiThread(() -> impl.setFieldLabel(fieldName.tojstring(), caption.tojstring()));
                    return NIL;
                }
            });

            set("captionsave", new OneArgFunction() {
            @Override
                public LuaValue call(final LuaValue caption) {
                    script.runOnUiThread(() -> impl.setSaveLabel(caption.tojstring()));
                    return NIL;
                }
            });

            set("hideuserselector", new ZeroArgFunction() {
            @Override
                public LuaValue call() {
                    // The hide functions and switchdataview are also fire-and-forget posts to the
                    // UI thread.
                    script.runOnUiThread(impl::hideUtaButton);
                    return NIL;
                }
            });

            set("hideallocator", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    script.runOnUiThread(impl::hideRipartitori);
                    return NIL;
                }
            });

            set("hideatable", new TwoArgFunction() {
            @Override
                public LuaValue call(final LuaValue fieldName, final LuaValue hidden) {
                    // toboolean follows Lua rules: only nil and false mean false, so 0 hides the
                    // table.
                    script.runOnUiThread(() -> impl.hideAdditionalTable(fieldName.tojstring(), hidden.toboolean()));
                    return NIL;
                }
            });

            set("hidebuttonsatable", new OneArgFunction() {
                @Override
                public LuaValue call(final LuaValue fieldName) {
                    // Always hides the toolbar; this function offers no way to show it again.
                    script.runOnUiThread(() -> impl.hideAdditionalTableToolbar(fieldName.tojstring(), true));
                    return NIL;
                }
            });

            set("switchdataview", new TwoArgFunction() {
            @Override
                public LuaValue call(final LuaValue viewName, final LuaValue detailName) {
                    // Asks the screen to switch to another view and detail layout; the script
                    // continues without waiting.
                    script.runOnUiThread(() -> impl.switchDettaglio(viewName.tojstring(), detailName.tojstring()));
                    return NIL;
                }
            });
        }

        /** called when barcode scanning terminates; resumes the script with the scanned barcode */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDismiss(final BarcodeEvent event) {
            // Unregistering first means a later readbarcode call registers afresh; the script
            // resumes with the scanned code as the only value.
            EventBus.getDefault().unregister(this);
            script.resume(varargsOf(new LuaValue[]{valueOf(event.barcode)}));
        }

        /**
         * Posted by the scanner activity with the scanned text.
         */
        public static class BarcodeEvent {
            public final String barcode;

            public BarcodeEvent(final String barcode) {
                this.barcode = barcode;
            }
        }

        /**
         * Extending DataSource lets the record screen serve directly as the value source for
         * PrintDocument in createdocument.
         */
        public interface Implementation extends Operazionale.DataSource {
            Syncone getSyncone();
            String getTableName();
            ProgressOverlayUtil getProgressOverlay();
            FragmentManager getOwnFragmentManager();

            List<SynconeCampo> getFieldsVisible();
            SynconeCampo getFieldByName(String fieldName);
            List<SynconeCampo> getFieldsVisibleAndEditable();

            void refreshField(String fieldName);

            String getGguid();
            boolean isNew();
            boolean hasChanges();
            /**
             * Writes the unsaved state into the printer's temporary database; createdocument calls
             * it only for new or changed records.
             */
            void saveChangesInPrintManager(PrintManager printManager) throws Exception;

            List<String> getPrintEmailsTo();
            String getRecordTitle();
            void save(FragmentSaveableWithChanges.SaveCallback callback);

            boolean isSaveEnabled();
            void setSaveEnabled(boolean enabled);
            boolean isActionsEnabled();
            void setActionsEnabled(boolean enabled);

            /**
             * The implementation receives the script and must resume it when the photo is taken or
             * cancelled.
             */
            void pickImageForScript(String destinationField, Script script);

            void setFieldBackgroundColor(String fieldName, int color);
            void setFieldForegroundColor(String fieldName, int color);
            void setFieldLabel(String fieldName, String caption);
            void setSaveLabel(String caption);
            void hideUtaButton();
            void hideRipartitori();
            void hideAdditionalTable(String fieldName, boolean hide);
            void hideAdditionalTableToolbar(String fieldName, boolean hide);
            void switchDettaglio(String viewName, String detailName);

            List<String> getAdditionalTablesNames();
            TableView.Implementation getAdditionalTable(String tableName);
        }
    }

    public static class DataTable extends LuaTable {
        /**
         * Rows are the list passed in, not a copy, so adddatarow and deletedatarow change the
         * caller's list. Each getrows call builds fresh DataRow wrappers bound to the same maps.
         */
        public DataTable(final Syncone syncone, final String tableName, final List<Map<String, SynconeCampo>> rows, final Script script) {
            set("countrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Counts the list as it is now, including rows added or removed through this
                    // table.
                    return LuaInteger.valueOf(rows.size());
                }
            });

            set("getrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    final int size = rows.size();
                    final LuaValue[] array = new LuaValue[size];
                    for (int i = 0; i < size; i++) {
                        array[i] = new DataRow(syncone, tableName, rows.get(i), script);
                    }
                    return listOf(array);
                }
            });

            set("adddatarow", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // build an empty record from the table's field definitions
                    final List<ContentValues> fieldsModel = syncone.modelForTable("so_fields", null, null,
                            "tablename = ? COLLATE NOCASE ", new String[]{tableName});
                    // A new record gets a random gguid and the table's field definitions, with no
                    // values. It is only in memory until the script calls save on the returned
                    // DataRow.
                    final Map<String, SynconeCampo> record = SynconeUtils.buildRecord(SynconeUtils.randomGguid(), fieldsModel,
                            new HashMap<>(), null, false, null);
                    rows.add(record);
                    return new DataRow(syncone, tableName, record, script);
                }
            });

            set("deletedatarow", new OneArgFunction() {
                @Override
                public LuaValue call(final LuaValue arg) {
                    if (arg instanceof DataRow) {
                        // Removes the row only from this list; nothing is deleted from the
                        // database. List.remove compares maps by content, so when two rows hold
                        // identical values the first of them is removed.
                        return valueOf(rows.remove(((DataRow) arg).row));
                    }
                    return valueOf(false);
                }
            });
        }
    }

    public static class DataRow extends LuaTable {
        /**
         * The live field map. TableView and DataTable use it to find and remove the row.
         */
        private Map<String, SynconeCampo> row;

        /**
         * Wraps one record for scripts. gguid and tablename are plain fields copied at
         * construction, and getvalue and setvalue act directly on the shared map.
         */
        public DataRow(final Syncone syncone, final String tableName, final Map<String, SynconeCampo> row, final Script script) {
            this.row = row;
            // A row without a gguid field gets "" as its gguid.
            final SynconeCampo gguidField = row.get("gguid");
            set("gguid", valueOf(gguidField != null ? gguidField.getObj().toString() : ""));
            set("tablename", valueOf(tableName));

            set("getvalue", new OneArgFunction() {
                @Override
                public LuaValue call(final LuaValue fieldName) {
                    // Unknown field names pass a null field to getFieldValue; the name must match
                    // the map key exactly.
                    return ScriptLibraryUtils.getFieldValue(row.get(fieldName.tojstring()));
                }
            });

            set("setvalue", new TwoArgFunction() {
                @Override
                public LuaValue call(final LuaValue fieldName, final LuaValue value) {
                    return ScriptLibraryUtils.setFieldValue(row.get(fieldName.tojstring()), value, script);
                }
            });

            set("save", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Saves only when a Syncone is present and the row names a real table; "_"
                    // rows, such as form and report rows, always return false.
                    if (syncone != null) {
                        // Every field in the map, including changes made through setvalue, is
                        // flattened into one ContentValues row for updateRecords.
                        final ContentValues values = SynconeUtils.recordToContentValues(row.values());
                        // The table name is read back from this table at save time, so a script
                        // that reassigns row.tablename redirects the save to that table.
                        final String rowTableName = DataRow.this.get("tablename").tojstring();
                        // "_" marks a row that is not bound to a real table
                        if (!StringUtils.equals(rowTableName, "_")) {
                            // Sync is flagged only when the update succeeds, and the result of the
                            // update is returned to the script.
                            final boolean updated = syncone.updateRecords(rowTableName, Collections.singletonList(values));
                            if (updated) {
                                syncone.flagAutoSync();
                            }
                            return valueOf(updated);
                        }
                    }
                    return valueOf(false);
                }
            });
        }
    }
}
