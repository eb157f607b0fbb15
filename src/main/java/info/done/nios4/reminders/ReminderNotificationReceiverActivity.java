/*
 * Base activity that, while it is in the foreground, receives reminder notification events on the
 * main thread, shows a dialog for each one and writes the reminder back to its database. onResume
 * subscribes to the reminder event bus and onPause unsubscribes, so a sticky event posted while no
 * such activity is resumed waits until the next onResume. A handled event plays the default
 * notification sound and vibrates only if it was not received in the background. The record is
 * then marked read, a repeating reminder is moved to its next occurrence, and a silent sync is
 * triggered.
 */
package info.done.nios4.reminders;

import android.content.ContentValues;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class ReminderNotificationReceiverActivity extends AppCompatActivity
{
	private static final String FRAGMENT_TAG="NotificationReceiverActivity_DialogFragment";

	@Override
	protected void onResume()
	{
		super.onResume();

		ReminderNotificationEvent.getEventBus().register(this);
		Timber.v("%s.onResume(): registered to the notification EventBus",this.getClass().getSimpleName());
	}

	@Subscribe(threadMode=ThreadMode.MAIN,sticky=true)
	public void onNotificationEvent(ReminderNotificationEvent event)
	{
		Timber.i("%s.onNotificationEvent(): (%s) %s",
			this.getClass().getSimpleName(),
			StringUtils.defaultIfBlank(event.db,"␢"),
			StringUtils.defaultIfBlank(event.title,"(no title)"));

		// Removed before anything else so the same event is not delivered again when this or
		// another subclass resumes and registers.
		ReminderNotificationEvent.getEventBus().removeStickyEvent(event);

		if (!event.receivedInBackground)
		{
			notificationPlaySound();
			notificationVibrate();
		}
		ReminderNotificationDialogFragment.newInstance(event).show(getSupportFragmentManager(),FRAGMENT_TAG);

		Database database=DatabaseManager.getDatabase(this,event.db);
		if (database!=null)
		{
			try
			{
				// Set before the repeat update, which replaces it with 0 for a repeating reminder
				// whose next occurrence is still within datestop; if that update throws, the
				// record stays read.
				event.cvalues.put("read",1L);
				notificationAggiornaRipetizione(event.cvalues);

				Syncone syncone=database.syncone(this);
				syncone.updateRecords("so_notifications", Collections.singletonList(event.cvalues));
				syncone.flagAutoSync();
				syncone.sync(Syncone.SyncMode.SILENT);
			}
			catch (Exception e)
			{
				Timber.e(e);
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	private void notificationPlaySound()
	{
		try
		{
			Uri notification=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r=RingtoneManager.getRingtone(getApplicationContext(),notification);
			r.play();
		}
		catch (Exception e)
		{
			Timber.e(e);
		}
	}

	protected void notificationVibrate()
	{
		try
		{
			Vibrator v=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			// A 500 ms one-shot at default amplitude from API 26, the plain 500 ms duration call
			// on older APIs; a missing vibrator service skips vibration.
			if (v!=null)
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
					v.vibrate(VibrationEffect.createOneShot(500,VibrationEffect.DEFAULT_AMPLITUDE));
				else
					v.vibrate(500);
		}
		catch (Exception e)
		{
			Timber.e(e);
		}
	}

	private void notificationAggiornaRipetizione(ContentValues cvNotifica)
	{
		// Example: repeat 2 with remindertype 4 moves noticedate 7 days later and dateb one hour
		// before that; read becomes 1 only once the new noticedate is past datestop, which ends
		// the series.
		if (cvNotifica.getAsLong("repeat")!=null && cvNotifica.getAsLong("repeat")!=0)
			try
		{
			long tid=ReminderUtils.tidRepeat(cvNotifica.getAsLong("noticedate"),cvNotifica.getAsInteger("repeat")),
				tidAnticipated=ReminderUtils.tidAnticipate(tid,cvNotifica.getAsInteger("remindertype"));
			Long tidStop=cvNotifica.getAsLong("datestop");
			cvNotifica.put("read",(tidStop!=null && tid>tidStop) ? 1 : 0);
			cvNotifica.put("noticedate",tid);
			cvNotifica.put("dateb",tidAnticipated);
		}
		catch (Exception ignored) {}
	}

	protected abstract void notificationGoRequest(Callback callback);

	@Override
	protected void onPause()
	{
		ReminderNotificationEvent.getEventBus().unregister(this);
		Timber.v("%s.onPause(): un-registered to the notification EventBus",this.getClass().getSimpleName());

		super.onPause();
	}

	public interface Callback
	{
		void go(Context context);
	}
}
