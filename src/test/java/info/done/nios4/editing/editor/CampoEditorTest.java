/*
 * Exercises the field editors of the record screen on a local database created in setUp, reusing
 * RecordTest's open and field to reach a field before acting on its editor. edit runs one Edit
 * step on the editor_content view and saves the record. It then polls Syncone until the stored
 * value contains the expected text, so each call in eachKindOfFieldIsEditedAndSaved is one full
 * round trip. The barcode test opens two scanners, feeds each camera a generated QR frame through
 * scan, and checks the code field and a new purchase row. camera reaches the scanner's device
 * camera by reflection.
 */
package info.done.nios4.editing.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.editing.RecordTest;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.editing.grid.GridBarcodeScannerActivity;
import info.done.nios4.master.Database;
import info.done.nios4.utils.barcode.BarcodeScannerFragment;
import info.done.nios4.utils.ui.ImageViewerActivity;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The field editors of the records of a local database made from the shipped template. */
@RunWith(RobolectricTestRunner.class)
public class CampoEditorTest {

	/**
	 * gguids of template records, a product, a customer and an appointment, used as the records
	 * whose fields are edited.
	 */
	private static final String WIDGET = "90000000-0000-0000-0000-000000000001";
	private static final String ACME = "c0000000-0000-0000-0000-000000000001";
	private static final String MEETING = "80000000-0000-0000-0000-000000000001";

	private Database db;

	@Before
	public void setUp() throws Exception {
		TestUtils.startServer();
		db = TestUtils.createLocalDatabase("Shop");
	}

	@After
	public void tearDown() {
		StandinServer.stop();
	}

	@Test
	public void barcodesReadByTheScannersFillTheTextFieldAndAddARow() throws Exception {
		// The scanner needs the camera permission and a camera to open; camera 0 is registered
		// with orientation 90.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		// Gives every MediaPlayer source an empty MediaInfo, so ShadowMediaPlayer accepts whatever
		// source is set during the scan.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

		// the product's code field
		DettaglioActivity activity = openField("products", WIDGET, "code");
		// The barcode button of the open code editor starts a scanner inside it; scan reaches that
		// fragment through the editor fragment's child fragment manager.
		activity.findViewById(R.id.barcode).performClick();
		TestUtils.waitFor(() -> activity.findViewById(R.id.preview) != null);
		scan(activity, activity.getSupportFragmentManager().findFragmentById(R.id.editor_content).getChildFragmentManager().findFragmentById(R.id.barcode_scanner), "5901234123457");
		EditText value = activity.findViewById(R.id.value);
		// The code read is expected in the editor's value field before OK confirms it.
		TestUtils.waitFor(() -> "5901234123457".equals(value.getText().toString()));
		activity.findViewById(R.id.action_ok).performClick();

		// the camera of the customer's purchases adds a row of the product with the code read
		DettaglioActivity acme = Robolectric.buildActivity(DettaglioActivity.class, DettaglioActivity.buildIntentForEditing(TestUtils.context(), "customers", ACME)).setup().get();
		TabLayout tabs = acme.findViewById(R.id.tabs);
		// The purchases tab is found by its tag customers_rows rather than by its position.
		for (int i = 0; i < tabs.getTabCount(); i++) if ("customers_rows".equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).select();
		TestUtils.waitFor(() -> acme.findViewById(R.id.barcode_reading) != null && acme.findViewById(R.id.barcode_reading).isShown());
		((ViewGroup) acme.findViewById(R.id.barcode_reading)).getChildAt(1).performClick();
		GridBarcodeScannerActivity popup = Robolectric.buildActivity(GridBarcodeScannerActivity.class, TestUtils.started(acme, GridBarcodeScannerActivity.class)).setup().get();
		TestUtils.waitFor(() -> popup.findViewById(R.id.preview) != null);
		scan(popup, popup.getSupportFragmentManager().findFragmentById(R.id.scanner_container), "4006381333955");
		// Scanning this code must add a row that shows Gizmo to the record's sub-table.
		TestUtils.waitFor(() -> TestUtils.screenTexts(acme.findViewById(R.id.tabella_aggiuntiva_container)).contains("Gizmo"));
	}

	/** The editors of the template's other kinds of field: each opened from the record screen, a value set, saved and read back. */
	@Test
	public void eachKindOfFieldIsEditedAndSaved() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// An empty temporary file; its generated name is what the contract field must store.
		File pdf = File.createTempFile("contract", ".pdf");
		edit("customers", ACME, "email", type("info@acme.example"), "info@acme.example");
		edit("customers", ACME, "website", type("https://acme.example"), "https://acme.example");
		edit("customers", ACME, "phone", type("+39 02 1234"), "+39 02 1234");
		edit("customers", ACME, "terms", tap("30 days"), "30 days");
		edit("customers", ACME, "channels", check("E-mail"), "E-mail");
		// For mailings the choice Offers is stored as 2, so the check is on the stored number, not
		// the label.
		edit("customers", ACME, "mailings", check("Offers"), "2");
		edit("customers", ACME, "contract", (activity, editor) -> {
			editor.findViewById(R.id.edit).performClick();
			TestUtils.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
			// The editor's start request is answered with RESULT_OK and the temporary file's Uri,
			// as a document chooser would answer it.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
			editor.findViewById(R.id.action_ok).performClick();
		}, pdf.getName());
		// For a purchase row's code, tapping Gizmo must store that product's code, not its name.
		edit("customers_rows", "c1000000-0000-0000-0000-000000000001", "code", tap("Gizmo"), "4006381333955");
		// 22 typed into vat is stored as the double 22.0, hence the expected text.
		edit("products", WIDGET, "vat", type("22"), "22.0");
		edit("products", WIDGET, "colour", (activity, editor) -> {
			ListView list = editor.findViewById(R.id.list);
			// Taps the sixth entry of the colour list, which must store Color.RED as its int
			// value.
			list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		}, String.valueOf(Color.RED));
		edit("products", WIDGET, "sheet", (activity, editor) -> {
			editor.findViewById(R.id.edit).performClick();
			// The sheet's edit button opens a text editor, which type's step fills and confirms.
			type("<p>Blue</p>").on(activity, editor);
		}, "<p>Blue</p>");
		// the 31st of a month, moved to a shorter month, becomes its last day
		Syncone syncone = db.syncone(TestUtils.context());
		// Stores a since value on the 31st before the editor opens, so that changing the month in
		// the picker lands on a shorter month.
		ContentValues acme = syncone.modelForTable("customers", ACME);
		acme.put("since", 20240131000000L);
		syncone.updateRecords("customers", Collections.singletonList(acme));
		edit("customers", ACME, "since", (activity, editor) -> {
			TestUtils.tapText(editor.findViewById(R.id.value_date), "January 2024");
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			((NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).setValue(1);
			TestUtils.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
			TestUtils.click(editor.findViewById(R.id.action_ok));
		}, "20240229");
		edit("appointments", MEETING, "status", tap("Done"), "Done");
		edit("appointments", MEETING, "priority", tap("High"), "3");
		edit("appointments", MEETING, "slot", tap("Afternoon"), "Afternoon");
		edit("appointments", MEETING, "assignee", tap("admin"), "admin");
		edit("appointments", MEETING, "signature", (activity, editor) -> {
			View firma = editor.findViewById(R.id.firma);
			// A touch down at (10,10) and up at (50,40) draws one stroke, so the signature is not
			// empty; the stored value must contain gguidfile.
			firma.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			firma.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 50, 40, 0));
			editor.findViewById(R.id.action_ok).performClick();
		}, "gguidfile");
	}

	/**
	 * One editing step, run with the record screen and its editor_content view.
	 */
	private interface Edit { void on(DettaglioActivity activity, View editor) throws Exception; }

	/** Opens the field's editor in the record screen, edits it and saves the record; waits for the value saved. */
	private void edit(String table, String record, String field, Edit edit, String saved) throws Exception {
		DettaglioActivity activity = openField(table, record, field);
		edit.on(activity, activity.findViewById(R.id.editor_content));
		TestUtils.click(activity, R.id.save);
		Syncone syncone = db.syncone(activity);
		// contains rather than equals lets the stored value be longer than the expected text, as
		// with the since field.
		TestUtils.waitFor(() -> syncone.modelForTable(table, record).getAsString(field).contains(saved));
	}

	private static Edit type(String text) {
		// For text editors: sets the value, then confirms with OK.
		return (activity, editor) -> {
			((EditText) editor.findViewById(R.id.value)).setText(text);
			editor.findViewById(R.id.action_ok).performClick();
		};
	}

	/** Taps the choice, which the editor confirms. */
	private static Edit tap(String label) {
		// No OK press: the editor is expected to confirm a single choice by itself.
		return (activity, editor) -> TestUtils.tapText(editor.findViewById(R.id.list), label);
	}

	/** Checks the choice and confirms. */
	private static Edit check(String label) {
		return (activity, editor) -> {
			// Unlike tap, the editor stays open after choosing, so OK is pressed afterwards.
			tap(label).on(activity, editor);
			editor.findViewById(R.id.action_ok).performClick();
		};
	}

	@Test
	public void anImageFieldsPictureOpensInTheViewer() throws Exception {
		DettaglioActivity activity = openField("products", WIDGET, "photo");
		// The view button is polled until it is enabled before it is clicked.
		TestUtils.waitFor(() -> activity.findViewById(R.id.view).isEnabled());
		activity.findViewById(R.id.view).performClick();
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, TestUtils.started(activity, ImageViewerActivity.class)).setup().get();
		SubsamplingScaleImageView picture = viewer.findViewById(R.id.viewer);
		// The picture decodes in the background and getSWidth stays 0 until then; the decoded
		// source must be 8 pixels wide.
		TestUtils.waitFor(() -> picture.getSWidth() > 0);
		assertEquals(8, picture.getSWidth());
	}

	/** The record's detail screen with the editor of the field open. */
	private static DettaglioActivity openField(String table, String record, String field) throws Exception {
		DettaglioActivity activity = RecordTest.open(DettaglioActivity.buildIntentForEditing(TestUtils.context(), table, record));
		RecordTest.field(activity, field).performClick();
		// The editor is polled until it reports itself open after the click.
		TestUtils.waitFor(() -> activity.getEditor().isOpen());
		return activity;
	}

	/** Shows the code to the camera of the scanner on the screen. */
	private static void scan(Activity screen, Fragment scanner, String code) throws Exception {
		// The preview's first child is the SurfaceView; calling each surfaceCreated callback of
		// its fake holder by hand stands for the surface becoming ready, after which the scanner's
		// camera is polled for.
		SurfaceView surface = (SurfaceView) ((ViewGroup) screen.findViewById(R.id.preview)).getChildAt(0);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
		TestUtils.waitFor(() -> camera(scanner) != null);
		Camera camera = camera(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR square is half the preview height on each side.
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
		// An NV21 frame holds width×height luma bytes plus half as many chroma bytes; for a
		// 640×480 preview that is 460800 bytes, all set to 255, so the luma is white.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Dark modules become 0 in the luma plane only, offset by a quarter of the width
				// and height: with 640×480, a 240-pixel square from column 160 and row 120, so its
				// rows stay below 360.
				if (qr.get(x, y)) nv21[(y + size.height / 4) * size.width + x + size.width / 4] = 0;
			}
		}
		// Hands the frame to the preview callback registered on the camera, as if the camera had
		// captured it.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** The device camera the scanner opened. */
	private static Camera camera(Fragment scanner) {
		try {
			// Reads the private cameraSource of BarcodeScannerFragment, then the camera field of
			// that field's declared type; a missing field ends the test with AssertionError.
			Field source = TestUtils.field(BarcodeScannerFragment.class, "cameraSource");
			return (Camera) TestUtils.field(source.getType(), "camera").get(source.get(scanner));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
