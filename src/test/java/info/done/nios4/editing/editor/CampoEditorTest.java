package info.done.nios4.editing.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import info.done.nios4.R;
import info.done.nios4.TestUtils;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.master.Database;
import info.done.nios4.utils.barcode.BarcodeScannerFragment;
import info.done.nios4.utils.ui.ImageViewerActivity;
import info.done.standin.StandinServer;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The text and image field editors of a product of a local database made from the shipped template. */
@RunWith(RobolectricTestRunner.class)
public class CampoEditorTest {

	private static final String WIDGET = "90000000-0000-0000-0000-000000000001";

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
	public void aBarcodeReadByTheScannerLandsInTheTextField() throws Exception {
		Syncone syncone = db.syncone(TestUtils.context());
		ContentValues name = Syncone.getFirst(syncone.modelForTable("so_fields", null, null, "tablename = ? AND fieldname = ?", new String[]{"products", "name"}));
		name.put("param", "{\"BARCODE\":1}");
		syncone.updateFields(Collections.singletonList(name));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

		DettaglioActivity activity = openField(WIDGET, "name");
		activity.findViewById(R.id.barcode).performClick();
		TestUtils.waitFor(() -> activity.findViewById(R.id.preview) != null);
		SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
		Fragment scanner = activity.getSupportFragmentManager().findFragmentById(R.id.editor_content).getChildFragmentManager().findFragmentById(R.id.barcode_scanner);
		TestUtils.waitFor(() -> camera(scanner) != null);
		Camera camera = camera(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode("4006381333931", BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) nv21[(y + size.height / 4) * size.width + x + size.width / 4] = 0;
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		EditText value = activity.findViewById(R.id.value);
		TestUtils.waitFor(() -> "4006381333931".equals(value.getText().toString()));
	}

	@Test
	public void anImageFieldsPictureOpensInTheViewer() throws Exception {
		DettaglioActivity activity = openField(WIDGET, "photo");
		TestUtils.waitFor(() -> activity.findViewById(R.id.view).isEnabled());
		activity.findViewById(R.id.view).performClick();
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, TestUtils.started(activity, ImageViewerActivity.class)).setup().get();
		SubsamplingScaleImageView picture = viewer.findViewById(R.id.viewer);
		TestUtils.waitFor(() -> picture.getSWidth() > 0);
		assertEquals(8, picture.getSWidth());
	}

	/** The record's detail screen with the editor of the field open. */
	private static DettaglioActivity openField(String record, String field) throws Exception {
		DettaglioActivity activity = Robolectric.buildActivity(DettaglioActivity.class, DettaglioActivity.buildIntentForEditing(TestUtils.context(), "products", record)).setup().get();
		TestUtils.waitFor(() -> campoView(activity.getWindow().getDecorView(), field) != null);
		campoView(activity.getWindow().getDecorView(), field).performClick();
		TestUtils.waitFor(() -> activity.getEditor().isOpen());
		return activity;
	}

	private static View campoView(View v, String field) {
		if (v instanceof SynconeCampoView && ((SynconeCampoView) v).getCampo() != null && field.equals(((SynconeCampoView) v).getCampo().getNomeCampo())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = campoView(((ViewGroup) v).getChildAt(i), field);
			if (found != null) return found;
		}
		return null;
	}

	/** The device camera the scanner opened. */
	private static Camera camera(Fragment scanner) {
		try {
			Field source = TestUtils.field(BarcodeScannerFragment.class, "cameraSource");
			return (Camera) TestUtils.field(source.getType(), "camera").get(source.get(scanner));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
