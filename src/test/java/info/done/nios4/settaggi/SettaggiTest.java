package info.done.nios4.settaggi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeAutoSync;
import info.done.syncone.SynconeEvents;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen of a synced cloud database of the shipped template, opened by its owner. */
@RunWith(RobolectricTestRunner.class)
public class SettaggiTest {

	private final AtomicBoolean synced = new AtomicBoolean();
	private Database db;
	private String token;
	private SettaggiActivity activity;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		TestUtils.signUp("owner@example.com", "pass");
		token = TestUtils.logIn("owner@example.com", "pass");
		TestUtils.createCloudDatabase(token, "Shop");
		TestUtils.logIn("owner@example.com", "pass");
		db = DatabaseManager.getDatabasesCloud(TestUtils.context()).values().iterator().next();
		DatabaseManager.setCurrentDatabase(TestUtils.context(), db.name);
		EventBus.getDefault().register(this);
		sync();
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		StandinServer.stop();
	}

	@Subscribe
	public void onSyncComplete(SynconeEvents.Complete event) {
		synced.set(true);
	}

	private void sync() throws Exception {
		synced.set(false);
		db.syncone(TestUtils.context()).sync();
		TestUtils.waitFor(synced::get);
	}

	@Test
	public void editTheCompanyDataAndSave() throws Exception {
		open("Your data");
		tapText(activity.findViewById(R.id.container), "My Company");
		TestUtils.waitFor(() -> activity.findViewById(R.id.value) != null);
		((EditText) activity.findViewById(R.id.value)).setText("Acme Holding");
		click(activity.findViewById(R.id.action_ok));
		click(activity.findViewById(R.id.close));
		answer(R.string.PENDING_CHANGES_TTL_SAVE, DialogInterface.BUTTON_POSITIVE);
		Syncone syncone = db.syncone(activity);
		TestUtils.waitFor(() -> "Acme Holding".equals(SettaggiActivity.infoGet(syncone).getAsString("company")));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void switchAutoSyncOffAndOn() throws Exception {
		open("Settings");
		CheckBox autoSync = activity.findViewById(R.id.auto_sync);
		assertTrue(autoSync.isChecked());
		autoSync.performClick();
		assertFalse(SynconeAutoSync.isEnabled(activity));
		autoSync.performClick();
		assertTrue(SynconeAutoSync.isEnabled(activity));
	}

	/** Opens the settings on the tab with the label. */
	private void open(String tab) throws Exception {
		activity = Robolectric.buildActivity(SettaggiActivity.class).setup().get();
		TabLayout tabs = activity.findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (tab.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
		}
		TestUtils.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null
				&& tab.contentEquals(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
	}

	/** Clicks once the click of a button before is over (ButterKnife ignores clicks in the same frame). */
	static void click(View v) throws Exception {
		TestUtils.waitFor(() -> true);
		v.performClick();
	}

	/** Presses a button of the dialog showing the message. */
	private void answer(int message, int button) throws Exception {
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(message)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	/** Clicks the view showing the text, or its nearest clickable parent. */
	static void tapText(View root, String text) throws Exception {
		TestUtils.waitFor(() -> find(root, text) != null);
		View v = find(root, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		click(v);
	}

	private static View find(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}
}
