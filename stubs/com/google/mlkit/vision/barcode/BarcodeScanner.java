// Stand-in for ML Kit's BarcodeScanner (a host service): finds every barcode in a frame, in any of the
// formats zxing reads, on a worker thread of its own; coordinates are those of the upright frame.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BarcodeScanner {
  private final ExecutorService worker = Executors.newSingleThreadExecutor();

  BarcodeScanner() {
  }

  public Task<List<Barcode>> process(InputImage image) {
    return Tasks.call(worker, () -> detect(image));
  }

  private static List<Barcode> detect(InputImage image) {
    int[] size = new int[2];
    byte[] luminance = image.getUprightLuminance(size);
    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
        new PlanarYUVLuminanceSource(luminance, size[0], size[1], 0, 0, size[0], size[1], false)));
    List<Barcode> barcodes = new ArrayList<>();
    try {
      Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader())
          .decodeMultiple(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
      for (Result result : results) {
        Rect box = null;
        ResultPoint[] points = result.getResultPoints() != null ? result.getResultPoints() : new ResultPoint[0];
        for (ResultPoint p : points) {
          if (p == null) continue;
          // The box spans zxing's result points, which for a QR code are finder-pattern centres,
          // so it can fall short of the code's edges that ML Kit's box covers. With no points, it
          // stays null.
          if (box == null) box = new Rect((int) p.getX(), (int) p.getY(), (int) p.getX(), (int) p.getY());
          else box.union((int) p.getX(), (int) p.getY());
        }
        barcodes.add(new Barcode(result.getText(), box));
      }
    } catch (NotFoundException e) {
      // nothing in this frame
    }
    return barcodes;
  }

  public void close() {
    worker.shutdown();
  }
}
