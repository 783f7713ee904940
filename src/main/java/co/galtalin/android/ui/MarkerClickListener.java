package co.galtalin.android.ui;

import android.view.View;

import co.galtalin.api.client.model.place.WifiProvider;

class MarkerClickListener implements com.google.android.gms.maps.c_2.d_2 {
  final HomeFragment owner;
  final com.google.android.gms.maps.c_2 map;

  MarkerClickListener(HomeFragment owner, com.google.android.gms.maps.c_2 map) {
    this.owner = owner;
    this.map = map;
  }

  @Override
  public boolean a(com.google.android.gms.maps.model.e_2 marker) {
    owner.searchAreaButton.setVisibility(View.GONE);
    // Clicking the already selected marker only hides the search-area button.
    if (marker != owner.selectedMarker) {
      android.support.v4.app.n activity = owner.i();
      // Without an activity no icon can be built, so the selection is left unchanged.
      if (activity != null) {
        // Restore the previously selected marker's icon before highlighting the new one.
        if (owner.selectedMarker != null) {
          // The cast assumes every marker on this map holds a WifiProvider. Any other value throws
          // ClassCastException.
          WifiProvider wifiProvider = (WifiProvider) owner.selectedMarker.b();
          owner.selectedMarker.a(com.google.android.gms.maps.model.b_2.a(owner.markerIconFactory.createMarkerIcon(activity,
              wifiProvider)));
        }
        owner.selectedMarker = marker;
        WifiProvider wifiProvider = (WifiProvider) marker.b();
        marker.a(com.google.android.gms.maps.model.b_2.a(owner.markerIconFactory.createSelectedMarkerIcon(activity,
            wifiProvider)));
        com.google.android.gms.maps.a_2 cameraUpdate = com.google.android.gms.maps.b_2.a(marker.a());
        map.a(cameraUpdate);
        owner.showMapTabText(wifiProvider);
      }
    }
    // Returns true for every marker, including the selected one.
    return true;
  }
}
