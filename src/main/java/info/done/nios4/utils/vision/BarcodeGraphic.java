/*
 * Draws one detected barcode on the overlay: a green outline around its bounding box and its
 * display value as text below the box. Frame coordinates are mapped to view coordinates by the
 * overlay's translate helpers.
 */
package info.done.nios4.utils.vision;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * A found barcode: its box and its value.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

  private final Barcode barcode;
  private final Paint paint = new Paint();

  public BarcodeGraphic(GraphicOverlay overlay, Barcode barcode) {
    super(overlay);
    this.barcode = barcode;
    paint.setColor(Color.GREEN);
    paint.setStrokeWidth(4f);
    paint.setTextSize(36f);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect box = barcode.getBoundingBox();
    if (box == null) return;
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawRect(translateX(box.left), translateY(box.top), translateX(box.right), translateY(box.bottom), paint);
    paint.setStyle(Paint.Style.FILL);
    // The text baseline sits one text size (36 px) below the box's bottom edge, so the value
    // appears under the outline. String.valueOf turns a null display value into the text "null".
    canvas.drawText(String.valueOf(barcode.getDisplayValue()), translateX(box.left), translateY(box.bottom) + paint.getTextSize(), paint);
  }
}
