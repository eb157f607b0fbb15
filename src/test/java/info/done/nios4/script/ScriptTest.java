/*
 * Drives Lua scripts through the app's own screens against a local "Shop" database that setUp
 * creates before each test, then checks what the scripts wrote by reading records back through the
 * shared syncone handle. A script is started from the customers section's actions menu
 * (runSectionScript), a dashboard button, a record's button field, or a data form whose confirm
 * passes the typed value on. Scripts run in the background, so each test polls with
 * TestUtils.waitFor instead of asserting at once. addScript adds an extra script row whose body is
 * encrypted and Base64-encoded in the same format as the template's own scripts.
 */
package info.done.nios4.script;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.PlayAccount;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.editing.RecordTest;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lua scripts of a local database made from the shipped template, with the scripts purchase made. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest {

	/**
	 * Id of the customer that the level and discount scripts are expected to change; the other
	 * customer ids are written inline.
	 */
	private static final String ACME = "c0000000-0000-0000-0000-000000000001";

	private HomeActivity activity;
	/**
	 * Handle on the local database, kept from setUp so tests can check records directly instead of
	 * reading them off the screen.
	 */
	private Syncone syncone;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		syncone = TestUtils.createLocalDatabase("Shop").syncone(TestUtils.context());
		PlayAccount.restoreUnlock();
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void sectionActionScriptWritesAField() throws Exception {
		activity = runSectionScript("Gold level for big customers");
		// The second customer must still be Bronze afterwards, which shows that the script changed
		// only the rows it selected and not every customer.
		TestUtils.waitFor(() -> "Gold".equals(syncone.modelForTable("customers", ACME).getAsString("level")));
		assertEquals("Bronze", syncone.modelForTable("customers", "c0000000-0000-0000-0000-000000000002").getAsString("level"));
	}

	@Test
	public void dataFormScriptUsesTheTypedValue() throws Exception {
		activity = runSectionScript("Discount for Acme");
		// Robolectric records the started form instead of launching it, so the test waits for that
		// intent and builds the form activity from it by hand.
		TestUtils.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		ScriptDataFormActivity form = Robolectric.buildActivity(ScriptDataFormActivity.class, TestUtils.started(activity, ScriptDataFormActivity.class)).setup().get();
		TestUtils.waitFor(() -> TestUtils.screenTexts(form).contains("Discount for Acme"));
		// The value is set on the editor's field object instead of being typed, and confirm then
		// hands it to the script, which must write 15.0 into Acme's discount.
		form.editorGetCampiPerNome(null).get("discount").setObj(15.0);
		form.findViewById(R.id.confirm).performClick();
		TestUtils.waitFor(() -> syncone.modelForTable("customers", ACME).getAsDouble("discount") == 15.0);
	}

	@Test
	public void dashboardButtonRunsItsScript() throws Exception {
		activity = openSection("Dashboard");
		View button = find(TestUtils.homeContent(activity).requireView(), "Mark Delta as called");
		while (!(button instanceof SynconeCampoView)) button = (View) button.getParent();
		button.performClick();
		TestUtils.waitFor(() -> "Called".equals(syncone.modelForTable("customers", "c0000000-0000-0000-0000-000000000004").getAsString("notes")));
	}

	@Test
	public void recordButtonFieldRunsItsScript() throws Exception {
		DettaglioActivity record = Robolectric.buildActivity(DettaglioActivity.class,
				DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", "c0000000-0000-0000-0000-000000000004")).setup().get();
		// The record's fields are laid out asynchronously, so the test waits for the panel list
		// before RecordTest.field looks up the "call" button.
		TestUtils.waitFor(() -> record.findViewById(R.id.panel_content_list) != null);
		RecordTest.field(record, "call").performClick();
		TestUtils.waitFor(() -> "Called".equals(syncone.modelForTable("customers", "c0000000-0000-0000-0000-000000000004").getAsString("notes")));
	}

	@Test
	public void aLuaErrorShowsTheErrorTheCodeBuilds() throws Exception {
		// The second line adds nil to a number, which makes the Lua engine raise an arithmetic
		// error on that line.
		addScript("Broken", "local total = 0\ntotal = total + nil\n");
		activity = runSectionScript("Broken");
		// The line is counted in the script's own code, not in the wrapper the engine runs.
		String error = activity.getString(R.string.SCRIPT_ERROR_s_s_s, "Broken", "E406", "Line 2: attempt to perform arithmetic __add on number and nil");
		// The expected text is built from the same format resource with the script name, error
		// code and message, so the check covers the substitution and not the translated wording.
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(error));
	}

	/** On a new home screen, opens the customers section and runs the script from its actions menu. */
	public static HomeActivity runSectionScript(String name) throws Exception {
		HomeActivity activity = openSection("Customers");
		TestUtils.homeContent(activity).requireView().findViewById(R.id.actions).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.SCRIPT_RUN));
		// The list of scripts opens in a popup window, so it is reached through the application's
		// latest popup and not through the activity's view tree.
		ListView scripts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_b);
		for (int i = 0; i < scripts.getAdapter().getCount(); i++) {
			View row = scripts.getAdapter().getView(i, null, scripts);
			// Each row whose label matches is clicked; if none matches, nothing runs and the
			// activity is returned anyway.
			if (name.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) scripts.performItemClick(row, i, i);
		}
		return activity;
	}

	/** A new home screen showing the section, tapped in the sidebar. */
	private static HomeActivity openSection(String label) throws Exception {
		HomeActivity activity = TestUtils.openHome();
		TestUtils.openSection(activity, label, ModuloFragment.class);
		return activity;
	}

	/** The view showing the text, searched through the view tree. */
	private static View find(View view, String text) {
		// This is a depth-first search that returns the first match in tree order, or null when no
		// TextView carries exactly this text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A section-action script on customers, its body stored encrypted as the app reads it. */
	private void addScript(String name, String lua) throws Exception {
		// DESede needs a 24-byte key, so the key string's UTF-8 bytes must be exactly 24 long or
		// init throws.
		Cipher cipher = Cipher.getInstance("DESede/ECB/ISO10126Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_24_CHAR_DESEDE_KEY_".getBytes(StandardCharsets.UTF_8), "DESede"));
		// The Lua source is wrapped in a JSON object under BODY before it is encrypted, and the
		// encrypted bytes are then stored as Base64 with no line breaks.
		byte[] body = cipher.doFinal(new JSONObject().put("BODY", lua).toString().getBytes(StandardCharsets.UTF_8));
		ContentValues script = new ContentValues();
		script.put("gguid", "60000000-0000-0000-0000-000000000099");
		script.put("scriptname", name);
		script.put("tablename", "customers");
		script.put("scripttype", ScriptUtils.TIPO_SEZIONE);
		script.put("scriptenable", Integer.MAX_VALUE);
		script.put("scriptclient", Integer.MAX_VALUE);
		script.put("scriptbody", Base64.encodeToString(body, Base64.NO_WRAP));
		// The fixed gguid gives the added script a known row id, and TIPO_SEZIONE makes it a
		// section action on customers, so runSectionScript can find it by name.
		syncone.updateRecords("so_scriptslua", Collections.singletonList(script));
	}
}
