// Stand-in for Google Maps' MarkerOptions (a host service): what a new marker shows and where.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
  String title = null;
  LatLng position = null;
  BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(0F);

  public MarkerOptions title(String title) {
    this.title = title;
    return this;
  }

  public MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor icon) {
    this.icon = icon;
    return this;
  }
}
