/*
 * Holds a database's welcome configuration as a JSONObject. get builds it from one of two sources.
 * In the easy version it comes from the info record and is reduced to an easy flag and easy_tse.
 * Otherwise it is a parsed copy of the Syncone settings, returned only when TWE or DWE is
 * non-blank. isHidden, isShown and isForced read the WELCOME and LWELCOME params, and setHidden
 * writes WELCOME back to so_settings.
 */
package info.done.nios4.home;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.R;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTranslations;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWelcome extends JSONObject
{
    /**
     * Returns null when syncone is null, when no welcome is configured, or when any JSON step
     * fails, because JSONException is swallowed.
     */
    public static HomeWelcome get(Syncone syncone)
    {
        if (syncone != null)
        {
            try
            {
                //noinspection ConstantConditions
                if (syncone.getContext().getResources().getBoolean(R.bool.config_easy_version))
                {
                    ContentValues settaggi = SettaggiActivity.infoGet(syncone);
                    // Presence is checked on welcome_twe, but only welcome_tse is kept, as the
                    // label source that getModuloEtichetta reads.
                    if (settaggi != null && settaggi.containsKey("welcome_twe") && StringUtils.isNotBlank(settaggi.getAsString("welcome_twe")))
                    {
                        JSONObject welcome = new JSONObject().put("easy", true);
                        welcome.put("easy_tse", settaggi.getAsString("welcome_tse"));
                        return new HomeWelcome(welcome.toString());
                    }
                }
                else
                {
                    JSONObject welcome = syncone.getSynconeSettings();
                    HomeWelcome homeWelcome = new HomeWelcome(welcome.toString());

                    String tabella = SynconeJSONUtils.optString(homeWelcome, "TWE");
                    String desktop = SynconeJSONUtils.optString(homeWelcome, "DWE");

                    if (StringUtils.isNotBlank(tabella) || StringUtils.isNotBlank(desktop))
                    {
                        // BOXW può essere una stringa JSON da convertire in array
                        Object boxw = homeWelcome.opt("BOXW");
                        if (boxw instanceof String)
                        {
                            // After this, callers can read BOXW as a JSONArray; if the string is
                            // not valid JSON, get returns null.
                            homeWelcome.put("BOXW", new JSONArray(boxw.toString()));
                        }

                        return homeWelcome;
                    }
                }
            }
            catch (JSONException ignore)
            {
            }
        }
        return null;
    }

    private HomeWelcome(String json) throws JSONException
    {
        super(json);
    }

    public boolean isEasy()
    {
        return optBoolean("easy", false);
    }

    public boolean isShown()
    {
        return !isHidden();
    }

    /**
     * A missing or JSON-null WELCOME counts as shown.
     */
    public boolean isHidden()
    {
        // Nella versione Easy la Welcome è sempre visibile
        // Param WELCOME se a 0 la welcome non deve comparire
        return !isEasy() && has("WELCOME") && !isNull("WELCOME") && !SynconeJSONUtils.optTruthy(this, "WELCOME");
    }

    public boolean isForced()
    {
        // Param LWELCOME se attivo la welcome deve essere sempre visibile
        return isEasy() || SynconeJSONUtils.optTruthy(this, "LWELCOME");
    }

    /**
     * Sets WELCOME to 0 for hidden or 1 for shown, then saves the whole settings JSON into the
     * param column of the so_settings record. Nothing changes when LWELCOME is truthy, so a forced
     * welcome cannot be hidden, and nothing is saved when the settings record is absent.
     */
    public static void setHidden(Syncone syncone, boolean hidden)
    {
        if (syncone != null)
        {
            try
            {
                // Aggiorno il param WELCOME nei settaggi
                JSONObject settings = syncone.getSynconeSettings();
                if (!SynconeJSONUtils.optTruthy(settings, "LWELCOME"))
                {
                    settings.put("WELCOME", hidden ? 0 : 1);
                    ContentValues settingsMinerva = syncone.getSynconeSettingsRecord();
                    if (settingsMinerva != null) {
                        settingsMinerva.put("param", settings.toString());
                        syncone.updateRecords("so_settings", Collections.singletonList(settingsMinerva));
                    }
                }
            }
            catch (JSONException ignore)
            {
            }
        }
    }

    public String getModuloEtichetta(Context context)
    {
        return getModuloEtichetta(context, this);
    }

    /**
     * In the easy version the label is easy_tse mapped through SynconeTranslations. A null
     * homeWelcome, the non-easy version, or a blank mapping all fall back to the WELCOME string
     * resource.
     */
    public static String getModuloEtichetta(Context context, HomeWelcome homeWelcome)
    {
        return StringUtils.defaultIfBlank(homeWelcome != null && homeWelcome.isEasy() ? SynconeTranslations.get().map(context, homeWelcome.optString("easy_tse")) : null, context.getString(R.string.WELCOME));
    }
}
