/*
 * Adapts ML Kit barcode scanning to VisionProcessorBase. detectInImage hands each frame to the
 * scanner client. onSuccess forwards non-empty results to the Listener and can draw each barcode
 * on the overlay. Failures are only logged, and stop closes the scanner client after the base
 * class stops.
 */
package info.done.nios4.utils.barcode;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import info.done.nios4.utils.vision.BarcodeGraphic;
import info.done.nios4.utils.vision.GraphicOverlay;
import info.done.nios4.utils.vision.VisionProcessorBase;

import java.util.List;

public class BarcodeScannerProcessor extends VisionProcessorBase<List<Barcode>> {
  private static final String TAG = "BarcodeProcessor";

  /**
   * Defaults to true, but BarcodeScannerFragment always overrides it from its argument, which
   * defaults to false.
   */
  private boolean showGraphicOverlay = true;
  public void setShowGraphicOverlay(boolean showGraphicOverlay) { this.showGraphicOverlay = showGraphicOverlay; }

  private Listener listener = null;
  public void setListener(Listener listener) { this.listener = listener; }

  private final BarcodeScanner barcodeScanner;

  public BarcodeScannerProcessor(Context context) {
    super(context);
    barcodeScanner = BarcodeScanning.getClient();
  }

  /**
   * The listener is called only when it is set and the list is non-empty. Drawing depends only on
   * showGraphicOverlay, not on the listener.
   */
  @Override
  protected void onSuccess(@NonNull List<Barcode> barcodes, GraphicOverlay graphicOverlay) {
    if (listener != null)
      if (!barcodes.isEmpty())
        listener.onBarcodesDetected(barcodes);

    if (showGraphicOverlay)
      for (int i = 0; i < barcodes.size(); i++)
        graphicOverlay.add(new BarcodeGraphic(graphicOverlay, barcodes.get(i)));
  }

  @Override
  protected void onFailure(@NonNull Exception e) {
    Log.e(TAG, "Barcode detection failed " + e);
  }

  @Override
  protected Task<List<Barcode>> detectInImage(InputImage image) {
    return barcodeScanner.process(image);
  }

  @Override
  public void stop() {
    super.stop();
    barcodeScanner.close();
  }

  //----------------------------------------------------------------------------------------------
  //  Listener interface
  //----------------------------------------------------------------------------------------------

  public interface Listener {
    /**
     * Only ever receives a non-empty list from onSuccess.
     */
    void onBarcodesDetected(List<Barcode> barcodes);
  }

}
