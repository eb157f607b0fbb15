/*
 * Shows a received reminder as a dialog with its title and description, and lets the user act on
 * it, snooze it or close it. newInstance stores the event as a serialized string in the arguments
 * and onCreate rebuilds it, so the event survives the fragment being recreated. onCreateView binds
 * the views with ButterKnife, and the notification type decides whether the go button shows and
 * what it says. Going opens an email chooser or, after a sync, the referenced record. Snoozing
 * rewrites the notification row and syncs it through Syncone.
 */
package info.done.nios4.reminders;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEventsAction;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ReminderNotificationDialogFragment extends DialogFragment {

    /**
     * Values of the notificationtype column in the event's cvalues; the go button is shown only
     * for MAIL and APRISCHEDA and hidden for every other value.
     */
    public static final int TIPO_NOTIFICA_NESSUNA = 0;
    public static final int TIPO_NOTIFICA_AVVISO = 1;
    public static final int TIPO_NOTIFICA_MAIL = 2;
    public static final int TIPO_NOTIFICA_APRISCHEDA = 3;

    /**
     * Rebuilt from the arguments in onCreate; snoozing changes its cvalues in place and then
     * writes them back.
     */
    private ReminderNotificationEvent notificationEvent;

    /**
     * Filled by ButterKnife.bind in onCreateView and cleared by unbinder in onDestroyView, so they
     * can be used only between those two calls.
     */
    @BindView(4420) TextView title;
    @BindView(3813) TextView description;
    @BindView(3564) Button actionGo;
    private Unbinder unbinder;

    /**
     * Only a string goes into the bundle, so everything the dialog needs must survive serialize
     * and deserialize; receivedInBackground is not written and comes back false.
     */
    public static ReminderNotificationDialogFragment newInstance(ReminderNotificationEvent notificationEvent) {
        ReminderNotificationDialogFragment fragment = new ReminderNotificationDialogFragment();
        Bundle args = new Bundle();
        args.putString("notification_event", notificationEvent.serialize());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationEvent = ReminderNotificationEvent.deserialize(getArguments().getString("notification_event"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment itself places the returned view in the
        // dialog.
        final View layout = inflater.inflate(R.layout.dialog_reminder, container, false);
        unbinder = ButterKnife.bind(this, layout);

        title.setText(notificationEvent.title);
        description.setText(notificationEvent.description);

        final int notificationType = getNotificationType();
        if (notificationType == TIPO_NOTIFICA_MAIL) {
            actionGo.setText(R.string.REMINDERS_GO_EMAIL);
            ViewUtils.setVisibility(actionGo, true);
        } else if (notificationType == TIPO_NOTIFICA_APRISCHEDA) {
            actionGo.setText(R.string.REMINDERS_GO_DETAIL);
            ViewUtils.setVisibility(actionGo, true);
        } else {
            ViewUtils.setVisibility(actionGo, false);
        }

        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // The layout has its own title view, so the window title bar is removed;
        // requestWindowFeature has to run before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private int getNotificationType() {
        return notificationEvent.cvalues.getAsInteger("notificationtype");
    }

    /**
     * A param value that is not valid JSON yields an empty object, so the optString lookups that
     * follow get an empty string instead of throwing.
     */
    private JSONObject getNotificationParamsOrEmpty() {
        try {
            return new JSONObject(notificationEvent.cvalues.getAsString("param"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @OnClick(3564)
    void notificationGo() {
        final Integer notificationType = notificationEvent.cvalues.getAsInteger("notificationtype");

        if (notificationType == TIPO_NOTIFICA_MAIL) {

            // For mail reminders the params may carry a recipient under MAIL; if it is blank, the
            // chooser opens an empty message, and the mailto: data limits the choices to email
            // apps.
            final String email = getNotificationParamsOrEmpty().optString("MAIL");
            final Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO);
            sendEmailIntent.setData(Uri.parse("mailto:"));
            if (StringUtils.isNotBlank(email)) sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            startActivity(Intent.createChooser(sendEmailIntent, null));

        } else if (notificationType == TIPO_NOTIFICA_APRISCHEDA) {

            final JSONObject notificationParams = getNotificationParamsOrEmpty();
            // TAP names the table and GGUIDP the row; if either is blank, the user only gets an
            // error toast.
            final String tableName = notificationParams.optString("TAP");
            final String rowGguid = notificationParams.optString("GGUIDP");
            if (StringUtils.isNotBlank(tableName) && StringUtils.isNotBlank(rowGguid)) {
                // The callback switches the current database to the reminder's database and starts
                // a sync. In the action passed to sync, it opens the detail screen only if the row
                // now exists locally, and shows an error toast otherwise. With no current Syncone
                // it does nothing.
                final ReminderNotificationReceiverActivity.Callback callback = context -> {
                    DatabaseManager.setCurrentDatabase(context, notificationEvent.db);
                    final Syncone syncone = DatabaseManager.getCurrentSyncone(context);
                    if (syncone != null) {
                        syncone.sync(new SynconeEventsAction(activity -> {
                            if (syncone.modelForTable(tableName, rowGguid) != null) {
                                DettaglioActivity.startActivityForEditing(context, tableName, rowGguid);
                            } else {
                                ToastQueue.enqueue(context, R.string.GENERIC_ERROR_MSG, Toast.LENGTH_SHORT);
                            }
                        }));
                    }
                };
                // Let the receiver activity handle the request when this dialog is hosted by it
                if (requireActivity() instanceof ReminderNotificationReceiverActivity) {
                    ((ReminderNotificationReceiverActivity) requireActivity()).notificationGoRequest(callback);
                } else {
                    // Outside the receiver activity, the callback runs at once with this
                    // fragment's context.
                    callback.go(requireContext());
                }
            } else {
                ToastQueue.enqueue(requireContext(), R.string.GENERIC_ERROR_MSG, Toast.LENGTH_SHORT);
            }

            // Close with a slight delay
            new Handler().postDelayed(() -> {
                try {
                    // The delayed dismiss can run after the fragment is detached or after its
                    // state has been saved; isAdded covers the first case and the caught
                    // IllegalStateException the second. Only this open-record branch dismisses the
                    // dialog here.
                    if (isAdded()) dismiss();
                } catch (IllegalStateException iegx) {
                    // The fragment can no longer be dismissed: ignore
                }
            }, 500);
        }
    }

    @OnClick(3574)
    void notificationSnooze(View view) {
        // Each snooze option becomes a menu item tagged with its array index. Picking the third
        // option, for example, passes tag 2 to notificationSnooze(int), which hands it to
        // ReminderUtils.tidSnooze to compute the new date.
        NiosMenu menu = new NiosMenu();
        String[] snoozeOptions = getResources().getStringArray(R.array.REMINDERS_SNOOZE_OPTIONS);
        // A null tag is ignored rather than cast.
        NiosMenuItem.OnClickListener listener = (item, tag) -> { if (tag != null) notificationSnooze((Integer) tag); };
        for (int i = 0; i < snoozeOptions.length; i++) {
            menu.addItem(new NiosMenuItem().label(snoozeOptions[i]).tag(i).click(listener));
        }
        menu.showAsDialog(getChildFragmentManager());
    }

    /**
     * Two separate views both close the dialog.
     */
    @OnClick({3726, 3559})
    void close() {
        dismiss();
    }

    private void notificationSnooze(int spinnerPosition) {
        final ContentValues cvalues = notificationEvent.cvalues;
        // Setting read back to 0 and moving dateb forward reschedules the reminder. The row is
        // then written and synced, and the dialog closes whether or not that succeeds.
        cvalues.put("read", 0L);
        cvalues.put("dateb", ReminderUtils.tidSnooze(spinnerPosition));
        notificationSyncDatabase();
        dismiss();
    }

    private void notificationSyncDatabase() {
        Context context = requireContext();
        // If the event's database is not found, nothing is written and the snooze stays only in
        // the in-memory cvalues.
        final Database db = DatabaseManager.getDatabase(context, notificationEvent.db);
        if (db != null) {
            try {
                final Syncone syncone = db.syncone(context);
                syncone.updateRecords("so_notifications", Collections.singletonList(notificationEvent.cvalues));
                syncone.sync();
            } catch (Exception x) {
                // Failures are logged and reported to Crashlytics but not shown, so the user still
                // sees the dialog close normally.
                Timber.e(x);
                FirebaseCrashlytics.getInstance().recordException(x);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view fields bound in onCreateView; the event stays with the fragment
        // instance.
        unbinder.unbind();
    }
}
