package info.done.nios4.utils.vision;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;

/**
 * Hands camera frames to a detector one at a time: frames that arrive while one is being
 * processed are dropped. Results and failures come back on the main thread.
 */
public abstract class VisionProcessorBase<T> {

  private boolean busy = false;
  private boolean stopped = false;

  public VisionProcessorBase(Context context) {
  }

  /** An NV21 frame of the given size, turned by rotationDegrees to be upright. */
  public synchronized void processFrame(ByteBuffer nv21, int width, int height, int rotationDegrees, GraphicOverlay overlay) {
    if (busy || stopped) return;
    busy = true;
    boolean turned = rotationDegrees == 90 || rotationDegrees == 270;
    overlay.setImageSourceInfo(turned ? height : width, turned ? width : height);
    detectInImage(InputImage.fromByteBuffer(nv21, width, height, rotationDegrees, InputImage.IMAGE_FORMAT_NV21))
        .addOnSuccessListener(results -> {
          overlay.clear();
          onSuccess(results, overlay);
          done();
        })
        .addOnFailureListener(e -> {
          onFailure(e);
          done();
        });
  }

  private synchronized void done() {
    busy = false;
  }

  public void stop() {
    stopped = true;
  }

  protected abstract Task<T> detectInImage(InputImage image);

  protected abstract void onSuccess(@NonNull T results, GraphicOverlay graphicOverlay);

  protected abstract void onFailure(@NonNull Exception e);
}
