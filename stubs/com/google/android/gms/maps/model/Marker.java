// Stand-in for Google Maps' Marker (a host service): a marker on the stand-in map, with its tag.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
  private final String title;
  private final LatLng position;
  private final int iconColor;
  private final Consumer<Marker> onRemove;
  private Object tag = null;

  /** Made by GoogleMap.addMarker, which is told through onRemove when the marker is removed. */
  public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
    title = options.title;
    position = options.position;
    iconColor = options.icon.color;
    this.onRemove = onRemove;
  }

  public String getTitle() {
    return title;
  }

  public LatLng getPosition() {
    return position;
  }

  /** The colour of the marker's icon, for the stand-in map to draw. */
  public int getIconColor() {
    return iconColor;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public Object getTag() {
    return tag;
  }

  public void remove() {
    onRemove.accept(this);
  }
}
