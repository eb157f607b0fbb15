/*
 * Looks up translated text for keys in the current database through a lazily loaded map held by a
 * single shared instance. Database settings name the translation table and its key field, and the
 * column for the device language comes from the LANG string resource. The instance listens on
 * EventBus. A change of current database disposes it so get() builds a fresh one, and updates to
 * so_settings or the translation table clear the map and post InvalidatedEvent.
 */
package info.done.syncone;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import timber.log.Timber;

final public class SynconeTranslations {

  private static SynconeTranslations instance;

  public static SynconeTranslations get() {
    if (null == instance) {
      instance = new SynconeTranslations();
    }
    return instance;
  }

  private String TABLENAME = null;
  private Map<String, String> MAP = null;

  private SynconeTranslations() {
    EventBus.getDefault().register(this);
  }

  @Subscribe
  public void onDatabaseChanged(DatabaseManager.CurrentDatabaseChanged event) {
    Timber.i("Instance disposed.");
    EventBus.getDefault().unregister(this);
    // The static reference is cleared only if it still points here, so a newer instance is left
    // alone.
    if (this == instance) {
      instance = null;
    }
  }

  @Subscribe
  public void onSynconeDidUpdate(SynconeEvents.DidUpdate event) {
    if (event.didUpdateTable("so_settings")) {
      invalidate();
    } else if (event.didUpdateTable(TABLENAME)) {
      invalidate();
    }
  }

  private void load(Context context) {
    Syncone syncone = DatabaseManager.getCurrentSyncone(context);
    if (null != syncone) {
      JSONObject settings = syncone.getSynconeSettings();
      // TABLENAME stays null when the setting is blank, and MAP becomes an empty map, so lookups
      // return keys unchanged until the next invalidation.
      TABLENAME = StringUtils.defaultIfBlank(settings.optString("TABLETRADFIELD"), null);
      MAP = new HashMap<>();
      if (StringUtils.isNotBlank(TABLENAME) && StringUtils.isNotBlank(settings.optString("KEYTRADFIELD"))) {
        String KEYFIELD = Operazionale.nomeCampoInChiaveEspressione(settings.optString("KEYTRADFIELD"));
        String LANGFIELD = syncone.getContext().getResources().getString(R.string.LANG);

        List<ContentValues> models = syncone.modelForTable(TABLENAME, new String[]{KEYFIELD, LANGFIELD}, null, null, null);
        for (ContentValues model : models) {
          final String key = model.getAsString(KEYFIELD);
          if (StringUtils.isNotBlank(key)) {
            MAP.put(key, model.getAsString(LANGFIELD));
          }
        }
      }
      Timber.i("Map loaded.");
    }
  }

  synchronized public String map(Context context, final String key) {
    // When there is no current Syncone, load leaves MAP null, so the next call tries again.
    if (null == MAP) {
      load(context);
    }
    final String trim = StringUtils.trimToEmpty(key);
    // The map is searched with the trimmed key, but a miss or a blank translation returns the key
    // as given: " hello " with no entry comes back as " hello ".
    final String result = StringUtils.defaultIfBlank(((null != MAP) ? MAP.get(trim) : null), key);
    return result;
  }

  public String getTablename() {
    return TABLENAME;
  }

  public void invalidate() {
    TABLENAME = null;
    MAP = null;
    Timber.i("Map invalidated.");
    EventBus.getDefault().post(new InvalidatedEvent());
  }

  public static class InvalidatedEvent {
  }
}
