// Stand-in for ML Kit's InputImage (a host service): a camera frame (NV21 bytes) and its rotation.
package com.google.mlkit.vision.common;

import java.nio.ByteBuffer;

public final class InputImage {
  public static final int IMAGE_FORMAT_NV21 = 17;

  final ByteBuffer data;
  final int width, height, rotation;

  private InputImage(ByteBuffer data, int width, int height, int rotation) {
    this.data = data;
    this.width = width;
    this.height = height;
    this.rotation = rotation;
  }

  /** Only NV21 frames, as cameras give them, are taken; rotationDegrees is 0, 90, 180 or 270. */
  public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
    if (format != IMAGE_FORMAT_NV21) throw new IllegalArgumentException("Unsupported image format " + format);
    return new InputImage(byteBuffer, width, height, rotationDegrees);
  }

  /** For the stand-in scanner: the luminance plane turned upright; its width and height go to size. */
  public byte[] getUprightLuminance(int[] size) {
    byte[] y = new byte[width * height];
    ByteBuffer frame = data.duplicate();
    frame.rewind();
    frame.get(y);
    boolean swap = rotation == 90 || rotation == 270;
    int w = swap ? height : width, h = swap ? width : height;
    size[0] = w;
    size[1] = h;
    if (rotation == 0) return y;
    byte[] out = new byte[w * h];
    for (int r = 0; r < height; r++) {
      for (int c = 0; c < width; c++) {
        int x = rotation == 90 ? height - 1 - r : rotation == 180 ? width - 1 - c : r;
        int z = rotation == 90 ? c : rotation == 180 ? height - 1 - r : width - 1 - c;
        out[z * w + x] = y[r * width + c];
      }
    }
    return out;
  }
}
