// Stand-in for the com.lorenzostanco.utils library: decodes image files into bitmaps.
package com.lorenzostanco.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {

  /** Returns null when the file can't be decoded. */
  public static Bitmap load(String path) {
    return BitmapFactory.decodeFile(path);
  }

  /**
   * Decodes at the largest power-of-two reduction that still covers width x height; a size of 0
   * (a view not yet laid out) keeps the full size.
   */
  public static Bitmap load(String path, int width, int height) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, o);
    int sample = 1;
    if (width > 0 && height > 0)
      while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) sample *= 2;
    o.inJustDecodeBounds = false;
    o.inSampleSize = sample;
    return BitmapFactory.decodeFile(path, o);
  }
}
