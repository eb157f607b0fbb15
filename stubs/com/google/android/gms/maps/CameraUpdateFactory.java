// Stand-in for Google Maps' CameraUpdateFactory (a host service). Without tiles there are no pixels, so
// the padding around the bounds is not used.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
  private CameraUpdateFactory() {
  }

  public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
    return new CameraUpdate(bounds);
  }
}
