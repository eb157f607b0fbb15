package info.done.nios4.script;
import android.content.ContentValues;

import info.done.nios4.R;
import info.done.nios4.master.User;
import info.done.nios4.moduli.cart.Cart;
import info.done.nios4.reminders.ReminderUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeUsersProvider;
import info.done.syncone.SynconeUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.luaj.vm2.LuaInteger;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

public class ScriptLibrary {

    private static Map<String, LuaValue> params = new HashMap<>();

    /**
     * Lua view of one user, where every field is read through a zero-argument function call rather
     * than a plain table key.
     */
    public static class DataUser extends LuaTable {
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
                // Same id as getuserid, but returned as a Lua string.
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

    /**
     * Read-only description of a cart change passed to a script, exposed as properties through the
     * metatable.
     */
    public static class CartAction extends LuaTable {
        public CartAction(final int rowIndex, final double q, final double step) {
            setmetatable(new ScriptLibraryUtils.PropertiesMetatable() {{
                set("index", () -> LuaValue.valueOf(rowIndex + 1));
                set("step", () -> LuaValue.valueOf(step));
                set("qty", () -> LuaValue.valueOf(q));
            }});
        }
    }

    /**
     * Editable copy of one cart item. Changes stay in this object until CartTable.saveCart writes
     * them back.
     */
    public static class CartRow extends LuaTable {
        protected String gguid;
        protected String gguidSecondario;
        protected double q;

        public CartRow(Cart.Item item) {
            this.gguid = item.gguid;
            // A blank secondary gguid is stored as "", which keeps getvalue("gguid2") a string
            // instead of nil.
            this.gguidSecondario = StringUtils.defaultIfBlank(item.gguidSecondario, "");
            this.q = item.q;

            set("getvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue name) {
                    String key = name.tojstring();
                    switch (key) {
                        case "qty":
                            return LuaValue.valueOf(q);
                        case "gguid":
                            return LuaValue.valueOf(gguid);
                        case "gguid2":
                            return LuaValue.valueOf(gguidSecondario);
                    }
                    // An unknown key gives nil instead of raising an error in the script.
                    return LuaValue.NIL;
                }
            });

            set("setvalue", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue name, LuaValue newValue) {
                    String key = name.tojstring();
                    switch (key) {
                        case "qty":
                            // Any number is accepted, including zero and negative values, and no
                            // rounding is applied.
                            q = newValue.todouble();
                            break;
                        case "gguid":
                            // A blank value becomes "", the same normalisation the constructor
                            // applies.
                            gguid = StringUtils.defaultIfBlank(newValue.tojstring(), "");
                            break;
                        case "gguid2":
                            gguidSecondario = StringUtils.defaultIfBlank(newValue.tojstring(), "");
                            break;
                    }
                    // An unknown key is silently ignored.
                    return LuaValue.NIL;
                }
            });
        }
    }

    /**
     * Lua view of a cart. The rows are built once from the cart's items and are not re-read from
     * the cart afterwards.
     */
    public static class CartTable extends LuaTable {
        final List<CartRow> rows = new ArrayList<>();

        public CartTable(Cart cart) {
            for (Cart.Item row : cart.getItems()) {
                rows.add(new CartRow(row));
            }

            set("countrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaInteger.valueOf(rows.size());
                }
            });

            set("getrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // The list holds the same CartRow objects as rows, so setvalue on an element
                    // changes what saveCart writes.
                    return LuaValue.listOf(rows.toArray(new CartRow[0]));
                }
            });
        }

        /**
         * Returns the zero-based position of the new row. With 3 rows already present it returns
         * 3, which CartAction would expose as index 4.
         */
        public int addRow(Cart.Item row) {
            rows.add(new CartRow(row));
            return rows.size() - 1;
        }

        public void saveCart(Syncone syncone, Cart cart) {
            // The cart is cleared first so that it ends up holding exactly the rows in this table,
            // in list order.
            cart.empty(null);
            for (CartRow row : rows) {
                cart.setItem(null, new Cart.Item(row.gguid, row.gguidSecondario, row.q));
            }

            // Saved only after every row has been re-added.
            cart.save(syncone);
        }
    }

    /**
     * Script-side builder for a single so_notifications record. All fields live in values until
     * save is called.
     */
    public static class Notification extends LuaTable {
        private boolean isNew = true;
        private ContentValues values = new ContentValues();
        private Map<Integer, String> USERNAMES_BY_ID_CACHE = null;

        public Notification(final Syncone syncone, final String tap, final String gguidp, final Script script) {
            values.put("gguid", SynconeUtils.randomGguid());
            values.put("arc", 0);
            // uta is a '|'-separated list of user ids, and it starts out holding only the current
            // user's id.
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
                        return LuaValue.valueOf(ScriptLibraryUtils.getTimestampFromDate(SynconeUtils.getDateFromTid(values.getAsLong("date"))));
                    }
                    @Override void set(LuaValue value) {
                        // The value goes through getDateFromTimestampOrTID before being stored as
                        // a TID. The getter always returns a timestamp.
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
                    // dateb is recomputed from the noticedate currently stored. Set
                    // datenotification before typebefore, because a later datenotification change
                    // does not update dateb.
                    @Override void set(LuaValue value) {
                        values.put("remindertype", value.toint());
                        values.put("dateb", ReminderUtils.tidAnticipate(values.getAsLong("noticedate"), values.getAsInteger("remindertype")));
                    }
                });

                set("datereminder", new Property() {
                    @Override LuaValue get() {
                        return LuaValue.valueOf(ScriptLibraryUtils.getTimestampFromDate(SynconeUtils.getDateFromTid(values.getAsLong("dateb"))));
                    }
                    // This overwrites the dateb that typebefore computed. Whichever of the two is
                    // set last wins.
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
                    // Any positive stored value reads as true.
                    @Override LuaValue get() { return LuaValue.valueOf(values.getAsInteger("read") > 0); }
                    @Override void set(LuaValue value) { values.put("read", ScriptLibraryUtils.isTruthy(value) ? 1 : 0); }
                });

                set("hide", new Property() {
                    // A record counts as hidden when arc is 9000 or more. Setting the property
                    // always writes either 9000 or 0.
                    @Override LuaValue get() { return LuaValue.valueOf(values.getAsInteger("arc") >= 9000); }
                    @Override void set(LuaValue value) { values.put("arc", ScriptLibraryUtils.isTruthy(value) ? 9000 : 0); }
                });
            }});

            set("actionallert", new ZeroArgFunction() {
                @Override public LuaValue call() {
                    values.put("notificationtype", 1);
                    return LuaValue.NIL;
                }
            });

            set("actionopendataview", new TwoArgFunction() {
                @Override public LuaValue call(LuaValue tap, LuaValue gguidp) {
                    // The action methods each overwrite notificationtype: 1 for actionallert, 2
                    // for actionemail, 3 for actionopendataview. Param keys written by an earlier
                    // action are left in place.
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
                    setParamValue("IDTEMP", templateId.toint());
                    return LuaValue.NIL;
                }
            });

            set("addvaluetemplatemail", new TwoArgFunction() {
                @Override public LuaValue call(LuaValue varName, LuaValue varValue) {
                    try {
                        // VALTEMP is read, extended by one key and written back, so repeated calls
                        // accumulate values. If a JSON error occurs, param is left unchanged.
                        JSONObject paramTemp = getParam().optJSONObject("VALTEMP");
                        if (paramTemp == null) paramTemp = new JSONObject();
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
                    // The email is matched case-insensitively against usernames. The call returns
                    // true whenever a matching user exists, even if that id was already listed,
                    // and the id is never added twice.
                    String[] userlist = StringUtils.split(values.getAsString("uta"), '|');

                    Map<Integer, String> map = getUsernamesByID(syncone);
                    for (Integer id : map.keySet()) {
                        if (StringUtils.equalsIgnoreCase(map.get(id), email.tojstring())) {
                            if (!ArrayUtils.contains(userlist, String.valueOf(id))) {
                                values.put("uta", StringUtils.join(ArrayUtils.add(userlist, String.valueOf(id)), '|'));
                            }

                            return LuaValue.valueOf(true);
                        }
                    }

                    return LuaValue.valueOf(false);
                }
            });

            set("removeuser", new OneArgFunction() {
                @Override public LuaValue call(LuaValue email) {
                    String[] userlist = StringUtils.split(values.getAsString("uta"), '|');

                    Map<Integer, String> map = getUsernamesByID(syncone);
                    for (Integer id : map.keySet()) {
                        if (StringUtils.equalsIgnoreCase(map.get(id), email.tojstring())) {
                            // The call returns true for any matching user, even if that user's id
                            // was not in the list.
                            values.put("uta", StringUtils.join(ArrayUtils.removeAllOccurences(userlist, String.valueOf(id)), '|'));

                            return LuaValue.valueOf(true);
                        }
                    }

                    return LuaValue.valueOf(false);
                }
            });

            set("listusers", new ZeroArgFunction() {
                @Override public LuaValue call() {
                    String[] userlist = StringUtils.split(values.getAsString("uta"), '|');

                    Map<Integer, String> map = getUsernamesByID(syncone);

                    LuaTable list = new LuaTable();
                    int counter = 1;
                    // Entries come out in the cache's HashMap order, not in uta order. Listed ids
                    // that are missing from the user table are skipped.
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
                    // A new record takes the next ind from so_notifications before it is written.
                    if (isNew) {
                        values.put("ind", SynconeUtils.getNextInd(syncone, "so_notifications"));
                    }

                    // The system name is refreshed on every save, not only when the record is
                    // created.
                    values.put("notificationsystem", syncone.getContext().getString(R.string.config_system));

                    boolean saved = syncone.updateRecords("so_notifications", Collections.singletonList(values));
                    if (saved) {
                        // Auto-sync is flagged only when the write succeeds. The same applies to
                        // delete.
                        syncone.flagAutoSync();
                    }

                    return LuaValue.valueOf(saved);
                }
            });

            set("delete", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // A notification that is still new has no stored record, so it counts as
                    // deleted without touching the database.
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

        /**
         * The lookup is loaded once per Notification and then reused. If loading fails, the empty
         * map stays cached and later calls on this object do not retry.
         */
        private Map<Integer, String> getUsernamesByID(Syncone syncone) {
            if (USERNAMES_BY_ID_CACHE == null) {
                USERNAMES_BY_ID_CACHE = new HashMap<>();
                try {
                    // Local databases keep their users in so_local_users. Only rows with eli = 0
                    // are read.
                    List<ContentValues> users = syncone.modelForTable(syncone.getDatabase().local ? "so_local_users" : "so_users", new String[]{"username", "id"},
                            "username", true, "eli = 0", null);
                    for (ContentValues user : users) {
                        USERNAMES_BY_ID_CACHE.put(user.getAsInteger("id"), user.getAsString("username"));
                    }
                } catch (Exception ignored) { }
            }

            return USERNAMES_BY_ID_CACHE;
        }

        /**
         * If param cannot be parsed, an empty object is returned. The next setParamValue then
         * replaces the whole param with only its own key.
         */
        private JSONObject getParam() {
            try {
                return new JSONObject(values.getAsString("param"));
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        private void setParamValue(String key, Object value) {
            try {
                JSONObject paramTemp = getParam();
                values.put("param", paramTemp.put(key, value).toString());
            } catch (JSONException ignored) { }
        }
    }
}
