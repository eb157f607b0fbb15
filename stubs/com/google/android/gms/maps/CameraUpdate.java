// Stand-in for Google Maps' CameraUpdate (a host service): the area the camera is to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
  final LatLngBounds bounds;

  CameraUpdate(LatLngBounds bounds) {
    this.bounds = bounds;
  }
}
