// Stand-in for Google Maps' UiSettings (a host service). The stand-in map draws no tiles, so it has no
// zoom controls to show.
package com.google.android.gms.maps;

public final class UiSettings {
  UiSettings() {
  }

  public void setZoomControlsEnabled(boolean enabled) {
  }
}
