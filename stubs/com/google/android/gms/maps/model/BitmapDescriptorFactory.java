// Stand-in for Google Maps' BitmapDescriptorFactory (a host service): makes marker icons.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {
  private BitmapDescriptorFactory() {
  }

  /** The default pin in the given hue, from 0 up to (not including) 360. */
  public static BitmapDescriptor defaultMarker(float hue) {
    if (hue < 0F || hue >= 360F) throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
    return new BitmapDescriptor(Color.HSVToColor(new float[] {hue, 1F, 0.8F}));
  }
}
