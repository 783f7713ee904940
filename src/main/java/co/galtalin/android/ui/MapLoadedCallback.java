/*
 * Runs once the detail fragment's map has loaded: it pads the map and moves the camera onto the
 * place at zoom 16, then fades in the map container and the directions icon together.
 */
package co.galtalin.android.ui;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

class MapLoadedCallback implements com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback {
  final WifiProviderDetailFragment owner;
  final LatLng position;

  MapLoadedCallback(WifiProviderDetailFragment owner, LatLng position) {
    this.owner = owner;
    this.position = position;
  }

  @Override
  public void onMapLoaded() {
    // Pad the map relative to its container, center on the place, then fade the views in.
    double width = owner.mapContainer.getWidth();
    double height = owner.mapContainer.getHeight();
    // Left padding shifts the camera center into the right part of the map; a 1000 by 2000
    // container gives 600 left and 100 top.
    owner.googleMap.setPadding((int)(width * 0.6), (int)(height * 0.05), 0, 0);
    owner.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(position, 16));
    // Alpha is zeroed before the views become visible so they appear only through the one-second
    // fade, not as a flash.
    owner.mapContainer.setAlpha(0.0f);
    owner.mapContainer.setVisibility(View.VISIBLE);
    owner.directionsIcon.setAlpha(0.0f);
    owner.directionsIcon.setVisibility(View.VISIBLE);
    owner.mapContainer.animate().alpha(1.0f).setDuration(1000).setListener(null);
    owner.directionsIcon.animate().alpha(1.0f).setDuration(1000).setListener(null);
  }
}
