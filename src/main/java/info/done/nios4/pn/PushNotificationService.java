/*
 * Receives Firebase push traffic. It forwards refreshed tokens to the server through App, passes
 * commercial messages to CommercialMessage.notify and posts every other message as a sticky
 * reminder event. setupChannels registers the two channel ids declared here, and CommercialMessage
 * posts on the commercial one.
 */
package info.done.nios4.pn;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.reminders.ReminderNotificationEvent;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class PushNotificationService extends FirebaseMessagingService {
    public static final String CHANNEL_ID_REMINDERS = "REMINDERS";
    public static final String CHANNEL_ID_COMMERCIAL = "COMMERCIAL";

    public static void setupChannels(Context ctx) {
        // Notification channels exist only from Android O; earlier versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID_REMINDERS, ctx.getString(R.string.REMINDERS_NOTIFICATION_CHANNEL), NotificationManager.IMPORTANCE_HIGH));
            ctx.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID_COMMERCIAL, ctx.getString(R.string.COMMERCIAL_NOTIFICATION_CHANNEL), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Timber.i("Got new PN token: %s", token);

        ((App)getApplication()).pnUpdateTokenOnServer();

        // The commercial target is sent only when a database is currently open.
        final Database db = DatabaseManager.getCurrentDatabase(this);
        if (db != null) {
            ((App) getApplication()).pnUpdateCommercialTargetOnServer(db);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Timber.i("Received message: %s", remoteMessage);
        try {
            // Commercial messages become notifications, everything else is a reminder event
            if (StringUtils.equalsIgnoreCase(remoteMessage.getData().get("type"), "commercial")) {
                CommercialMessage.notify(this, remoteMessage);
            } else {
                ReminderNotificationEvent pushMessage = ReminderNotificationEvent.fromPush(remoteMessage);
                // Posted sticky, so a subscriber that registers later still receives the last
                // reminder event.
                ReminderNotificationEvent.getEventBus().postSticky(pushMessage);
            }
        } catch (Exception e) {
            // Failures in either path are logged and the message is dropped, never rethrown to the
            // service.
            Timber.e(e);
        }
    }
}
