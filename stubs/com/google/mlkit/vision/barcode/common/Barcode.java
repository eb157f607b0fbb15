// Stand-in for ML Kit's Barcode (a host service): a barcode found in a frame, its text and where it is.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

public final class Barcode {
  private final String rawValue;
  private final Rect boundingBox;

  /** Made by the stand-in BarcodeScanner. */
  public Barcode(String rawValue, Rect boundingBox) {
    this.rawValue = rawValue;
    this.boundingBox = boundingBox;
  }

  /** The barcodes read here carry plain text, so it is shown as it is. */
  public String getDisplayValue() {
    return rawValue;
  }

  public Rect getBoundingBox() {
    return boundingBox;
  }
}
