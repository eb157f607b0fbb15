package info.done.nios4;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import info.done.nios4.home.HomeActivity;
import info.done.nios4.home.sidebar.SidebarFragment;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.reminders.ReminderNotificationEvent;
import info.done.standin.StandinServer;
import info.done.syncone.SynconeAutoSync;
import info.done.syncone.SynconeEvents;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared helpers of the Robolectric tests: the stand-in server, waiting for its answers, accounts
 * and log-in, and what a screen shows.
 */
public final class TestUtils {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the stand-in server with empty state and forgets what an earlier test left in the
	 * app's statics (current database, EventBus subscribers and sticky events, and ButterKnife's
	 * click debounce, left off when a test ends before the looper re-enables clicks).
	 */
	public static void startServer() throws Exception {
		StandinServer.start();
		// The user allows notifications: an unanswered request would hold every later permission request of the run.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// A tap at the end of an earlier test leaves ButterKnife's taps off until a looper pass that never comes.
		field(DebouncingOnClickListener.class, "enabled").setBoolean(null, true);
		// The system starts the app's content providers with the app; Robolectric leaves them out.
		Robolectric.setupContentProvider(PicassoProvider.class);
		EventBus bus = EventBus.getDefault();
		for (Object subscriber : new ArrayList<>(((Map<?, ?>) field(EventBus.class, "typesBySubscriber").get(bus)).keySet())) {
			if (subscriber != context()) {
				bus.unregister(subscriber);
			}
		}
		bus.removeAllStickyEvents();
		// An earlier test that ended with a main-thread event on its way left the bus's main poster waiting for a looper
		// message that was cleared with that test: every later main-thread event would wait behind it
		Object mainPoster = field(EventBus.class, "mainThreadPoster").get(bus);
		synchronized (mainPoster) {
			Object queue = field(mainPoster.getClass(), "queue").get(mainPoster);
			field(queue.getClass(), "head").set(queue, null);
			field(queue.getClass(), "tail").set(queue, null);
			field(mainPoster.getClass(), "handlerActive").set(mainPoster, false);
		}
		// The reminders' own bus starts anew, without the screens of earlier tests
		field(ReminderNotificationEvent.class, "EVENT_BUS").set(null, null);
		// No automatic sync asked or run by an earlier test
		SynconeAutoSync.reset();
		field(SynconeAutoSync.class, "ultimoSincSilenziosoAvviato").set(null, null);
		DatabaseManager.setCurrentDatabase(context(), (String) null);
		HomeActivity.requestLaunchTutorial(false);
		SidebarFragment.silentLoginNotLogged = false;
	}

	/** The declared field of the class, made accessible. */
	public static Field field(Class<?> cls, String name) throws NoSuchFieldException {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The next screen the activity started that is of the given class, or null. */
	public static Intent started(Activity activity, Class<?> screen) {
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}

	/**
	 * Runs the main looper (answers of background requests, animations, delayed work) until the
	 * condition holds; fails after 20 seconds.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
			Thread.sleep(20);
		}
	}

	/**
	 * Calls the stand-in master web service directly, for a test's setup; fails on an error
	 * answer.
	 */
	public static JSONObject master(String action, String query, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/master/?action=" + action + (query == null ? "" : "&" + query)).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		JSONObject r = new JSONObject(read(c.getInputStream()));
		if (r.optBoolean("error")) throw new AssertionError(action + ": " + r);
		return r;
	}

	/** The last confirmation code the stand-in server mailed to the address. */
	public static String mailedCode(String email) throws Exception {
		String mails = read(new URL("http://127.0.0.1:8765/outbox?to=" + URLEncoder.encode(email, "UTF-8")).openStream());
		String text = new JSONObject(mails).getJSONArray("mails").toString();
		Matcher m = Pattern.compile("code is (\\d+)").matcher(text);
		String code = null;
		while (m.find()) code = m.group(1);
		return code;
	}

	/** A confirmed account on the stand-in server. */
	public static void signUp(String email, String password) throws Exception {
		master("user_signup", null, new JSONObject().put("email", email).put("password", password).put("no_email_confirmation", true));
	}

	/** Logs in on the server and stores the answer the way the app's log-in does; returns the token. */
	public static String logIn(String email, String password) throws Exception {
		JSONObject r = master("user_login", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"), null);
		UserLoginManager.update(context(), new Gson().fromJson(r.toString(), UserLoginManager.LoginResponse.class));
		return r.getJSONObject("user").getString("token");
	}

	/** A free cloud database of the account, made from the shipped template. */
	public static void createCloudDatabase(String token, String label) throws Exception {
		String seed = master("system_info", null, null).getJSONObject("system").getString("seed");
		master("db_create_cloud_zero", "token=" + token, new JSONObject().put("seed", seed).put("options", new JSONObject().put("dblabel", label)));
	}

	/** The free cloud database "Shop" of the shipped template, of a new logged-in owner, current and synced; returns the owner's token. */
	public static String syncedCloudDatabase() throws Exception {
		signUp("owner@example.com", "pass");
		createCloudDatabase(logIn("owner@example.com", "pass"), "Shop");
		String token = logIn("owner@example.com", "pass");
		Database db = DatabaseManager.getDatabasesCloud(context()).values().iterator().next();
		DatabaseManager.setCurrentDatabase(context(), db.name);
		syncAndWait(db);
		return token;
	}

	/** Syncs the database and waits for the end of it. */
	public static void syncAndWait(Database db) throws Exception {
		SyncOutcome synced = new SyncOutcome();
		EventBus.getDefault().register(synced);
		try {
			db.syncone(context()).sync();
			waitFor(() -> synced.get() != null);
		} finally {
			EventBus.getDefault().unregister(synced);
		}
	}

	/** A free cloud database that the owner's new account makes and shares with the address. */
	public static void shareCloudDatabase(String owner, String label, String email) throws Exception {
		signUp(owner, "pass");
		String token = master("user_login", "email=" + URLEncoder.encode(owner, "UTF-8") + "&password=pass", null).getJSONObject("user").getString("token");
		createCloudDatabase(token, label);
		String db = master("user_login", "token=" + token, null).getJSONArray("db").getJSONObject(0).getString("name");
		sync("user_add", token, db, new JSONObject().put("username", email));
	}

	/** The texts a screen shows: visible texts, and the hints of empty fields. */
	public static List<String> screenTexts(View view) {
		List<String> texts = new ArrayList<>();
		if (!view.isShown()) return texts;
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) t = "[" + ((EditText) view).getHint() + "]";
			if (t.length() > 0) texts.add(t.toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(screenTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	public static List<String> screenTexts(Activity activity) {
		return screenTexts(activity.getWindow().getDecorView());
	}

	/** The shown dialog of the first DialogFragment of the class, searched through all fragments. */
	public static Dialog dialogOf(FragmentManager fm, Class<? extends DialogFragment> cls) {
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return ((DialogFragment) f).getDialog();
			Dialog d = f.isAdded() ? dialogOf(f.getChildFragmentManager(), cls) : null;
			if (d != null) return d;
		}
		return null;
	}

	/** The texts of the dialog shown last. */
	public static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? new ArrayList<>() : screenTexts(d.getWindow().getDecorView());
	}

	/** A local database made from the shipped template, made current; returns once it is loaded. */
	public static Database createLocalDatabase(String label) throws Exception {
		Database db = new Database();
		db.local = true;
		db.admin = true;
		db.label = label;
		db.name = UUID.randomUUID().toString();
		DatabaseManager.updateDatabases(context(), Collections.singletonList(db), true, false);
		DatabaseManager.setCurrentDatabase(context(), db.name);
		SyncOutcome loaded = new SyncOutcome();
		EventBus.getDefault().register(loaded);
		db.syncone(context()).loadTemplate(context().getAssets().open("templates/en.nios4"), null);
		waitFor(() -> loaded.get() != null);
		EventBus.getDefault().unregister(loaded);
		return db;
	}

	/**
	 * Whether the last sync or template load that ended (SynconeEvents.Complete) went well; null
	 * until one ends. EventBus reaches only public subscriber classes.
	 */
	public static final class SyncOutcome extends AtomicReference<Boolean> {
		@Subscribe public void onComplete(SynconeEvents.Complete event) { set(event.isSuccessful()); }
	}

	/** Taps the item with the label in the popup menu shown last (its sub-menus take turns in list_a and list_b). */
	public static void tapMenuItem(String label) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		for (int id : new int[]{R.id.list_a, R.id.list_b}) {
			ListView list = popup.getContentView().findViewById(id);
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (label.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
					list.performItemClick(row, i, i);
					return;
				}
			}
		}
		throw new AssertionError("No menu item " + label);
	}

	/** Calls the stand-in sync server directly for the database, for a test's setup. */
	public static JSONObject sync(String action, String token, String db, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/sync/?action=" + action + "&db=" + db + "&token=" + token).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(read(c.getInputStream()));
	}

	/** What the stand-in sync server holds of a table of the database: its records' values by gguid. */
	public static Map<String, JSONObject> serverRecords(String token, String db, String table) throws Exception {
		JSONArray box = sync("sync_all&tid_sync=0", token, db, new JSONObject()).getJSONArray("sync_box");
		Map<String, JSONObject> records = new HashMap<>();
		for (int i = 0; i < box.length(); i++) {
			JSONObject r = box.getJSONObject(i);
			Object cv = r.get("cvalues");
			if (table.equals(r.getString("tablename"))) records.put(r.getString("gguid"), cv instanceof JSONObject ? (JSONObject) cv : new JSONObject(cv.toString()));
		}
		return records;
	}

	/** The screen the home screen shows in its content area. */
	public static Fragment homeContent(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** A new home screen, once it shows its first section. */
	public static HomeActivity openHome() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context(), HomeActivity.class)).setup().get();
		waitFor(() -> homeContent(home) instanceof ModuloFragment && homeContent(home).isResumed());
		return home;
	}

	/**
	 * Taps the section in the home screen's sidebar; returns its screen once shown (a new one, also
	 * when the section was shown already).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ModuloFragment> T openSection(HomeActivity home, String label, Class<T> screen) throws Exception {
		Fragment before = homeContent(home);
		ListView list = home.findViewById(R.id.moduli_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ContentValues && label.equals(((ContentValues) item).getAsString("formlabel"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		waitFor(() -> homeContent(home) != before && screen.isInstance(homeContent(home)) && homeContent(home).isResumed());
		return (T) homeContent(home);
	}

	/** Clicks the view with the id once the screen has settled. */
	public static void click(Activity screen, int id) throws Exception {
		waitFor(() -> true);
		click(screen.findViewById(id));
	}

	/** Clicks once the click of a button before is over (ButterKnife ignores clicks in the same frame). */
	public static void click(View v) throws Exception {
		waitFor(() -> true);
		v.performClick();
	}

	/** Clicks the view showing the text, or its nearest clickable parent; scrolls lists down to find it. */
	public static void tapText(View root, String text) throws Exception {
		waitFor(() -> {
			if (find(root, text) != null) return true;
			scroll(root);
			return false;
		});
		View v = find(root, text);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			click(v);
		}
	}

	private static void scroll(View v) {
		if (v instanceof RecyclerView) v.scrollBy(0, v.getHeight() / 2);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scroll(((ViewGroup) v).getChildAt(i));
		}
	}

	private static View find(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The texts, as a chart's labels, that the view draws cut (by more than half a pixel) by the sides of their clip, or of the view outside a clip. */
	public static List<String> textsCutAtTheSides(View view) {
		List<String> cut = new ArrayList<>();
		view.draw(new Canvas() {
			private float left = 0, right = view.getWidth();

			@Override
			public boolean clipRect(float l, float t, float r, float b) {
				left = l;
				right = r;
				return super.clipRect(l, t, r, b);
			}

			@Override
			public void restore() {
				left = 0;
				right = view.getWidth();
				super.restore();
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				float half = paint.measureText(text) / 2;
				if (x - half < left - 0.5f || x + half > right + 0.5f) cut.add(text);
			}
		});
		return cut;
	}

	/** The texts that the view draws, as a chart's labels. */
	public static List<String> drawnTexts(View view) {
		List<String> texts = new ArrayList<>();
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
