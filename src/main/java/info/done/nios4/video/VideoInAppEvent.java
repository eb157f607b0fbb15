/*
 * Stores, per database, table and event, whether the video screen should open automatically. The
 * flags live in a private SharedPreferences file.
 */
package info.done.nios4.video;

import android.content.Context;
import android.content.SharedPreferences;

import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;

import org.apache.commons.lang3.StringUtils;

public final class VideoInAppEvent {

    public static boolean shouldAutoLaunch(Context context, String tablename, int event) {
        Database database = DatabaseManager.getCurrentDatabase(context);
        // With no current database or with EVENT_NOTHING, this returns false, so nothing
        // auto-launches.
        if (database != null && event != VideoInApp.EVENT_NOTHING) {
            String key = getSharedPreferencesKey(context, database, tablename, event);
            // A combination that has never been set defaults to true.
            return getSharedPreferences(context).getBoolean(key, true);
        }
        return false;
    }

    public static void setAutoLaunch(Context context, String tablename, int event, boolean autoLaunch) {
        Database database = DatabaseManager.getCurrentDatabase(context);
        // Does nothing in the same cases where shouldAutoLaunch returns false.
        if (database != null && event != VideoInApp.EVENT_NOTHING) {
            String key = getSharedPreferencesKey(context, database, tablename, event);
            getSharedPreferences(context).edit().putBoolean(key, autoLaunch).apply();
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("VIDEO_IN_APP_EVENT", Context.MODE_PRIVATE);
    }

    private static String getSharedPreferencesKey(Context context, Database database, String tablename, int event) {
        // A database "shop", table "orders" and event 12 give "shop:orders:12"; a blank table
        // gives "shop::128" for the dashboard.
        return database.name + ":" + StringUtils.defaultIfBlank(tablename, "") + ":" + event;
    }

}
