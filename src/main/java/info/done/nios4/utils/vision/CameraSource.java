/*
 * Opens the camera and picks the supported preview size closest in pixel count to the requested
 * one. It turns the display to match the screen and forwards each NV21 preview frame, with its
 * size and rotation, to whichever processor was set last. A second start while the camera is open
 * does nothing. stop releases the camera, and release also stops the processor. start and stop are
 * synchronized on this object.
 */
package info.done.nios4.utils.vision;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The back camera: shows its preview on a surface and hands every preview frame (NV21) to the
 * frame processor, turned to match the screen.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

  private final Activity activity;
  private final GraphicOverlay overlay;
  private VisionProcessorBase<?> processor;
  private Camera camera;
  private int requestedWidth = 1280;
  private int requestedHeight = 720;
  private Size previewSize;
  private int rotationDegrees;

  public CameraSource(Activity activity, GraphicOverlay overlay) {
    this.activity = activity;
    this.overlay = overlay;
  }

  public void setMachineLearningFrameProcessor(VisionProcessorBase<?> processor) {
    this.processor = processor;
  }

  public void setCameraPreviewSize(int width, int height) {
    requestedWidth = width;
    requestedHeight = height;
  }

  public Size getPreviewSize() {
    return previewSize;
  }

  /** Degrees the frames must turn to be upright on the screen (0 or 180: landscape frames). */
  public int getRotationDegrees() {
    return rotationDegrees;
  }

  public synchronized void start(SurfaceHolder holder) throws IOException {
    if (camera != null) return;
    try {
      camera = Camera.open();
    } catch (RuntimeException e) {
      throw new IOException("Cannot open the camera", e);
    }
    if (camera == null) throw new IOException("No camera on this device");
    Camera.Parameters parameters = camera.getParameters();
    Camera.Size best = null;
    for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
      // Sizes are compared by area, not shape. With the default 1280x720 (921,600 px), 1024x768
      // (786,432, off by 135,168) beats 1280x960 (1,228,800, off by 307,200). On a tie the earlier
      // size stays, because the comparison is strict.
      if (best == null || Math.abs(s.width * s.height - requestedWidth * requestedHeight) < Math.abs(best.width * best.height - requestedWidth * requestedHeight))
        best = s;
    }
    if (best != null) parameters.setPreviewSize(best.width, best.height);
    parameters.setPreviewFormat(ImageFormat.NV21);
    camera.setParameters(parameters);
    // The size is read back from the camera because best may be null, in which case no size was
    // set here.
    Camera.Size size = camera.getParameters().getPreviewSize();
    previewSize = new Size(size.width, size.height);

    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
    int screen = new int[] {0, 90, 180, 270}[activity.getWindowManager().getDefaultDisplay().getRotation() % 4];
    // Example: sensor orientation 90 with the screen at rotation 90 gives (90 - 90 + 360) % 360 =
    // 0, while a portrait screen (0) gives 90. Adding 360 keeps the result from going negative.
    rotationDegrees = (info.orientation - screen + 360) % 360;
    camera.setDisplayOrientation(rotationDegrees);

    camera.setPreviewCallback((data, cam) -> {
      // The field is copied to a local so that the null check and the call use the same processor,
      // even if another thread swaps it.
      VisionProcessorBase<?> p = processor;
      if (p != null && data != null)
        p.processFrame(ByteBuffer.wrap(data), previewSize.getWidth(), previewSize.getHeight(), rotationDegrees, overlay);
    });
    if (holder != null) camera.setPreviewDisplay(holder);
    camera.startPreview();
  }

  public synchronized void stop() {
    if (camera == null) return;
    // The callback is cleared before the preview stops, so no frame reaches the processor once the
    // camera is released.
    camera.setPreviewCallback(null);
    camera.stopPreview();
    camera.release();
    camera = null;
  }

  public void release() {
    stop();
    if (processor != null) processor.stop();
  }
}
