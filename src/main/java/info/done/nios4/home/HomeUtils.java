/*
 * Static helpers for the home screen: they select and sync a database, list the forms the user may
 * see on this device, find a form or table from a free-text key, work out the database's
 * background and text colours, and open purchase web pages or a cloud quota dialog. findModulo and
 * findTabella read so_forms and so_tables through DatabaseManager.getCurrentSyncone, so they see
 * whichever database selectAndSyncDatabase (or other code) last made current. Colours are layered:
 * resource defaults first, then the Syncone settings, then the per-database info record, and each
 * layer overrides only with a non-zero value. Each web-page launcher fills a parameter map, turns
 * it into a redirect URL and opens it with an ACTION_VIEW intent.
 */
package info.done.nios4.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lorenzostanco.utils.ProgressOverlay;
import com.lorenzostanco.utils.Request;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.utils.locale.LocaleUtils;
import info.done.nios4.utils.network.NetworkUtils;
import info.done.nios4.utils.ui.ColorUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import timber.log.Timber;

public final class HomeUtils
{
    /**
     * Makes db the current database, then calls sync() when the device is connected, or when db
     * has no local Syncone store yet whatever the connectivity; returns true exactly when sync()
     * was called.
     */
    public static boolean selectAndSyncDatabase(Context context, Database db)
    {
        // Done before the connectivity check, so db becomes current even when no sync follows.
        DatabaseManager.setCurrentDatabase(context, db);

        boolean synced = false;
        if (NetworkUtils.isConnected(context) || !db.syncone(context).exists())
        {
            db.syncone(context).sync();
            synced = true;
        }

        return synced;
    }

    /**
     * Lists so_forms rows that are not eliminated (eli = 0), whose displayable bitmask shares a
     * bit with the user's categories, and whose clienttype suits this device. Forms of types 2, 3,
     * 4, 5, 6 and 8 also need their linked table to exist and be allowed for the user. A null
     * syncone yields an empty list.
     */
    public static List<ContentValues> getModuliVisualizzabili(Syncone syncone)
    {
        List<ContentValues> forms = new ArrayList<>();
        if (syncone != null)
        {
            // openDatabase reports whether this call opened the connection; only then is it closed
            // at the end, so a caller that already had it open keeps it open.
            boolean dbOpenedHere = syncone.openDatabase();

            Long categories = syncone.getUserInfo().getAsLong("categories");

            // Example: categories = 6 produces "displayable & 6 != 0"; in SQLite & binds tighter
            // than !=, so a form with displayable 2 passes and one with displayable 1 is filtered
            // out.
            List<ContentValues> formsFromDB = syncone.modelForTable(
                "so_forms",
                null,
                "ind",
                true,
                String.format(Locale.US, "eli = 0 AND (displayable & %d != 0) AND (" + getModuloClientTypePredicate(syncone.getContext()) + ")", categories),
                null
            );

            for (ContentValues form : formsFromDB)
            {
                int formType = form.getAsInteger("formtype");
                // Questi tipi di modulo sono visibili solo se la tabella collegata è consentita all'utente
                if (formType == 2 || formType == 3 || formType == 4
                    || formType == 5 || formType == 6 || formType == 8)
                {
                    ContentValues table = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{form.getAsString("tablename")}));
                    // A missing so_tables row (null from getFirst) or a table whose displayable
                    // mask the user is not allowed drops the form.
                    if (table == null || !syncone.isUserAllowed(table.getAsLong("displayable")))
                    {
                        continue;
                    }
                }

                forms.add(form);
            }

            if (dbOpenedHere)
            {
                syncone.closeDatabase();
            }
        }

        return forms;
    }

    /**
     * Builds an SQL fragment that accepts a form whose clienttype has bit 4 set, or the device
     * bit: 16 when R.bool.is_tablet is true, otherwise 8. On a phone it returns "((clienttype & 4
     * != 0) OR (clienttype & 8 != 0))", so clienttype 12 matches and 16 does not.
     */
    public static String getModuloClientTypePredicate(Context context)
    {
        final int MODULE_CLIENT_TABLET = 16;
        final int MODULE_CLIENT_MOBILE = 8;
        int clientTypeMask = MODULE_CLIENT_MOBILE;
        if (context.getResources().getBoolean(R.bool.is_tablet))
        {
            clientTypeMask = MODULE_CLIENT_TABLET;
        }
        return "((clienttype & 4 != 0) OR (clienttype & " + clientTypeMask + " != 0))";
    }

    /**
     * Looks among the visible forms for a trimmed, case-insensitive match, trying formlabel on all
     * forms first, then tablename, then gguid. A label match on one form therefore beats a table
     * name match on another. A blank or null needle, or no match, returns null.
     */
    public static ContentValues findModulo(Context context, String needle)
    {
        needle = StringUtils.defaultIfBlank(needle, "").trim();
        if (StringUtils.isNotBlank(needle))
        {
            List<ContentValues> modules = HomeUtils.getModuliVisualizzabili(DatabaseManager.getCurrentSyncone(context));

            //Match on formlabel
            for (ContentValues form : modules)
            {
                String formlabel = StringUtils.defaultIfBlank(form.getAsString("formlabel"), "").trim();
                if (StringUtils.equalsIgnoreCase(formlabel, needle))
                {
                    return form;
                }
            }

            // Match on tablename
            for (ContentValues form : modules)
            {
                String tablename = StringUtils.defaultIfBlank(form.getAsString("tablename"), "").trim();
                if (StringUtils.equalsIgnoreCase(tablename, needle))
                {
                    return form;
                }
            }

            // Match on formid
            for (ContentValues form : modules)
            {
                // Unlike the label and table name, gguid is compared without trimming.
                String formid = form.getAsString("gguid");
                if (StringUtils.equalsIgnoreCase(formid, needle))
                {
                    return form;
                }
            }
        }

        return null;
    }

    /**
     * The query already keeps only rows whose tablename or tablelabel equals the needle ignoring
     * case. The two loops then prefer a tablename match over a label match when both kinds of row
     * come back. Returns null for a blank needle, no current Syncone, or no row.
     */
    public static ContentValues findTabella(Context context, String needle)
    {
        needle = StringUtils.defaultIfBlank(needle, "").trim();
        if (StringUtils.isNotBlank(needle))
        {
            Syncone syncone = DatabaseManager.getCurrentSyncone(context);
            if (syncone != null)
            {
                List<ContentValues> arrTables = syncone.modelForTable(
                    "so_tables",
                    null,
                    null,
                    "tablename = ? COLLATE NOCASE OR tablelabel = ? COLLATE NOCASE",
                    new String[]{needle, needle}
                );

                //Match on tablename
                for (ContentValues table : arrTables)
                {
                    String tablename = StringUtils.defaultIfBlank(table.getAsString("tablename"), "").trim();
                    if (StringUtils.equalsIgnoreCase(tablename, needle))
                    {
                        return table;
                    }
                }

                // Match on tablelabel
                for (ContentValues table : arrTables)
                {
                    String tablelabel = StringUtils.defaultIfBlank(table.getAsString("tablelabel"), "").trim();
                    if (StringUtils.equalsIgnoreCase(tablelabel, needle))
                    {
                        return table;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns {background, text}. Outside the easy version a non-zero CSDB setting replaces the
     * background. After that, non-null, non-zero db_color and db_color_text from the info record
     * replace their slots, so the info record wins over CSDB. A stored 0 is treated as unset.
     */
    public static int[] getDatabaseColors(Context context, Syncone syncone)
    {
        int[] colors = getDatabaseDefaultColors(context);

        if (syncone != null)
        {
            if (!context.getResources().getBoolean(R.bool.config_easy_version))
            {
                // optInt returns 0 when CSDB is missing or not numeric, which leaves the default
                // in place.
                int colorFromDB = syncone.getSynconeSettings().optInt("CSDB");
                if (colorFromDB != 0)
                {
                    colors[0] = colorFromDB;
                }
            }

            ContentValues info = SettaggiActivity.infoGet(syncone);
            if (info != null)
            {
                Integer db_color = info.getAsInteger("db_color");
                Integer db_color_text = info.getAsInteger("db_color_text");

                if (db_color != null && db_color != 0)
                {
                    colors[0] = db_color;
                }
                if (db_color_text != null && db_color_text != 0)
                {
                    colors[1] = db_color_text;
                }
            }
        }

        return colors;
    }

    /**
     * The easy version uses the accent colour with its lightness changed to 0.8; otherwise it uses
     * sidebar_dark_background. The text colour is always white. A new array is built on each call,
     * so getDatabaseColors can overwrite its slots safely.
     */
    public static int[] getDatabaseDefaultColors(Context context)
    {
        int[] colors;
        if (context.getResources().getBoolean(R.bool.config_easy_version))
        {
            colors = new int[]{
                ColorUtils.getColorChangingLightness(ContextCompat.getColor(context, R.color.accent), 0.8f),
                Color.WHITE
            };
        }
        else
        {
            colors = new int[]{
                ContextCompat.getColor(context, R.color.sidebar_dark_background),
                Color.WHITE
            };
        }
        return colors;
    }

    /**
     * True for any non-local database, and for a local one only where Play Billing is available in
     * the country; false for null.
     */
    public static boolean isSyncAndRemindersIconsVisible(Database database)
    {
        return database != null && (!database.local || PurchaseUtils.isPlayBillingAvailableInCountry());
    }

    /**
     * Opens the plan upgrade page. Both sizes get the "cloud_" prefix: cloudSize "5" and upgradeTo
     * "10" send upgrade_from=cloud_5 and upgrade_to=cloud_10, and a blank cloudSize sends just
     * "cloud_". With no logged-in user the token is empty.
     */
    public static void launchCloudUpgradeWebPage(final Context context, final Database db, final String upgradeTo)
    {
        final User user = UserLoginManager.getUser(context);

        Intent intent = new Intent(
            Intent.ACTION_VIEW,
            PurchaseUtils.buildProductRedirectUrl(context, new HashMap<String, String>()
            {{
                // The parameters are set in an instance initializer of an anonymous HashMap
                // subclass, so the map is already filled when buildProductRedirectUrl receives it.
                put("seed", db.getSeed(context));
                put("cloud", "1");
                put("upgrade_from", "cloud_" + StringUtils.defaultIfBlank(db.cloudSize, ""));
                put("upgrade_to", "cloud_" + upgradeTo);
                put("db", StringUtils.defaultIfBlank(db.name, ""));
                put("dblabel", StringUtils.defaultIfBlank(db.label, ""));
                put("token", user != null ? user.token : "");
                put("currency", LocaleUtils.getFirstLocaleCurrencyCode());
                put("clear", "1");
            }})
        );
        context.startActivity(intent);
    }

    /**
     * Extra-users purchase: upgrade_from and upgrade_to are both "cloud_users", and users carries
     * the requested count as a decimal string.
     */
    public static void launchCloudUpgradeUsersWebPage(final Context context, final Database db, final int users)
    {
        final User user = UserLoginManager.getUser(context);

        Intent intent = new Intent(
            Intent.ACTION_VIEW,
            PurchaseUtils.buildProductRedirectUrl(context, new HashMap<String, String>()
            {{
                put("seed", db.getSeed(context));
                put("cloud", "1");
                put("users", String.valueOf(users));
                put("upgrade_from", "cloud_users");
                put("upgrade_to", "cloud_users");
                put("db", StringUtils.defaultIfBlank(db.name, ""));
                put("dblabel", StringUtils.defaultIfBlank(db.label, ""));
                put("token", user != null ? user.token : "");
                put("currency", LocaleUtils.getFirstLocaleCurrencyCode());
                put("clear", "1");
            }})
        );
        context.startActivity(intent);
    }

    /**
     * Renewal sends renew=1 and no size fields.
     */
    public static void launchCloudRenewWebPage(final Activity activity, final Database db)
    {
        final User user = UserLoginManager.getUser(activity);

        Intent intent = new Intent(
            Intent.ACTION_VIEW,
            PurchaseUtils.buildProductRedirectUrl(activity, new HashMap<String, String>()
            {{
                put("seed", db.getSeed(activity));
                put("cloud", "1");
                put("renew", "1");
                put("db", StringUtils.defaultIfBlank(db.name, ""));
                put("dblabel", StringUtils.defaultIfBlank(db.label, ""));
                put("token", user != null ? user.token : "");
                put("currency", LocaleUtils.getFirstLocaleCurrencyCode());
                put("clear", "1");
            }})
        );
        activity.startActivity(intent);
    }

    /**
     * For a database not created yet, the seed and label come in as arguments and new_cloud
     * carries "cloud_" plus the size. This page also sends locale and omits clear.
     */
    public static void launchCloudNewWebPage(final Activity activity, final String dbSeedName, final String newCloudSize, final String newDbLabel)
    {
        final User user = UserLoginManager.getUser(activity);

        Intent intent = new Intent(
            Intent.ACTION_VIEW,
            PurchaseUtils.buildProductRedirectUrl(activity, new HashMap<String, String>()
            {{
                put("seed", dbSeedName);
                put("cloud", "1");
                put("new_cloud", "cloud_" + newCloudSize);
                put("dblabel", StringUtils.defaultIfBlank(newDbLabel, ""));
                put("token", user != null ? user.token : "");
                put("currency", LocaleUtils.getFirstLocaleCurrencyCode());
                put("locale", LocaleUtils.getFirstLocaleAsString());
            }})
        );
        activity.startActivity(intent);
    }

    /**
     * Requests JSON from the database's "quota" endpoint and shows a progress overlay from
     * onRequest until onComplete. When result is "OK", the response goes to
     * CloudQuotaDialogFragment. Any other result becomes a SynconeEvents.Error from the "error"
     * code (500 when absent) and is routed to onError, which logs it and shows an alert.
     */
    public static void launchCloudQuotaInfo(final AppCompatActivity activity, final Database db)
    {
        new Request.JSON().addEventListener(new Request.EventListener<JSONObject>() {
            // Kept between callbacks so that onComplete can dismiss the overlay shown in
            // onRequest; setting it back to null makes a second onComplete do nothing.
            public ProgressDialog progress = null;

            @Override
            public void onRequest(String requestBody)
            {
                progress = ProgressOverlay.show(activity);
            }

            @Override
            public void onComplete(String result)
            {
                if (progress != null)
                {
                    progress.dismiss();
                    progress = null;
                }
            }

            @Override
            public void onSuccess(String request, JSONObject result)
            {
                if (result.optString("result").equals("OK"))
                {
                    try
                    {
                        CloudQuotaDialogFragment.newInstance(db, result).show(activity.getSupportFragmentManager(), null);
                    }
                    catch (IllegalStateException e)
                    {
                        // non fa nulla se lo stato dell'activity non consente l'apertura di un dialog
                    }
                }
                else
                {
                    SynconeEvents.Error error = new SynconeEvents.Error(result.optInt("error", 500), Syncone.SyncMode.DEFAULT, null);
                    // Server-side failures take the same log-and-alert path as errors that Request
                    // reports itself.
                    onError(request, String.valueOf(error.getErrorCode()), error.getErrorMessage(activity));
                }
            }

            @Override
            public void onError(String request, String code, String message)
            {
                Timber.e(code + ": " + message);

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle(R.string.GENERIC_ERROR);
                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.OK, null);
                dialog.show();
            }
        }).send(db.syncone(activity).prepareURL("quota").build().toString());
    }
}
