/*
 * Ties the surface lifecycle to the camera. start stores the camera source and opens it at once if
 * the surface already exists; otherwise surfaceCreated opens it later. After each open, the
 * listener receives the preview size and whether the frames are turned by 90 or 270 degrees, which
 * means width and height swap on screen. Losing the surface only clears the flag, and the camera
 * keeps running until stop is called.
 */
package info.done.nios4.utils.vision;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Holds the camera's preview surface. The camera starts once the surface exists; the listener
 * then hears the preview size and whether the frames are turned against the screen.
 */
public class CameraSourcePreview extends FrameLayout implements SurfaceHolder.Callback {

  public interface Listener {
    void onCameraSize(Size size, boolean rotated);
  }

  private final SurfaceView surfaceView;
  private Listener listener;
  private CameraSource cameraSource;
  private boolean surfaceAvailable = false;

  public CameraSourcePreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    surfaceView = new SurfaceView(context);
    surfaceView.getHolder().addCallback(this);
    addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
    this.cameraSource = cameraSource;
    if (surfaceAvailable) startCamera();
  }

  private void startCamera() throws IOException {
    cameraSource.start(surfaceView.getHolder());
    // CameraSource.start returns early when the camera is already open, but the listener is still
    // told the current size.
    if (listener != null && cameraSource.getPreviewSize() != null) {
      int degrees = cameraSource.getRotationDegrees();
      listener.onCameraSize(cameraSource.getPreviewSize(), degrees == 90 || degrees == 270);
    }
  }

  public void stop() {
    if (cameraSource != null) cameraSource.stop();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The flag is set before the camera starts, so any later start call goes straight to the
    // camera.
    surfaceAvailable = true;
    if (cameraSource != null) {
      try {
        startCamera();
      } catch (IOException e) {
        // A start that waited for the surface fails here, out of the fragment's reach.
        Log.e("CameraSourcePreview", "Could not start camera source.", e);
      }
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The camera is not stopped here, so a new surface will not reopen it while it is still open.
    surfaceAvailable = false;
  }
}
