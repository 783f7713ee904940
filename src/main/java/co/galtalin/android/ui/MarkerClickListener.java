/*
 * Reacts to a marker tap on the home map by hiding the search-area button, swapping icons so only
 * the tapped marker looks selected, panning to it and showing its provider details. Each marker
 * carries its WifiProvider as its tag, which drives both the icon and the details shown.
 */
package co.galtalin.android.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import co.galtalin.api.client.model.place.WifiProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
  final HomeFragment owner;
  final GoogleMap map;

  MarkerClickListener(HomeFragment owner, GoogleMap map) {
    this.owner = owner;
    this.map = map;
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    owner.searchAreaButton.setVisibility(View.GONE);
    // A tap on the marker already selected only hides the button; without an attached activity no
    // icons can be built, so nothing else changes.
    if (marker != owner.selectedMarker) {
      FragmentActivity activity = owner.getActivity();
      if (activity != null) {
        // Restore the previously selected marker's icon before highlighting the new one.
        if (owner.selectedMarker != null) {
          WifiProvider wifiProvider = (WifiProvider) owner.selectedMarker.getTag();
          owner.selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(owner.markerIconFactory.createMarkerIcon(activity,
              wifiProvider)));
        }
        owner.selectedMarker = marker;
        WifiProvider wifiProvider = (WifiProvider) marker.getTag();
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(owner.markerIconFactory.createSelectedMarkerIcon(activity,
            wifiProvider)));
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
        map.animateCamera(cameraUpdate);
        owner.showProviderDetails(wifiProvider);
      }
    }
    // Returning true tells the map the tap is handled, so its default marker behaviour does not
    // run.
    return true;
  }
}
