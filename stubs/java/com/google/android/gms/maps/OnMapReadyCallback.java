// Stand-in for the Maps library (play-services-maps), which needs the Play services app: receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
