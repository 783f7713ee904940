// Stand-in for the Maps library (play-services-maps), which needs the Play services app: the area the map shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight, LatLngBounds latLngBounds) {
        // Drops the corners, which the library keeps as fields.
        this.latLngBounds = latLngBounds;
    }
}
