/*
 * Shows commercial push messages as notifications and later carries out the action they describe.
 * notify copies the message's data entries into the extras of an intent for HomeActivity and wraps
 * it in a notification that opens on tap. handleCTA reads a cta code and a param string from such
 * extras, then opens a section, starts a new record or opens a link. The CTA_ constants are the
 * values expected in the cta extra.
 */
package info.done.nios4.pn;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.home.HomeUtils;
import info.done.nios4.home.sidebar.SidebarFragment;
import info.done.syncone.SynconeCampo;

import java.util.Map;
import java.util.Objects;

public class CommercialMessage {
    public static final int CTA_NESSUNA = 0;
    public static final int CTA_APRI_SEZIONE = 1;
    public static final int CTA_NUOVA_SCHEDA = 2;
    public static final int CTA_LINK = 3;

    public static void notify(Context context, RemoteMessage msg) throws Exception {
        // A push without a notification payload is rejected with an exception, which
        // PushNotificationService catches and logs.
        if (msg.getNotification() == null) throw new Exception("Notification object is missing in the received push message");

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("google.message_id", msg.getMessageId());
        for (Map.Entry<String, String> entry : msg.getData().entrySet())
            intent.putExtra(entry.getKey(), entry.getValue());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The message id in the data URI keeps intents of different messages distinct. With
        // request code 0 and FLAG_UPDATE_CURRENT, each message's PendingIntent therefore holds its
        // own extras, while messages without an id share one.
        intent.setData(Uri.fromParts("commercial", msg.getMessageId() == null ? "" : msg.getMessageId(), null));
        int pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlag);

        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, PushNotificationService.CHANNEL_ID_COMMERCIAL)
                .setSmallIcon(R.drawable.logo_notifiche)
                .setContentTitle(msg.getNotification().getTitle())
                .setContentText(msg.getNotification().getBody())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg.getNotification().getBody()))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Tag plus hashed message id means a repeated id replaces its earlier notification instead
        // of adding another.
        notificationManager.notify("commercial", msg.getMessageId() == null ? "".hashCode() : msg.getMessageId().hashCode(), builder.build());
    }

    public static void handleCTA(HomeActivity homeActivity, Bundle extras) {
        try {
            int cta = (int)SynconeCampo.objToLong(extras.get("cta"));
            String param = Objects.toString(extras.get("param"), "");

            // Codes outside the four constants match no case and do nothing.
            switch (cta) {
                case CTA_APRI_SEZIONE:
                    ContentValues moduloValues = HomeUtils.findModulo(homeActivity, param);
                    if (moduloValues != null) {
                        SidebarFragment sbf = homeActivity.getSidebarFragment();
                        // The section opens only when param matches a module and the sidebar
                        // fragment exists.
                        if (sbf != null) sbf.selectModulo(moduloValues.getAsString("gguid"), false, 0);
                    }
                    break;
                case CTA_NESSUNA:
                    // nop
                    break;
                case CTA_NUOVA_SCHEDA:
                    ContentValues tabValues = HomeUtils.findTabella(homeActivity, param);
                    if (tabValues != null) DettaglioActivity.startActivityForNew(homeActivity, tabValues.getAsString("tablename"), null, null);
                    break;
                case CTA_LINK:
                    // Any exception here or above, such as no app able to open the link, is
                    // swallowed and the action is dropped.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
                    homeActivity.startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            // nop
        }
    }
}
