/*
 * Checks that starting the app creates exactly two notification channels, with the reminders
 * channel at high importance, and registers the application on the default EventBus.
 */
package info.done.nios4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import info.done.nios4.pn.PushNotificationService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startMakesTheChannelsAndListensForLogins() {
		App app = (App) RuntimeEnvironment.getApplication();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The count is exact, so adding a channel means changing this number.
		assertEquals(2, nm.getNotificationChannels().size());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(PushNotificationService.CHANNEL_ID_REMINDERS).getImportance());
		assertTrue(EventBus.getDefault().isRegistered(app));
	}
}
