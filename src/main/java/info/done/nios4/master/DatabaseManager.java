/*
 * Keeps the app's list of databases as a JSON map from name to Database in private preferences,
 * with a separate JSON list of names flagged as removed that every read hides. Readers go through
 * getDatabases and its local, cloud and resource-filtered subsets. Writers merge incoming lists in
 * updateDatabases or drop one entry in removeDatabase, and each rewrites the whole map. The
 * selected database lives only as a name in a static field. Changing it stamps its last-used time,
 * resets auto sync, updates crash report keys and posts events on the default EventBus.
 */
package info.done.nios4.master;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.done.nios4.R;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeAutoSync;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeMigrateCloudToLocal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;

public final class DatabaseManager {

    /**
     * Preference key holding the Gson map from database name to Database.
     */
    private static final String SP_KEY_DBS = "dbs";
    /**
     * Preference key holding the Gson list of names that getDatabases hides even while they remain
     * in the stored map.
     */
    private static final String SP_KEY_DBS_REMOVED_FLAG = "dbs_removed_flag";

    /**
     * Name of the selected database, kept only in this static field, so it starts null in each new
     * process. It is resolved against storage on every lookup.
     */
    private static String currentDatabase;

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("DATABASE_MANAGER", Context.MODE_PRIVATE);
    }

    /**
     * Decodes both preference values on every call and returns a new map without null entries or
     * flagged names. With nothing stored, the defaults decode to an empty map and list, so the
     * result is empty. Callers may change the returned map without touching storage.
     */
    public static Map<String, Database> getDatabases(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        Map<String, Database> dbs_tmp = new Gson().fromJson(sp.getString(SP_KEY_DBS, "{}"), new TypeToken<Map<String, Database>>() {
        }.getType());
        List<String> dbs_removed_tmp = new Gson().fromJson(sp.getString(SP_KEY_DBS_REMOVED_FLAG, "[]"), new TypeToken<List<String>>() {
        }.getType());

        Map<String, Database> dbs = new HashMap<>();

        if (dbs_tmp != null) {
            for (String name : dbs_tmp.keySet()) {
                if (dbs_removed_tmp != null && !dbs_removed_tmp.contains(name)) {
                    Database db = dbs_tmp.get(name);
                    if (db != null) {
                        dbs.put(name, db);
                    }
                }
            }
        }

        return dbs;
    }

    /**
     * Splits on the local flag, so together with getDatabasesCloud every visible database lands in
     * exactly one of the two maps.
     */
    public static Map<String, Database> getDatabasesLocal(Context context) {
        Map<String, Database> dbs = new HashMap<>();
        for (Map.Entry<String, Database> db : getDatabases(context).entrySet()) {
            if (db.getValue().local) {
                dbs.put(db.getKey(), db.getValue());
            }
        }
        return dbs;
    }

    public static Map<String, Database> getDatabasesCloud(Context context) {
        Map<String, Database> dbs = new HashMap<>();
        for (Map.Entry<String, Database> db : getDatabases(context).entrySet()) {
            if (!db.getValue().local) {
                dbs.put(db.getKey(), db.getValue());
            }
        }
        return dbs;
    }

    /**
     * An empty resource array turns its test off. For example, seed filters {"A"} with no name
     * filters keep only cloud databases whose cloudSeed is "A", while two empty arrays keep every
     * cloud database.
     */
    public static Map<String, Database> getDatabasesCloudWithFilter(Context context) {
        Map<String, Database> dbs = new HashMap<>();
        String[] cloudSeedFilters = context.getResources().getStringArray(R.array.config_db_cloud_seed_filters);
        String[] cloudFilters = context.getResources().getStringArray(R.array.config_db_cloud_filters);
        for (Map.Entry<String, Database> db : getDatabasesCloud(context).entrySet()) {
            if ((!(cloudSeedFilters.length > 0) || ArrayUtils.contains(cloudSeedFilters, db.getValue().cloudSeed)) &&
                    (!(cloudFilters.length > 0) || ArrayUtils.contains(cloudFilters, db.getValue().name))) {
                dbs.put(db.getKey(), db.getValue());
            }
        }
        return dbs;
    }

    /**
     * Returns all local databases plus the cloud ones that pass the resource filters. Keys are
     * names and a database is either local or not, so the two maps never share a key.
     */
    public static Map<String, Database> getDatabasesWithSeedFilter(Context context) {
        Map<String, Database> dbs = new HashMap<>();
        dbs.putAll(getDatabasesLocal(context));
        dbs.putAll(getDatabasesCloudWithFilter(context));
        return dbs;
    }

    /**
     * Reads the whole store again on each call, so the returned object is newly decoded and
     * changing it has no effect until it is passed to updateDatabases.
     */
    public static Database getDatabase(Context context, String name) {
        Map<String, Database> dbs = getDatabases(context);
        return dbs.get(name);
    }

    /**
     * Returns null when nothing is selected or when the selected name is no longer visible, for
     * example after it was flagged as removed.
     */
    public static Database getCurrentDatabase(Context context) {
        return getDatabase(context, currentDatabase);
    }

    public static Database getCurrentDatabaseNN(Context context) {
        return getCurrentDatabase(context);
    }

    public static boolean isCurrentDatabaseGratis(Context context) {
        Database db = getCurrentDatabase(context);
        return (db != null) && db.isGratis();
    }

    /**
     * Asks the freshly read Database for its Syncone on each call, and gives null when no database
     * is selected.
     */
    public static Syncone getCurrentSyncone(Context context) {
        Database db = getDatabase(context, currentDatabase);
        return db == null ? null : db.syncone(context);
    }

    public static Syncone getCurrentSynconeNN(Context context) {
        return getCurrentSyncone(context);
    }

    public static SynconeFileManager getCurrentFileManager(Context context) {
        Database db = getDatabase(context, currentDatabase);
        return db == null ? null : db.fileManager(context);
    }

    public static SynconeFileManager getCurrentFileManagerNN(Context context) {
        return getCurrentFileManager(context);
    }

    public static void setCurrentDatabase(Context context, Database db) {
        setCurrentDatabase(context, db == null ? null : db.name);
    }

    /**
     * Does nothing when the name is already current or names no visible database. Selecting stamps
     * lastUsedTime and saves it with update false, so the new time is written instead of the
     * stored one. That save also posts DatabasesUpdated before currentDatabase changes, and
     * CurrentDatabaseChanged follows afterwards.
     */
    public static void setCurrentDatabase(Context context, String name) {
        // Clearing when nothing is selected is a no-op, so no events fire.
        if (name == null && currentDatabase == null)
            return;
        if (name == null) {
            currentDatabase = null;
            updateCrashlyticsCustomKeys(context, null);
            SynconeAutoSync.reset();
            EventBus.getDefault().post(new CurrentDatabaseChanged());
        } else if (!name.equals(currentDatabase)) {
            Database db = getDatabase(context, name);
            if (db != null) {
                db.lastUsedTime = new Date().getTime();
                List<Database> dbs = new ArrayList<>();
                dbs.add(db);
                updateDatabases(context, dbs, false, false);
                currentDatabase = db.name;
                updateCrashlyticsCustomKeys(context, db);
                SynconeAutoSync.reset();
                EventBus.getDefault().post(new CurrentDatabaseChanged());
            }
        }
    }

    /**
     * Prefers the most recently used database in the filtered set, otherwise whichever entry the
     * HashMap yields first, which has no defined order. With no filtered databases nothing
     * changes.
     */
    public static void setCurrentDatabaseLastUsedOrAny(Context context) {
        Database db = getLastUsedDatabase(context);
        if (db != null) {
            setCurrentDatabase(context, db);
        } else {
            Map<String, Database> dbs = getDatabasesWithSeedFilter(context);
            if (!dbs.isEmpty()) {
                db = dbs.values().iterator().next();
                setCurrentDatabase(context, db);
            }
        }
    }

    /**
     * Empty strings are written when no database is given, so stale values do not stay on later
     * crash reports.
     */
    private static void updateCrashlyticsCustomKeys(Context context, Database db) {
        FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
        fc.setCustomKey("db", db != null ? db.name : "");
        fc.setCustomKey("db_label", db != null ? db.label : "");
        fc.setCustomKey("db_seed", db != null ? db.getSeed(context) : "");
    }

    public static void updateDatabases(Context context, List<Database> dbs, boolean update, boolean delete) {
        updateDatabases(context, dbs, update, delete, true);
    }

    public static void updateDatabases(Context context, List<Database> dbs, boolean update, boolean delete, boolean notify) {
        updateDatabases(context, dbs, update, delete, notify, false);
    }

    /**
     * Merges dbs into the stored map by name, rebuilding each entry field by field. With delete
     * true, stored cloud databases not matched in dbs are deleted from disk and storage. The
     * exception is switchToLocal with an admin entry not flagged as removed: that entry stays and
     * is migrated to local after the save. Local databases are never removed here.
     */
    public static void updateDatabases(Context context, List<Database> dbs, boolean update, boolean delete, boolean notify, boolean switchToLocal) {
        Map<String, Database> old_dbs = getDatabases(context);
        // Starts as every stored entry. Entries matched by name in dbs are taken out below,
        // leaving only the candidates for deletion.
        Collection<Database> deleted_old_dbs = new ArrayList<>(old_dbs.values());

        Collection<Database> switched_to_local_dbs = new ArrayList<>();

        for (Database db : dbs) {
            // A cloud database marked deleted is skipped, so it stays a deletion candidate and
            // goes only when delete is true.
            if (!db.local && db.deleted) {
                // cloud databases deleted remotely are not kept
            } else {
                String name = db.name;
                Database old_db = old_dbs.get(name);
                Database new_db = new Database();
                new_db.name = db.name;
                new_db.label = db.label;
                // Cloud databases lose admin rights when the config_force_as_guest resource is
                // true; local ones keep the incoming flag.
                new_db.admin = db.admin && ((db.local) || !(context.getResources().getBoolean(R.bool.config_force_as_guest)));
                new_db.cloudSeed = db.cloudSeed;
                new_db.cloudSize = db.cloudSize;
                new_db.cloudSizeCustom = db.cloudSizeCustom;
                new_db.pricePerUser = db.pricePerUser;
                new_db.cloudQuotaTables = db.cloudQuotaTables;
                new_db.cloudQuotaMbytes = db.cloudQuotaMbytes;
                new_db.cloudQuotaUsers = db.cloudQuotaUsers;
                new_db.cloudQuotaUsersDemo = db.cloudQuotaUsersDemo;
                new_db.cloudSubscription = db.cloudSubscription;
                new_db.cloudScadenzaTID = db.cloudScadenzaTID;
                new_db.owner = db.owner;
                new_db.local = db.local;
                // With update true, an already stored entry keeps its own key and last-used time.
                // New names, or update false, take the incoming values.
                new_db.encryptionKey = (!update || old_db == null) ? db.encryptionKey : old_db.encryptionKey;
                new_db.lastUsedTime = (!update || old_db == null) ? db.lastUsedTime : old_db.lastUsedTime;

                old_dbs.put(name, new_db);
                // Removal uses equals on the stored object read above. A name not stored before
                // gives null, which matches nothing because getDatabases drops null entries.
                deleted_old_dbs.remove(old_db);
            }
        }

        boolean cleared_current = false;
        if (delete) {
            for (Database db : deleted_old_dbs) {
                if (!db.local) {
                    // Admin cloud databases are kept rather than deleted when switching to local,
                    // and are queued for migration after the save.
                    if (switchToLocal && db.admin) {
                        if (!isDatabaseFlaggedAsRemoved(context, db.name)) {
                            switched_to_local_dbs.add(db);
                        }
                    } else {
                        String name = db.name;
                        // Records that the current database went away; the selection is cleared
                        // only after the new map is saved.
                        if (name.equals(currentDatabase))
                            cleared_current = true;
                        old_dbs.remove(name);
                        try {
                            // A failure deleting the files is ignored, and the entry is already
                            // gone from the map about to be saved.
                            db.delete(context);
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        }

        SharedPreferences sp = getSharedPreferences(context);
        // old_dbs came from getDatabases, so names flagged as removed and not sent again in dbs
        // are dropped from storage by this write.
        sp.edit().putString(SP_KEY_DBS, new Gson().toJson(old_dbs)).apply();

        // Cleared after saving, so listeners of CurrentDatabaseChanged read the new map.
        if (cleared_current)
            setCurrentDatabase(context, (Database) null);

        if (notify) {
            EventBus.getDefault().post(new DatabasesUpdated());
        }

        // Migration starts after saving and notifying, so the kept cloud entry is in storage when
        // it runs. A short toast tells the user when it is the current database.
        for (Database db : switched_to_local_dbs) {
            if (db.name.equals(currentDatabase))
                Toast.makeText(context, R.string.CLOUD_TO_LOCAL_CONVERTING, Toast.LENGTH_SHORT).show();
            new SynconeMigrateCloudToLocal(context, db).start();
        }
    }

    /**
     * Unlike updateDatabases, this removes one entry of either kind, local or cloud. It clears the
     * selection first if this database is selected, deletes its files ignoring IO failures,
     * rewrites the map and posts DatabasesUpdated. An unknown or hidden name does nothing.
     */
    public static void removeDatabase(Context context, String name) {
        Map<String, Database> dbs = getDatabases(context);
        Database db = dbs.get(name);
        if (db != null) {
            Database currentDatabase = getCurrentDatabase(context);
            if (currentDatabase != null && currentDatabase.name.equals(name)) {
                setCurrentDatabase(context, (Database) null);
            }
            try {
                db.delete(context);
            } catch (IOException ignore) {
            }
            dbs.remove(name);

            SharedPreferences sp = getSharedPreferences(context);
            sp.edit().putString(SP_KEY_DBS, new Gson().toJson(dbs)).apply();

            EventBus.getDefault().post(new DatabasesUpdated());
        }
    }

    /**
     * Flagged names stay in storage but disappear from every getDatabases result. A list that
     * decodes to null leaves the flags unchanged, and an already flagged name is not added twice.
     */
    public static void flagDatabaseAsRemoved(Context context, String name) {
        SharedPreferences sp = getSharedPreferences(context);
        List<String> dbs_removed_tmp = new Gson().fromJson(sp.getString(SP_KEY_DBS_REMOVED_FLAG, "[]"), new TypeToken<List<String>>() {
        }.getType());
        if (dbs_removed_tmp == null) {
            return;
        }
        if (!dbs_removed_tmp.contains(name)) {
            dbs_removed_tmp.add(name);
            sp.edit().putString(SP_KEY_DBS_REMOVED_FLAG, new Gson().toJson(dbs_removed_tmp)).apply();
        }
    }

    /**
     * Writes only when the name is present. The entry shows again only if it is still in the
     * stored map.
     */
    public static void flagDatabaseAsNotRemoved(Context context, String name) {
        SharedPreferences sp = getSharedPreferences(context);
        List<String> dbs_removed_tmp = new Gson().fromJson(sp.getString(SP_KEY_DBS_REMOVED_FLAG, "[]"), new TypeToken<List<String>>() {
        }.getType());
        if (dbs_removed_tmp == null) {
            return;
        }
        if (dbs_removed_tmp.contains(name)) {
            dbs_removed_tmp.remove(name);
            sp.edit().putString(SP_KEY_DBS_REMOVED_FLAG, new Gson().toJson(dbs_removed_tmp)).apply();
        }
    }

    public static boolean isDatabaseFlaggedAsRemoved(Context context, String name) {
        SharedPreferences sp = getSharedPreferences(context);
        List<String> dbs_removed_tmp = new Gson().fromJson(sp.getString(SP_KEY_DBS_REMOVED_FLAG, "[]"), new TypeToken<List<String>>() {
        }.getType());
        return dbs_removed_tmp != null && dbs_removed_tmp.contains(name);
    }

    /**
     * Removing the key makes later reads fall back to the empty list, so every stored entry
     * becomes visible again.
     */
    public static void clearFlaggedAsRemovedDatabases(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().remove(SP_KEY_DBS_REMOVED_FLAG).apply();
    }

    /**
     * Scans only the seed-filtered set and ignores entries whose lastUsedTime is zero or less; on
     * equal times, the first one met stays. Example: times 0, 500 and 300 give the 500 entry, and
     * all zero give null.
     */
    public static Database getLastUsedDatabase(Context context) {
        Database last = null;
        for (Database db : getDatabasesWithSeedFilter(context).values()) {
            if (db.lastUsedTime > 0)
                if (last == null || db.lastUsedTime > last.lastUsedTime)
                    last = db;
        }
        return last;
    }

    /**
     * Event posted on the default EventBus after the database list changes. notifyExpiredDatabases
     * is false unless the sender asks for it.
     */
    public static class DatabasesUpdated {
        public boolean notifyExpiredDatabases;

        public DatabasesUpdated() {
            this.notifyExpiredDatabases = false;
        }

        public DatabasesUpdated(boolean notifyExpiredDatabases) {
            this.notifyExpiredDatabases = notifyExpiredDatabases;
        }
    }

    /**
     * Event posted after the selection changes or is cleared. It carries no data, so listeners
     * read the new selection through getCurrentDatabase.
     */
    public static class CurrentDatabaseChanged {
    }

}
