package info.done.nios4.addons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.Database;
import info.done.standin.StandinServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The add-ons catalogue of a local database made from the shipped template. The catalogue's install links are
 * turned into https:// addresses: the device trusts the stand-in server's HTTPS key, as it would trust a real one.
 */
@RunWith(RobolectricTestRunner.class)
public class AddonsTest {

	/**
	 * Captured when the test instance is built, before setUp replaces the default, so tearDown can
	 * restore it; without the restore, later tests in the same JVM would keep a factory that
	 * trusts a single certificate.
	 */
	private final SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
	private Database db;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		db = TestUtils.createLocalDatabase("Shop");
		// Two PKCS12 stores: server is read from StandinServer's file, while trusted starts empty
		// and receives only the certificate under the alias "standin", never the private key.
		KeyStore trusted = KeyStore.getInstance("PKCS12"), server = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(StandinServer.keyStore())) {
			server.load(in, "standin".toCharArray());
		}
		// Loading with a null stream initialises an empty store, which must happen before
		// setCertificateEntry can be called on it.
		trusted.load(null, null);
		trusted.setCertificateEntry("standin", server.getCertificate("standin"));
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		// Null key managers and a null random source fall back to the defaults, so only the trust
		// managers built from the one certificate are chosen here.
		tls.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	@After
	public void tearDown() {
		HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
		StandinServer.stop();
	}

	@Test
	public void theCatalogueInstallLinkInstallsAPackage() throws Exception {
		// The package is a zip with a single entry, estrazione.txt, whose JSON declares a
		// suppliers table, its name field and a sync_box insert of record s1; the last line of the
		// test waits for that record.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("estrazione.txt"));
			out.write(("{\"data\":{\"SEED\":\"customers-demo\"},"
					+ "\"tables\":[{\"gguid\":\"t1\",\"tid\":20250101000000,\"tablename\":\"suppliers\",\"param\":\"{}\"}],"
					+ "\"fields\":[{\"gguid\":\"f1\",\"tid\":20250101000000,\"tablename\":\"suppliers\",\"fieldname\":\"name\",\"fieldtype\":0,\"param\":\"{}\"}],"
					+ "\"sync_box\":[{\"tablename\":\"suppliers\",\"gguid\":\"s1\",\"command\":\"insert\",\"cvalues\":{\"gguid\":\"s1\",\"name\":\"Parts Inc\"}}]}")
					.getBytes(StandardCharsets.UTF_8));
		}
		StandinServer.addTemplate("Suppliers.nios4", zip.toByteArray());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(TestUtils.context(), HomeActivity.class)).setup().get();
		home.findViewById(R.id.addons_button).performClick();
		AddonsActivity addons = Robolectric.buildActivity(AddonsActivity.class, TestUtils.started(home, AddonsActivity.class)).setup().get();
		// one Close: the categories bring their own
		assertEquals(1, Collections.frequency(TestUtils.screenTexts(addons), addons.getString(R.string.CLOSE)));
		((LinearLayout) addons.findViewById(R.id.list)).getChildAt(3).performClick();
		// The web view only exists once the tapped category has loaded, so its lookup is polled
		// instead of read once.
		TestUtils.waitFor(() -> addons.findViewById(R.id.web_view) != null);
		WebView web = addons.findViewById(R.id.web_view);
		// The page is fetched again through java.net.URL; for an https address this goes through
		// the default socket factory installed in setUp.
		String page = IOUtils.toString(new URL(shadowOf(web).getLastLoadedUrl()), StandardCharsets.UTF_8);
		Matcher link = Pattern.compile("href=\"(install://[^\"]+)\"").matcher(page);
		// The result of find is not checked: on a page without an install link, group(1) throws
		// IllegalStateException and the test fails there.
		link.find();
		// Calling the client's shouldOverrideUrlLoading directly plays the part of a tap on the
		// link; the positive button of the dialog it leaves open is pressed next.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls until record s1 of suppliers can be read back through the database's Syncone.
		TestUtils.waitFor(() -> db.syncone(home).modelForTable("suppliers", "s1") != null);
	}
}
