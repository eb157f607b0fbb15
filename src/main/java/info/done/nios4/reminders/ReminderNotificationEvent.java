/*
 * Carries one reminder notification: database name, row GGUID, the row's column values and the
 * text to display. fromPush builds it from a push message, taking title and body from the
 * notification part. fromIntentExtras builds it from intent extras, reads title and description
 * from inside the cvalues JSON, and flags the event as received in background. serialize and
 * deserialize convert it to a JSON string and back, so it can travel in fragment arguments.
 * getEventBus lazily creates one shared EventBus.
 */
package info.done.nios4.reminders;

import android.content.ContentValues;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import info.done.syncone.SynconeJSONUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderNotificationEvent {

    /**
     * Created on the first getEventBus call and returned to every later caller.
     */
    private static EventBus EVENT_BUS = null;

    public String db;
    public String gguid;
    /**
     * Neither factory leaves this null: when cvalues is absent it becomes an empty ContentValues.
     */
    public ContentValues cvalues = null;
    /**
     * True only for events from fromIntentExtras; serialize does not store it, so a deserialized
     * event always has false.
     */
    public boolean receivedInBackground = false;

    public String title;
    public String description;

    private ReminderNotificationEvent() {
        // Instances are built by the factory methods
    }

    public static EventBus getEventBus() {
        if (EVENT_BUS == null) {
            // The null check is repeated inside the lock so that two threads passing the first
            // check together build only one bus; the lock used is
            // ReminderNotificationReceiverActivity's class.
            synchronized (ReminderNotificationReceiverActivity.class) {
                if (EVENT_BUS == null) {
                    EVENT_BUS = EventBus.builder().build();
                }
            }
        }
        return EVENT_BUS;
    }

    public static ReminderNotificationEvent fromPush(RemoteMessage message) throws Exception {
        final ReminderNotificationEvent notificationEvent = new ReminderNotificationEvent();
        // Both the notification and the data parts are required; a blank title or body becomes an
        // empty string.
        if (message.getNotification() == null) throw new Exception("Notification object is missing in the received push message");
        notificationEvent.title = StringUtils.defaultIfBlank(message.getNotification().getTitle(), "");
        notificationEvent.description = StringUtils.defaultIfBlank(message.getNotification().getBody(), "");
        if (message.getData() == null) throw new Exception("Custom data object is missing in the received push message");
        notificationEvent.gguid = message.getData().get("gguid");
        notificationEvent.db = message.getData().get("db");
        // Without gguid or db the event cannot point at a row, so the message is rejected instead
        // of producing a partial event.
        if (notificationEvent.gguid == null || notificationEvent.db == null) throw new Exception("GGUID or DB name missing in received push notification");
        final String cvaluesStr = message.getData().get("cvalues");
        if (cvaluesStr != null) {
            // Malformed cvalues JSON makes fromPush throw a JSONException.
            notificationEvent.cvalues = SynconeJSONUtils.toContentValues(new JSONObject(cvaluesStr), null);
        } else {
            notificationEvent.cvalues = new ContentValues();
        }
        return notificationEvent;
    }

    public static ReminderNotificationEvent fromIntentExtras(Bundle extras) throws Exception {
        final ReminderNotificationEvent notificationEvent = new ReminderNotificationEvent();
        notificationEvent.receivedInBackground = true;
        // A null or empty bundle fails at once; after that, the same gguid and db rule as in
        // fromPush applies.
        if (extras == null || extras.size() == 0) throw new Exception("Empty intent extras, cannot build a notification event");
        notificationEvent.gguid = extras.getString("gguid");
        notificationEvent.db = extras.getString("db");
        if (notificationEvent.gguid == null || notificationEvent.db == null) throw new Exception("GGUID or DB name missing in received push notification");
        final String cvaluesStr = extras.getString("cvalues");
        if (cvaluesStr != null) {
            JSONObject cvaluesJson = new JSONObject(cvaluesStr);
            notificationEvent.cvalues = SynconeJSONUtils.toContentValues(cvaluesJson, null);
            // Here the displayed text comes from the notificationtitle and notificationdescription
            // keys of the cvalues JSON, with empty strings as defaults.
            notificationEvent.title = cvaluesJson.optString("notificationtitle", "");
            notificationEvent.description = cvaluesJson.optString("notificationdescription", "");
        } else {
            notificationEvent.cvalues = new ContentValues();
            notificationEvent.title = "";
            notificationEvent.description = "";
        }
        return notificationEvent;
    }

    public String serialize() {
        try {
            final JSONObject json = new JSONObject();
            json.put("db", db);
            json.put("gguid", gguid);
            json.put("title", title);
            json.put("description", description);
            json.put("cvalues", SynconeJSONUtils.toJSONObject(cvalues));
            return json.toString();
        } catch (JSONException x) {
            // Wrapped as unchecked, so a failure surfaces where the event is put into the dialog's
            // arguments.
            throw new RuntimeException(x);
        }
    }

    public static ReminderNotificationEvent deserialize(String serializedNotificationEvent) {
        try {
            final JSONObject json = new JSONObject(serializedNotificationEvent);
            final ReminderNotificationEvent notificationEvent = new ReminderNotificationEvent();
            // getString and getJSONObject throw for a missing key, and that becomes a
            // RuntimeException, so the input must contain all five keys that serialize writes.
            notificationEvent.db = json.getString("db");
            notificationEvent.gguid = json.getString("gguid");
            notificationEvent.title = json.getString("title");
            notificationEvent.description = json.getString("description");
            notificationEvent.cvalues = SynconeJSONUtils.toContentValues(json.getJSONObject("cvalues"), null);
            return notificationEvent;
        } catch (JSONException x) {
            throw new RuntimeException(x);
        }
    }
}
