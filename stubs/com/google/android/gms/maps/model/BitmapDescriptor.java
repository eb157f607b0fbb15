// Stand-in for Google Maps' BitmapDescriptor (a host service): a marker icon, the default pin in a colour.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
  final int color;

  BitmapDescriptor(int color) {
    this.color = color;
  }
}
