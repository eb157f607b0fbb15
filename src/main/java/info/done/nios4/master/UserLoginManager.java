/*
 * Keeps the logged-in user as Gson JSON in private preferences and ties login and logout to the
 * database list. update stores the service's login reply, merges its databases into
 * DatabaseManager and posts events. logout clears the user, removes cloud databases and the
 * removed flags, and posts UserLoginChanged.
 */
package info.done.nios4.master;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import info.done.syncone.SynconeAutoSync;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public final class UserLoginManager {

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("USER_LOGIN_MANAGER", Context.MODE_PRIVATE);
    }

    public static boolean isLogged(Context context) {
        return getUser(context) != null;
    }

    /**
     * Treats the user as logged out when nothing is stored or the stored user lacks a token or
     * email.
     */
    public static User getUser(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        String userJSON = sp.getString("user", null);
        if (StringUtils.isBlank(userJSON)) {
            return null;
        }
        User user = new Gson().fromJson(userJSON, User.class);
        if (StringUtils.isBlank(user.token) || StringUtils.isBlank(user.email))
            return null;
        return user;
    }

    public static void update(Context context, LoginResponse r) {
        update(context, r, false);
    }

    /**
     * Reads the previous user before writing the new one so the two can be compared with equals;
     * only a change resets auto sync and posts UserLoginChanged. Databases merge with update,
     * delete and switchToLocal on but their own event off. A single DatabasesUpdated carrying
     * notifyExpiredDatabases is posted at the end instead.
     */
    public static void update(Context context, LoginResponse r, boolean notifyExpiredDatabases) {
        User user = getUser(context);

        SharedPreferences sp = getSharedPreferences(context);

        sp.edit().putString("user", new Gson().toJson(r.user)).apply();

        DatabaseManager.updateDatabases(context, r.db, true, true, false, true);

        if (user == null || !user.equals(r.user)) {
            SynconeAutoSync.reset();
            EventBus.getDefault().post(new UserLoginChanged());
        }

        updateCrashlyticsCustomKeys(r.user);
        EventBus.getDefault().post(new DatabaseManager.DatabasesUpdated(notifyExpiredDatabases));
    }

    /**
     * An empty list with delete on removes every visible cloud database from disk and storage
     * while local ones stay. Names flagged as removed are dropped from storage by that save, and
     * the flags are then cleared.
     */
    public static void logout(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().clear().apply();

        updateCrashlyticsCustomKeys(null);

        SynconeAutoSync.reset();
        DatabaseManager.updateDatabases(context, new ArrayList<>(), false, true);
        DatabaseManager.clearFlaggedAsRemovedDatabases(context);
        EventBus.getDefault().post(new UserLoginChanged());
    }

    private static void updateCrashlyticsCustomKeys(User user) {
        FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
        fc.setUserId(user != null ? user.email : "");
        fc.setCustomKey("user", user != null ? user.email : "");
    }

    public static class UserLoginChanged {
    }

    /**
     * Login reply holding the user and the database list that update stores.
     */
    public static class LoginResponse implements Serializable {
        protected User user;
        protected ArrayList<Database> db;

        public LoginResponse() {
        }

        public User getUser() {
            return user;
        }

        public ArrayList<Database> getDBs() {
            return db;
        }
    }

}
