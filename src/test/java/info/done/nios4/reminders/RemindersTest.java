/*
 * Robolectric tests of reminders and push messages on a synced cloud database of the "Shop"
 * template, used by its owner. Before each test StandinServer is started, the cloud database made,
 * synced and made current, and after each test the server is stopped. The tests add a reminder
 * from a record and find it in the home screen's drawer, deliver push messages straight to
 * PushNotificationService in the foreground and in the background, and follow the reminder
 * dialog's go button to a record or a mail. Another checks that the messaging token is registered
 * with the server and removed at logout by reading the server's state through reflection.
 */
package info.done.nios4.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.pn.PushNotificationService;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Reminders and push messages of a synced cloud database of the shipped template, used by its owner. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * The gguid of the Acme Corp customer that reminders are attached to.
	 */
	private static final String ACME = "c0000000-0000-0000-0000-000000000001";

	private Database db;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		// Leaves a synced cloud database as the current one, which is then read here.
		TestUtils.syncedCloudDatabase();
		db = DatabaseManager.getCurrentDatabase(TestUtils.context());
	}

	/**
	 * Stops the server after each test, so the next setUp starts a fresh one.
	 */
	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void addAReminderToARecordAndFindItInTheList() throws Exception {
		// Opens Acme Corp's record for editing.
		DettaglioActivity record = Robolectric.buildActivity(DettaglioActivity.class, DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME)).setup().get();
		TestUtils.click(record, R.id.actions);
		TestUtils.tapMenuItem(record.getString(R.string.ADD_NEW_REMINDER));
		// The editor is built from the intent the record screen started.
		ReminderEditorActivity editor = Robolectric.buildActivity(ReminderEditorActivity.class, TestUtils.started(record, ReminderEditorActivity.class)).setup().get();

		// Without a date the reminder is refused
		TestUtils.tapText(editor.findViewById(R.id.panel_content_list), editor.getString(R.string.REMINDERS_EDITOR_DATE));
		// Clearing the date and saving must be refused.
		TestUtils.click(editor, R.id.action_clear);
		TestUtils.click(editor, R.id.save);
		// The error names both the empty mandatory field and the date field.
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(editor.getString(R.string.EMPTY_MANDATORY_FIELD)));
		assertTrue(TestUtils.dialogTexts().contains(editor.getString(R.string.REMINDERS_EDITOR_DATE)));
		// Dismissing the error keeps it from being taken for the next dialog.
		ShadowDialog.getLatestDialog().dismiss();

		// The 15th of next month, with a title
		TestUtils.tapText(editor.findViewById(R.id.panel_content_list), editor.getString(R.string.REMINDERS_EDITOR_DATE));
		// The arrow moves the date picker to next month, and 15 picks that day.
		TestUtils.tapText(editor.findViewById(R.id.editor_content), "\u203A");
		TestUtils.tapText(editor.findViewById(R.id.editor_content), "15");
		TestUtils.click(editor, R.id.action_ok);
		TestUtils.tapText(editor.findViewById(R.id.panel_content_list), editor.getString(R.string.REMINDERS_EDITOR_EVENT_TITLE));
		// The text field of the title editor appears after the tap, so the test waits for it.
		TestUtils.waitFor(() -> editor.findViewById(R.id.value) != null);
		((EditText) editor.findViewById(R.id.value)).setText("Call Acme");
		TestUtils.click(editor, R.id.action_ok);
		TestUtils.tapText(editor.findViewById(R.id.panel_content_list), editor.getString(R.string.REMINDERS_EDITOR_EVENT_DESCRIPTION));
		TestUtils.waitFor(() -> editor.findViewById(R.id.value) != null);
		((EditText) editor.findViewById(R.id.value)).setText("About the order");
		TestUtils.click(editor, R.id.action_ok);
		// Saving stores the reminder asynchronously.
		TestUtils.click(editor, R.id.save);
		Syncone syncone = db.syncone(TestUtils.context());
		// The reminder row must carry its title and point at the customers table and Acme's
		// record.
		TestUtils.waitFor(() -> syncone.modelHasRecords("so_notifications", "notificationtitle = ? AND tap = ? AND gguidp = ?", new String[]{"Call Acme", "customers", ACME}));

		// A fresh home screen loads the reminders list anew.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
		TestUtils.click(home, R.id.reminders_icon);
		// The drawer slides (and so loads the list) as it is drawn
		View screen = home.getWindow().getDecorView();
		// The canvas has the size of the whole window.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		TestUtils.waitFor(() -> {
			// Each poll draws the window again, which lets the drawer slide further.
			screen.draw(canvas);
			return home.findViewById(R.id.reminders_wrapper) != null && TestUtils.screenTexts(home.findViewById(R.id.reminders_wrapper)).contains("Call Acme");
		});
	}

	@Test
	public void aPushedReminderShowsItsDialogWhoseGoOpensTheRecord() throws Exception {
		// The controller is kept so the activity can later be paused and stopped to put the app in
		// the background.
		ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup();
		HomeActivity home = running.get();
		// The reminder opens a record, the one in tap and gguidp, and is due now, written as a
		// timestamp.
		JSONObject reminder = new JSONObject().put("gguid", SynconeUtils.randomGguid()).put("notificationtitle", "Call Acme")
				.put("notificationdescription", "About the order").put("notificationtype", ReminderNotificationDialogFragment.TIPO_NOTIFICA_APRISCHEDA)
				.put("param", new JSONObject().put("TAP", "customers").put("GGUIDP", ACME).toString()).put("tap", "customers").put("gguidp", ACME)
				.put("noticedate", SynconeUtils.getTidFromDate(new Date())).put("remindertype", 0).put("repeat", 0);
		// The message data carries the reminder's gguid, the database name and the reminder itself
		// as JSON in cvalues.
		Map<String, String> data = new HashMap<>();
		data.put("gguid", reminder.getString("gguid"));
		data.put("db", db.name);
		data.put("cvalues", reminder.toString());
		// In the foreground the message reaches the service, and the open screen shows it
		Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage("m1", data, "Call Acme", "About the order"));
		// Closing the first dialog keeps it from being found instead of the one the tap opens.
		TestUtils.click(reminderDialog(home).findViewById(R.id.action_close));

		// In the background the phone shows the notification; a tap opens the launcher with the message's data
		running.pause().stop();
		// The tap intent holds the message id plus each data entry as an extra, as the launcher
		// receives it from a notification.
		Intent tap = new Intent(TestUtils.context(), HomeActivity.class).putExtra("google.message_id", "m1");
		for (Map.Entry<String, String> e : data.entrySet()) tap.putExtra(e.getKey(), e.getValue());
		HomeActivity tapped = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
		// The launcher opened by the tap shows the reminder dialog with its description.
		Dialog dialog = reminderDialog(tapped);
		assertTrue(TestUtils.screenTexts(dialog.getWindow().getDecorView()).contains("About the order"));
		TestUtils.click(dialog.findViewById(R.id.action_go));
		AtomicReference<Intent> opened = new AtomicReference<>();
		// The first started intent found is kept in the reference, so later polls and the check
		// read the same intent.
		TestUtils.waitFor(() -> opened.updateAndGet(i -> i != null ? i : TestUtils.started(tapped, DettaglioActivity.class)) != null);
		assertEquals(ACME, opened.get().getStringExtra("gguid"));
	}

	@Test
	public void anEmailReminderWritesToItsAddress() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
		// A mail reminder takes its address from MAIL in param.
		JSONObject reminder = new JSONObject().put("gguid", SynconeUtils.randomGguid()).put("notificationtype", ReminderNotificationDialogFragment.TIPO_NOTIFICA_MAIL)
				.put("param", new JSONObject().put("MAIL", "boss@example.com").toString()).put("repeat", 0);
		Map<String, String> data = new HashMap<>();
		data.put("gguid", reminder.getString("gguid"));
		data.put("db", db.name);
		data.put("cvalues", reminder.toString());
		Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage("m3", data, "Write to the boss", ""));
		// The go button starts a chooser that wraps the mail intent.
		TestUtils.click(reminderDialog(home).findViewById(R.id.action_go));
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The address is the first of the mail's recipients.
		assertEquals("boss@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	private static Dialog reminderDialog(HomeActivity home) throws Exception {
		// The dialog is a fragment added after the message is handled, so the test waits for it.
		TestUtils.waitFor(() -> TestUtils.dialogOf(home.getSupportFragmentManager(), ReminderNotificationDialogFragment.class) != null);
		return TestUtils.dialogOf(home.getSupportFragmentManager(), ReminderNotificationDialogFragment.class);
	}

	@Test
	public void aCommercialMessageOpensItsSection() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
		Map<String, String> data = new HashMap<>();
		// A commercial message with cta 1 names the section to open in param.
		data.put("type", "commercial");
		data.put("cta", "1");
		data.put("param", "Appointments");
		Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage("m2", data, "New", "See your appointments"));

		NotificationManager nm = (NotificationManager) TestUtils.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// The message posts exactly one notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The notification's tap intent is the one saved in its PendingIntent.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Launching home with that intent must open the named section.
		HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
		// The section is found by the modulo_gguid argument of the content fragment.
		TestUtils.waitFor(() -> opened.getSupportFragmentManager().findFragmentById(R.id.content) != null
				&& "f0000000-0000-0000-0000-000000000003".equals(opened.getSupportFragmentManager().findFragmentById(R.id.content).requireArguments().getString("modulo_gguid")));
	}

	@Test
	public void theTokenReachesTheServerAndIsUnsetAfterLogOut() throws Exception {
		// The messaging library's token is read at once, and the server must come to hold it.
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		TestUtils.waitFor(() -> pushTokens().containsKey(token));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
		// The database button leads to the logout control.
		TestUtils.click(home, R.id.database_button);
		TestUtils.waitFor(() -> home.findViewById(R.id.login_logout) != null);
		TestUtils.click(home, R.id.login_logout);
		// Logging out asks for confirmation first.
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(home.getString(R.string.LOGOUT_MSG)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After logout the server no longer holds the token.
		TestUtils.waitFor(() -> !pushTokens().containsKey(token));
	}

	/** The push tokens the stand-in master server holds. */
	private static Map<?, ?> pushTokens() {
		try {
			// The server's state is a static field, read with a null instance.
			Object server = TestUtils.field(StandinServer.class, "state").get(null);
			synchronized (server) {
				// The map is copied while its state object is locked, so the test reads a
				// snapshot.
				return new HashMap<>((Map<?, ?>) TestUtils.field(StandinServer.class, "pushTokens").get(server));
			}
		} catch (ReflectiveOperationException e) {
			// A failed reflective read fails the test.
			throw new AssertionError(e);
		}
	}
}
