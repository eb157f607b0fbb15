// Stand-in for Google Maps' GoogleMap (a host service): keeps the markers, the camera and the listeners,
// with no tiles. It draws, as a list, the info window (title) of each marker the camera shows; tapping
// one is a click on that info window.
package com.google.android.gms.maps;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
  public interface OnInfoWindowClickListener {
    void onInfoWindowClick(Marker marker);
  }

  private final ViewGroup view;
  private final UiSettings uiSettings = new UiSettings();
  private final List<Marker> markers = new ArrayList<>();
  private final Runnable render = this::render;
  private OnInfoWindowClickListener infoWindowClickListener = null;
  /** The area the camera shows; null before the first camera move: the whole world. */
  private LatLngBounds camera = null;

  GoogleMap(ViewGroup view) {
    this.view = view;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    infoWindowClickListener = listener;
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options, removed -> {
      markers.remove(removed);
      changed();
    });
    markers.add(marker);
    changed();
    return marker;
  }

  public void animateCamera(CameraUpdate update) {
    camera = update.bounds;
    changed();
  }

  /** Many changes in a row are drawn once. */
  private void changed() {
    view.removeCallbacks(render);
    view.post(render);
  }

  private void render() {
    view.removeAllViews();
    for (Marker marker : markers) {
      if (camera != null && !camera.contains(marker.getPosition())) continue;
      TextView label = new TextView(view.getContext());
      label.setText("\u25CF " + marker.getTitle());
      label.setTextColor(marker.getIconColor());
      label.setOnClickListener(v -> {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
      });
      view.addView(label);
    }
  }
}
