/*
 * getInfoJSON gathers app, OS, device, locale, database, user and last-sync facts into an ordered
 * array of label/value objects with Italian labels. register sends that array, with the user's
 * email and the cloud database name, to the "support_request" call with register=1. If the
 * response carries a url, register opens it with ACTION_VIEW.
 */
package info.done.nios4.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorenzostanco.utils.Request;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class SupportRequest {
    public static void register(Context context) {
        try {
            final Database currentDatabase = DatabaseManager.getCurrentDatabase(context);
            final User currentUser = UserLoginManager.getUser(context);

            new MasterWS(context, true, true, false).addEventListener(new Request.EventListener<JSONObject>() {
                @Override
                public void onSuccess(String url, JSONObject result) {
                    // Nothing happens unless the response has a non-blank "url".
                    if (StringUtils.isNotBlank(result.optString("url"))) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.optString("url"))));
                    }
                }
            }).request("support_request", new HashMap<String, String>() {{
                put("register", "1");
            }}, new JSONObject() {{
                // The body uses double-brace initializers, whose put calls can throw the
                // JSONException caught below. org.json drops a key when put is given null, so
                // email is omitted when nobody is logged in, and db is omitted for a local
                // database or when there is none.
                put("email", currentUser != null ? currentUser.email : null);
                put("db", (currentDatabase != null && !currentDatabase.local) ? currentDatabase.name : null);
                put("info", getInfoJSON(context));
            }});
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    @NonNull
    public static JSONArray getInfoJSON(Context context) throws JSONException {
        return getInfoJSON(context, null);
    }

    @NonNull
	public static JSONArray getInfoJSON(Context context, @Nullable JSONArray additionalInfoJSON) throws JSONException {
        // The caller's array is copied by serializing and reparsing it, so its entries come first
        // and the caller's own array is left unchanged.
        JSONArray jsonArray = additionalInfoJSON == null ? new JSONArray() : new JSONArray(additionalInfoJSON.toString());

        Database currentDatabase = DatabaseManager.getCurrentDatabase(context);
        User currentUser = UserLoginManager.getUser(context);

        // The last sync is looked up only for a cloud database, so local databases never get that
        // line.
        Date lastSync = (currentDatabase != null && !currentDatabase.local) ? currentDatabase.getLastSync(context) : null;

        jsonArray.put(getInfoJSONObject("App", context.getString(R.string.app_name) + " (sistema \"" + context.getString(R.string.config_system) + "\")"));
        jsonArray.put(getInfoJSONObject("Versione app", App.getAppVersionString(context)));
        jsonArray.put(getInfoJSONObject("Sistema operativo", "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"));
        jsonArray.put(getInfoJSONObject("Dispositivo", App.getDeviceName()));
        jsonArray.put(getInfoJSONObject("Locale", Locale.getDefault().toString()));
        jsonArray.put(getInfoJSONObject("DB", currentDatabase == null ? "(nessuno)" : (currentDatabase.label + " (" + (currentDatabase.local ? "locale" : ("cloud \"" + currentDatabase.name + "\"") ) + ")")));

        // The seed and owner lines appear only when a database is current, so the array has 7
        // entries with no database, 9 with a local one and 10 with a cloud one.
        if (currentDatabase != null) {
            jsonArray.put(getInfoJSONObject("DB seed", currentDatabase.getSeed(context)));
        }

        jsonArray.put(getInfoJSONObject("Account utente", currentUser == null ? "(non loggato)" : currentUser.email));

        if (currentDatabase != null) {
            jsonArray.put(getInfoJSONObject("Account proprietario", currentDatabase.owner != null ? currentDatabase.owner.email : "(nessuno)"));
        }

        if (currentDatabase != null && !currentDatabase.local) {
            // The date part uses the Italian short format and the time uses 24-hour HH:mm in the
            // default locale.
            jsonArray.put(getInfoJSONObject("Ultima sincronizzazione", lastSync == null ? "(mai)" : DateFormat.getDateInstance(DateFormat.SHORT, Locale.ITALY).format(lastSync) + " " + (new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastSync))));
        }

        return jsonArray;
    }

    /**
     * A null value becomes an empty string so every entry has both keys; SupportMailTo then skips
     * such blank entries.
     */
    public static JSONObject getInfoJSONObject(String label, String value) {
        JSONObject object = new JSONObject();

        try {
            object.put("label", label);
            object.put("value", value != null ? value : "");
        } catch (JSONException e) {
            // Ignore
        }

        return object;
    }
}
