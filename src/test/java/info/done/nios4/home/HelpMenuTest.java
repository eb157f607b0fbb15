package info.done.nios4.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.AboutActivity;
import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.video.VideoInAppActivity;
import info.done.standin.StandinServer;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The help menu's about, support and video jobs on a local database made from the shipped template. */
@RunWith(RobolectricTestRunner.class)
public class HelpMenuTest {

	private HomeActivity activity;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		TestUtils.createLocalDatabase("Shop");
	}

	@After
	public void tearDown() {
		StandinServer.stop();
		// Cleared so the video folder does not carry over to later tests in the same JVM.
		System.clearProperty("standin.videos");
	}

	private void openHome() {
		// Builds HomeActivity through create, start and resume, so its views exist for the clicks
		// that follow.
		activity = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheLinks() throws Exception {
		openHome();
		activity.findViewById(R.id.help_icon).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.HELP_MENU_ABOUT));
		// Robolectric only records the intent for About, so the test builds that activity itself
		// from the recorded intent.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, TestUtils.started(activity, AboutActivity.class)).setup().get();
		assertTrue(TestUtils.screenTexts(about).contains(about.getString(R.string.VERSION_s, App.getAppVersionString(about))));

		List<String> opened = new ArrayList<>();
		// Each link is clicked in turn and the started intent is taken right after. The order of
		// the list must match the four URL resources compared below.
		for (int link : new int[]{R.id.link_website, R.id.link_licenza, R.id.link_privacy, R.id.link_d_one}) {
			about.findViewById(link).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			opened.add(shadowOf(about).getNextStartedActivity().getDataString());
		}
		assertEquals(List.of(about.getString(R.string.config_website_url), about.getString(R.string.config_license_url),
				about.getString(R.string.config_privacy_url), about.getString(R.string.config_done_url)), opened);
	}

	@Test
	public void supportRequestOpensTheTicketPageAndNeedsAnEmail() throws Exception {
		openHome();
		activity.findViewById(R.id.database_button).performClick();
		TestUtils.waitFor(() -> activity.findViewById(R.id.contact_us) != null);
		activity.findViewById(R.id.contact_us).performClick();
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.FIELD_VALIDATION_ERROR)));
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();

		TestUtils.signUp("owner@example.com", "pass");
		TestUtils.logIn("owner@example.com", "pass");
		activity.findViewById(R.id.help_icon).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.HELP_MENU_ASSISTENZA));
		TestUtils.tapMenuItem(activity.getString(R.string.HELP_MENU_ASSISTENZA_CONTATTACI));
		TestUtils.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		String url = shadowOf(activity).getNextStartedActivity().getDataString();
		// Fetches the ticket page the app opened. The server answers with the ticket as JSON.
		JSONObject ticket = new JSONObject(IOUtils.toString(new URL(url), StandardCharsets.UTF_8));
		assertEquals("owner@example.com", ticket.getString("email"));
		// The info text names the open database with the "(locale)" suffix, as the literal shows.
		assertTrue(ticket.get("info").toString().contains("Shop (locale)"));
	}

	@Test
	public void sendTheDatabaseToSupport() throws Exception {
		openHome();
		activity.findViewById(R.id.help_icon).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.HELP_MENU_ASSISTENZA));
		TestUtils.tapMenuItem(activity.getString(R.string.HELP_MENU_ASSISTENZA_INVA_DB));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtils.waitFor(() -> TestUtils.dialogTexts().contains(activity.getString(R.string.HELP_MENU_ASSISTENZA_INVA_DB_SUCCESS)));
		// The support upload is stored on the server as upload number 1 under "support". Its first
		// entry is the data file holding the template records.
		try (ZipInputStream zip = new ZipInputStream(new URL("http://127.0.0.1:8765/uploads/support/1.zip").openStream())) {
			assertEquals("estrazione.txt", zip.getNextEntry().getName());
			assertTrue(IOUtils.toString(zip, StandardCharsets.UTF_8).contains("Acme Corp"));
		}
	}

	@Test
	public void theVideoListOpensAVideo() throws Exception {
		File videos = Files.createTempDirectory("videos").toFile();
		// The file only has to exist for the server to list it. The test checks the player's URI,
		// never the file's contents.
		Files.write(new File(videos, "intro.mp4").toPath(), new byte[]{0, 0, 0, 24});
		System.setProperty("standin.videos", videos.getPath());

		openHome();
		activity.findViewById(R.id.help_icon).performClick();
		TestUtils.tapMenuItem(activity.getString(R.string.HELP_MENU_VIDEO_INAPP));
		// Goes through the menu levels: first a group, then the video titled "Getting started".
		TestUtils.tapMenuItem("Customers");
		TestUtils.tapMenuItem("Getting started");
		TestUtils.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		VideoInAppActivity player = Robolectric.buildActivity(VideoInAppActivity.class, TestUtils.started(activity, VideoInAppActivity.class)).setup().get();
		TestUtils.waitFor(() -> !player.getSupportFragmentManager().getFragments().isEmpty());
		// The player shows its page in a fragment. The checks expect child 0 to be the VideoView
		// and child 1 the title.
		ViewGroup page = (ViewGroup) player.getSupportFragmentManager().getFragments().get(0).requireView();
		assertEquals("http://127.0.0.1:8765/videos/intro.mp4", shadowOf((VideoView) page.getChildAt(0)).getVideoURIString());
		// the title reads in white on the player's dark background
		assertEquals("Getting started", ((TextView) page.getChildAt(1)).getText().toString());
		assertEquals(Color.WHITE, ((TextView) page.getChildAt(1)).getCurrentTextColor());
	}
}
