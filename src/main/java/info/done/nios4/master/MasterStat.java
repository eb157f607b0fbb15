/*
 * Sends usage events to the master service's stat action, tagged with an install id, the logged-in
 * user, the current database, and device and language details. The install id is created once and
 * kept in private preferences.
 */
package info.done.nios4.master;

import android.content.Context;
import android.content.SharedPreferences;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.syncone.SynconeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MasterStat {

    public static final String EVENT_OPEN = "open";
    public static final String EVENT_DB_CREATED = "db_created";

    private static final String SP_KEY_IDA = "ida";

    /**
     * Fires the request with no progress overlay, error alert or logout handling, so a failed send
     * only reaches the log. Local databases send an empty db name but still report their seed.
     */
    public static void send(Context context, String event) {
        Database db = DatabaseManager.getCurrentDatabase(context);
        User user = UserLoginManager.getUser(context);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("system", context.getString(R.string.config_system));
        parameters.put("ida", MasterStat.getIDA(context));
        parameters.put("user_email", user != null ? user.email : "");
        parameters.put("event", event);
        parameters.put("seed", db != null ? db.getSeed(context) : "");
        parameters.put("lang", context.getString(R.string.LANG));
        parameters.put("locale", Locale.getDefault().toString());
        parameters.put("dos", "Android");
        parameters.put("dmodel", App.getDeviceName());
        parameters.put("db", db == null || db.local ? "" : db.name);

        new MasterWS(context, false, false, false).request("stat", parameters);
    }

    /**
     * Generated on first use from a random GUID with its hyphens stripped and cut to ten
     * characters. It is then saved, so the same value returns until the app data is cleared.
     */
    public static String getIDA(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        String val = sp.getString(SP_KEY_IDA, null);
        if (val == null) {
            val = SynconeUtils.randomGguid().replace("-", "").substring(0, 10);
            sp.edit().putString(SP_KEY_IDA, val).apply();
        }
        return val;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("MASTER_STAT", Context.MODE_PRIVATE);
    }

}
