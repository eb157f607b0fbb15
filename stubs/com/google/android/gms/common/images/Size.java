// Stand-in for Google Play services' com.google.android.gms.common.images.Size (not in the served
// basement jar): a width and a height.
package com.google.android.gms.common.images;

public class Size {
  private final int width;
  private final int height;

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
