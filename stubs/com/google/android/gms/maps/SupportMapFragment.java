// Stand-in for Google Maps' SupportMapFragment (a host service): a fragment whose view is the stand-in
// map (see GoogleMap), handed to getMapAsync callbacks on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
  private GoogleMap map = null;
  private final List<OnMapReadyCallback> waiting = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout markers = new LinearLayout(inflater.getContext());
    markers.setOrientation(LinearLayout.VERTICAL);
    ScrollView view = new ScrollView(inflater.getContext());
    view.addView(markers);
    map = new GoogleMap(markers);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
    waiting.clear();
    for (OnMapReadyCallback callback : callbacks) getMapAsync(callback);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    map = null;
  }

  /**
   * There is no main-thread check here, whereas the Maps SDK throws when getMapAsync is called off
   * the main thread.
   */
  public void getMapAsync(OnMapReadyCallback callback) {
    final GoogleMap ready = map;
    if (ready == null) waiting.add(callback);
    else new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
  }
}
