/*
 * Describes one database, local or cloud. Account fields are filled by Gson from the JSON keys in
 * @SerializedName, and local state includes the local flag and the encryption key. Helpers build a
 * new Syncone or SynconeFileManager on every call and derive from them the seed, the last-sync
 * text, cloudScadenza date checks, the free status and the users left. delete either removes the
 * SQLite file and the file folder entirely, or empties the data while keeping files queued for
 * upload.
 */
package info.done.nios4.master;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import info.done.nios4.R;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Instances order by name.
 */
public class Database implements Serializable, Comparable<Database> {
    public String name;
    public String label;
    @SerializedName("owner") public Owner owner;
    public boolean admin = false;
    @SerializedName("deleted") public boolean deleted;
    @SerializedName("subscription") public boolean cloudSubscription;
    @SerializedName("quota_users") public int cloudQuotaUsers;
    @SerializedName("quota_users_demo") public int cloudQuotaUsersDemo;
    @SerializedName("quota_mbytes") public int cloudQuotaMbytes;
    @SerializedName("quota_tables") public ArrayList<QuotaTables> cloudQuotaTables = new ArrayList<>();
    @SerializedName("size") public String cloudSize;
    @SerializedName("size_custom") public boolean cloudSizeCustom;
    @SerializedName("price_per_user") public boolean pricePerUser;
    @SerializedName("scadenza_tid") public long cloudScadenzaTID;
    @SerializedName("seed") public String cloudSeed;
    public boolean local = false;
    public long lastUsedTime = 0;

    /**
     * A null, empty or whitespace-only value counts as absent for hasEncryptionKey.
     */
    protected String encryptionKey = null;

    public static class Owner {
        public int id;
        public String email;
    }

    /**
     * Per-lgroup limit and usage counters, each defaulting to 0.
     */
    public static class QuotaTables {
        public String lgroup;
        public int limit = 0;
        public int usage = 0;
    }

    /**
     * A new instance is built on every call; nothing is cached here.
     */
    public Syncone syncone(Context c) {
        return new Syncone(c, this);
    }

    public SynconeFileManager fileManager(Context c) {
        return new SynconeFileManager(c, this);
    }

    public String getSeed(Context context) {
        return getSeed(syncone(context));
    }

    public String getSeed(Syncone syncone) {
        // Cloud databases prefer the server-supplied seed. Local databases, or a blank cloudSeed,
        // fall back to the SEED setting, giving "" when it is absent.
        if( !local && !StringUtils.isBlank(cloudSeed) ) {
            return cloudSeed;
        } else {
            return syncone.getSynconeSettings().optString("SEED", "");
        }
    }

    public Date getLastSync(Context context) {
        return syncone(context).getStatusDateInternal();
    }

    public String getLastSyncText(Context context, int style) {
        Date lastSyncDate = getLastSync(context);
        if(lastSyncDate == null)
            return context.getString(R.string.NEVER_SYNC);
        // Formats the date in the given DateFormat style, then appends 24-hour HH:mm in the
        // default locale after ", ". The result fills LAST_UPDATE_s.
        String lastSyncString = DateFormat.getDateInstance(style).format(lastSyncDate);
        lastSyncString += ", " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastSyncDate);
        return String.format(context.getString(R.string.LAST_UPDATE_s), lastSyncString);
    }

    public boolean hasEncryptionKey() {
        return StringUtils.isNotBlank(encryptionKey);
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public boolean hasCloudSubscription() {
        return !local && cloudSubscription;
    }

    public boolean isCloudScaduto() {
        Date scadenza = getCloudScadenza();
        // False when there is no date; otherwise compares it with the current time.
        return scadenza != null && scadenza.before(new Date());
    }

    public Date getCloudScadenza() {
        // Local databases and a TID of 0 both mean no date. Other values are converted by
        // SynconeUtils.getDateFromTid.
        if( !local && cloudScadenzaTID != 0 ) {
            return SynconeUtils.getDateFromTid(cloudScadenzaTID);
        } else {
            return null;
        }
    }

    public String getCloudScadenzaText(Context context, int style) {
        Date scadenza = this.getCloudScadenza();
        if( scadenza == null ) {
            // "N/A" stands in the DB_SCADENZA text when there is no date.
            return context.getString(R.string.DB_SCADENZA, "N/A");
        } else {
            return context.getString(R.string.DB_SCADENZA, DateFormat.getDateInstance(style).format(scadenza));
        }
    }

    public boolean isGratis() {
        // Local databases are always free. A cloud one needs cloudSize exactly "0", no custom size
        // and no per-user pricing. cloudSize must be non-null for a cloud database, or equals
        // throws NullPointerException.
        return local || (cloudSize.equals("0") && !cloudSizeCustom && !pricePerUser);
    }

    public Integer getUsersLeft(Context context) {
        // null when local or not priced per user. Otherwise the result is quota minus the current
        // user count, e.g. 5 - 3 = 2, and it goes negative when the count exceeds the quota.
        return local || !pricePerUser ? null : (cloudQuotaUsers - syncone(context).getUsersCount());
    }

    public void delete(Context c) throws IOException {
        // By default this removes the database file and the whole folder.
        delete(c, false);
    }

    public void delete(Context c, boolean onlyData) throws IOException {
        if( onlyData ) {
            Syncone syncone = syncone(c);
            syncone.openDatabase();

            // Drop all tables except the file queue and Android metadata
            SQLiteDatabase db = syncone.getSQLiteDatabase();
            // Table names are collected, and the cursor is closed, before any DROP, so the schema
            // is not altered while sqlite_master is still being read.
            Cursor tablesCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            List<String> tables = new ArrayList<>();
            while( tablesCursor.moveToNext() ) {
                String tableName = tablesCursor.getString(0);
                // The case-insensitive match keeps so_fm_queue, which the upload-queue read below
                // depends on, and android_metadata.
                if( !StringUtils.equalsAnyIgnoreCase(tableName, "so_fm_queue", "android_metadata") ) {
                    tables.add(tableName);
                }
            }
            tablesCursor.close();
            for(String tableName : tables) {
                // Backticks quote each name, so table names with spaces or reserved words still
                // drop.
                db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
            }

            // Re-create Syncone tables
            syncone.createDatabase();

            // Delete files that are not in the upload queue
            Set<String> uploadQueueFileNames = new HashSet<>();
            for( ContentValues at : SynconeFileManager.getUploadQueue(syncone)  ) {
                // Names are lowercased on both sides, so a queued "ABC" keeps a file named "abc".
                uploadQueueFileNames.add(at.getAsString("gguidfile").toLowerCase());
            }

            File filesFolder = fileManager(c).getDatabaseFolder();
            File[] files = filesFolder.listFiles();
            // listFiles returns null when the folder is missing or unreadable; then nothing is
            // deleted.
            if( files != null ) {
                for( File file : files ) {
                    if( !uploadQueueFileNames.contains(file.getName().toLowerCase()) ) {
                        FileUtils.deleteQuietly(file);
                    }
                }
            }
            syncone.closeDatabase();
        } else {
            // deleteDatabase removes the file named name + ".sqlite", and deleteQuietly removes
            // the folder, ignoring failures.
            c.deleteDatabase(name + ".sqlite");
            FileUtils.deleteQuietly(fileManager(c).getDatabaseFolder());
        }
    }

    @Override
    public int compareTo(Database other) {
        // Case-sensitive String order. Both names must be non-null.
        return this.name.compareTo(other.name);
    }

}
