/*
 * Builds a plain-text ACTION_SEND intent with an optional recipient, subject and body. When one of
 * the activities that can handle it looks like Gmail, the intent is aimed at that activity. It
 * then starts the intent, and shows a toast if no activity can take it.
 */
package info.done.nios4.utils.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.lorenzostanco.utils.ToastQueue;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class EmailUtils {
    public static void composeEmail(Activity activity, String to, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A blank recipient still sets EXTRA_EMAIL, as an empty array, so the extra is always
        // present.
        intent.putExtra(Intent.EXTRA_EMAIL, StringUtils.isBlank(to) ? new String[0] : new String[] {to});
        if(StringUtils.isNotBlank(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if(StringUtils.isNotBlank(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }


        try {
            ResolveInfo best = null;
            PackageManager packageManager = activity.getPackageManager();
            final List<ResolveInfo> matches = packageManager.queryIntentActivities(intent, 0);
            // The loop has no break, so when several activities match, the last matching one in
            // the returned list wins.
            for (final ResolveInfo info : matches) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                }
            }
            if (best != null) {
                intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }
            // Without a Gmail match the intent stays implicit and the system picks the handler.
            activity.startActivity(intent);
        }catch (ActivityNotFoundException e) {
            ToastQueue.enqueue(activity, "There are no email clients installed.", Toast.LENGTH_SHORT);
        }
    }
}
