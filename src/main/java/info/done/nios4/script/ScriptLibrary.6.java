package info.done.nios4.script;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorenzostanco.utils.Request;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.moduli.cart.Cart;
import info.done.nios4.moduli.cart.CartManager;
import info.done.nios4.utils.geo.GeoLocationDialogFragment;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeUsersProvider;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
     * This map is static, so values set by one Program are visible to every other Program in the
     * process. clearparam wipes them for all scripts.
     */
    private static Map<String, LuaValue> params = new HashMap<>();

    public static class FileInfo extends LuaTable {
        public FileInfo(final String path) {
            set("name", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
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

    public static class Database extends LuaTable {

        private Map<String, Map<String, ContentValues>> bufferTableFieldsByName = new HashMap<>();

        /**
         * Results are cached per exact tableName string for the life of this Database. The query
         * matches case-insensitively, but the cache key does not, so "Orders" and "orders" are
         * cached twice with the same content. The cache is never refreshed, so later changes to
         * so_fields are not seen.
         */
        public Map<String, ContentValues> getTableFieldsByName(Syncone syncone, String tableName) {
            if (!bufferTableFieldsByName.containsKey(tableName)) {
                Map<String, ContentValues> fields = new HashMap<>();
                for (ContentValues field : syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE ", new String[] {tableName})) {
                    // Fields are keyed by fieldname as stored. If two rows share a fieldname, the
                    // later row replaces the earlier one.
                    fields.put(field.getAsString("fieldname"), field);
                }
                bufferTableFieldsByName.put(tableName, fields);
            }
            return bufferTableFieldsByName.get(tableName);
        }

    }

    public static class Program extends LuaTable {

        public interface Implementation {
            FragmentActivity getActivity();
            ProgressOverlayUtil getProgressOverlay();
            FragmentManager getOwnFragmentManager();
        }

        private final String uid = UUID.randomUUID().toString();

        private final Script script;

        public Program(final WeakReference<Implementation> impl, final Syncone syncone, final Script script) {
            this.script = script;

            // impl must still hold its referent during construction, or this line throws. After
            // that, only a weak reference is kept, so the Program does not keep the activity
            // alive. Each function checks for null before using it.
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
                    Context context = weakContext.get();
                    if (context != null) {
                        // Each form gets its own weak reference to the same activity. Nil is
                        // returned when the activity has already been collected.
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
                    // Unlike the forms above, this is built even if the activity is already gone,
                    // and the shared weak reference is passed on.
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
                    return new Notification(syncone, null, null, script);
                }
            });

            set("showdataview", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName, LuaValue rowid) {
                    final Context context = weakContext.get();
                    if (context != null) {

                        script.runOnUiThread(() -> {

                            // register
                            EventBus.getDefault().register(Program.this);

                            // a blank row id opens the detail for a new record
                            Intent intent = (StringUtils.isBlank(rowid.tojstring()))
                                    ? DettaglioActivity.buildIntentForNew(context, tableName.tojstring(), null, null)
                                    : DettaglioActivity.buildIntentForEditing(context, tableName.tojstring(), rowid.tojstring());

                            // Each Program has its own random uid, so the started detail screen
                            // carries an id tied to this instance.
                            intent.putExtra("dataViewUID", uid);

                            context.startActivity(intent);
                        });

                        // The script suspends after the detail screen is posted. It stays
                        // suspended until something resumes it.
                        script.yield();

                    }
                    return NIL;
                }
            });

            set("refreshsection", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue tableName) {
                    script.runOnUiThread(() -> {
                        // The event names only this table and is posted on the UI thread. The
                        // script does not wait for any refresh.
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
                        String username = syncone.getUserInfo().getAsString("username");
                        // A blank username is reported as nil, the same as no syncone.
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
                        return valueOf(syncone.getUserPermission());
                    }
                    return NIL;
                }
            });

            set("getuserid", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    if (syncone != null) {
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
                            // Unlike getuserid, this returns "" rather than nil when there is no
                            // user id.
                            return valueOf(String.valueOf(userId));
                        }
                    }
                    return valueOf("");
                }
            });

            set("getownerid", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // With no syncone or no owner, this returns 0 rather than nil.
                    // getownerusername returns "" in the same case.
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
                        List<ContentValues> localUsersAsList = syncone.modelForTable("so_local_users", new String[] {"username"}, null, "eli = 0", null);
                        for (int i = 0; i < localUsersAsList.size(); i++) {
                            // Lua arrays start at 1, so row i is stored at i + 1. Only rows with
                            // eli = 0 are listed.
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
                        for (info.done.nios4.master.Database database : DatabaseManager.getDatabasesWithSeedFilter(context).values()) {
                            // The counter is incremented before use, so the first database lands
                            // at index 1. Order follows the map's value iteration.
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
                            // This opens a syncone for each database just to read its file name.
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
                    SynconeUsersProvider.User user = SynconeUsersProvider.getUserByEmail(syncone, email.tojstring());
                    // Nil is returned when no user matches the email. searchdatauser does the same
                    // for labels.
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
                    return valueOf(syncone.isUserAllowed(userCodeAsNumber.tolong()));
                }
            });

            set("isallowedcategory", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue categoryMask, LuaValue userCategory) {
                    // The categories match if they share any set bit. For example, mask 6 with
                    // category 4 gives true, and mask 6 with category 1 gives false. A mask of 0
                    // never matches.
                    return valueOf((userCategory.tolong() & categoryMask.tolong()) != 0);
                }
            });

            set("openurl", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue url) {
                    final Context context = weakContext.get();
                    if (context != null) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.tojstring())));
                    }
                    return NIL;
                }
            });

            set("webrequest", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue url, LuaValue post) {
                    try {
                        // Only a nil post selects GET. Any other value, even an empty string, is
                        // sent as the body of a POST.
                        String postData = (post.isnil()) ? null : post.tojstring();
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
                            // The request runs synchronously on the calling script thread.
                            JSONArray geodecodingAddresses = requestGeocodingSync(context, syncone, address.tojstring());
                            LuaValue[] results = new LuaValue[geodecodingAddresses.length()];
                            for (int i = 0; i < geodecodingAddresses.length(); i++) {
                                JSONObject josnAddress = geodecodingAddresses.getJSONObject(i);
                                // Each entry becomes {formatted, lat, lng}. A missing lat or lng
                                // becomes 0, but a missing "location" object throws.
                                results[i] = listOf(new LuaValue[] {
                                    valueOf(josnAddress.optString("formatted", "")),
                                    valueOf(josnAddress.getJSONObject("location").optDouble("lat", 0)),
                                    valueOf(josnAddress.getJSONObject("location").optDouble("lng", 0)),
                                });
                            }
                            // Any exception discards all entries built so far, and the script gets
                            // an empty list.
                            return listOf(results);
                        } catch (Exception ignored) {

                        }
                    }
                    return listOf(NOVALS);
                }
            });

            set("geocodingreverse", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue latitude, LuaValue longitude) {
                    final Context context = weakContext.get();
                    if (context != null) {
                        try {
                            JSONArray geodecodingAddresses = requestGeocodingSync(context, syncone, latitude.todouble(), longitude.todouble());
                            LuaValue[] results = new LuaValue[geodecodingAddresses.length()];
                            for (int i = 0; i < geodecodingAddresses.length(); i++) {
                                JSONObject josnAddress = geodecodingAddresses.getJSONObject(i);
                                // Each entry holds only the formatted address string, not a nested
                                // table as in geocoding.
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
                    final FragmentActivity activity = weakContext.get();
                    if (activity != null) {

                        script.runOnUiThread(() -> {

                            // register
                            EventBus.getDefault().register(Program.this);

                            GeoLocationDialogFragment.newInstance().show(activity.getSupportFragmentManager(), null);

                        });

                        // The script stays suspended here until one of the two location handlers
                        // below resumes it. Either way it gets back a table; anything else falls
                        // back to three zeros.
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
                    // The helper receives a weak reference that may already be empty if the
                    // activity was collected.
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
                    // This only marks the script. Nothing is synced here.
                    script.setCustomFlag("forcesync", true);
                    return NIL;
                }
            });

            set("showinputbox", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue title, LuaValue defaultData, LuaValue password) {

                    final Script runner = script;
                    // The prompt is shown on the UI thread while the script thread blocks in yield
                    // below. Every branch must call resume, or the script never continues. If the
                    // activity is gone, it resumes at once with an empty string.
                    runner.runOnUiThread(() -> {

                        FragmentActivity activity = weakContext.get();

                        if (activity != null) {
                            ScriptLibraryUtils.showPrompt(activity, title.tojstring(), defaultData.tojstring(), ScriptLibraryUtils.isTruthy(password), (text) -> runner.resume(varargsOf(new LuaValue[] {valueOf(text)})));
                        }
                        else {
                            runner.resume(varargsOf(new LuaValue[] {valueOf("")}));
                        }

                    });

                    // The value returned is the first value passed to resume: the typed text, or
                    // "" when there was no activity.
                    return script.yield().arg(1);
                }
            });

            set("showmessagebox", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue title, LuaValue option, LuaValue icon) {

                    final Script runner = script;
                    // Same suspend-and-resume pattern as showinputbox. The box result is resumed
                    // as an int, and 0 is used when the activity is gone.
                    runner.runOnUiThread(() -> {

                        FragmentActivity activity = weakContext.get();

                        if (activity != null) {
                            ScriptLibraryUtils.showMessageBox(activity, title.tojstring(), option.toint(), icon.toint(), (res) -> runner.resume(varargsOf(new LuaValue[] {valueOf(res.intValue())})));
                        }
                        else {
                            runner.resume(varargsOf(new LuaValue[] {valueOf(0)}));
                        }

                    });

                    // This is the first value passed to resume: the box result, or 0.
                    return script.yield().arg(1);
                }
            });

            // =================================================================================
            // Carrello
            // =================================================================================

            set("insertcart", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // Script arguments are 1-based, following Lua.
                    String key = args.tojstring(1);
                    String code = args.tojstring(2);
                    String description = args.tojstring(3);
                    double price = args.todouble(4);
                    // Items are added only with a non-blank key and code and a price above zero. A
                    // missing price reads as 0 and is skipped. The description may be empty.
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
                    // An unknown key gives nil, not a Java null, so Lua callers always get a valid
                    // value.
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

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLocationConfirmEvent(GeoLocationDialogFragment.LocationConfirmEvent e) {
            // Unregistering before resuming lets the next geolocation call register again without
            // EventBus rejecting a duplicate subscriber.
            EventBus.getDefault().unregister(this);
            Location location = e.getLocation();
            // The table order is latitude, longitude, accuracy, with accuracy in metres as
            // Location reports it. Scripts index it as 1, 2, 3.
            LuaTable latlng = listOf(new LuaValue[] {valueOf(location.getLatitude()), valueOf(location.getLongitude()), valueOf(location.getAccuracy())});
            script.resume(varargsOf(new LuaValue[] {latlng}));
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLocationCancelEvent(GeoLocationDialogFragment.LocationCancelEvent e) {
            EventBus.getDefault().unregister(this);
            // Cancelling resumes with the same three-zero shape as the fallback in geolocation, so
            // scripts need not tell cancel from failure.
            script.resume(listOf(new LuaValue[] {ZERO, ZERO, ZERO}));
        }

        private static JSONArray requestGeocodingSync(final Context context, final Syncone syncone, final String address) throws IOException, JSONException {
            String url = getGeocodingURL(context, syncone);
            JSONObject params = new JSONObject();
            params.put("address", address);
            return com.lorenzostanco.utils.Request.JSON.requestJSONObjectSync(url, null, "POST", params.toString()).getJSONArray("geocoding");
        }

        private static JSONArray requestGeocodingSync(final Context context, final Syncone syncone, final double latitude, final double longitude) throws IOException, JSONException {
            String url = getGeocodingURL(context, syncone);
            JSONObject params = new JSONObject();
            // Java concatenation gives the plain decimal form. For example, 45.5 and 9.2 become
            // "45.5,9.2".
            params.put("latlng", latitude + "," + longitude);
            return com.lorenzostanco.utils.Request.JSON.requestJSONObjectSync(url, null, "POST", params.toString()).getJSONArray("geocoding");
        }

    }

}
