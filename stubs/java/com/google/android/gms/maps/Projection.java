// Stand-in for the Maps library (play-services-maps), which needs the Play services app: screen <-> lat/lng.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    /** Pixel point in the MapView of a lat/lng (a marker's image stands above its point). */
    public Point toScreenLocation(LatLng location) {
        float[] xy = map.toScreen(location);
        return new Point(Math.round(xy[0]), Math.round(xy[1]));
    }

    /** The map view's area inside the padding. */
    public VisibleRegion getVisibleRegion() {
        int w = map.view.getWidth(), h = map.view.getHeight();
        LatLng nearLeft = map.fromScreen(map.left, h - map.bottom), nearRight = map.fromScreen(w - map.right, h - map.bottom);
        LatLng farLeft = map.fromScreen(map.left, map.top), farRight = map.fromScreen(w - map.right, map.top);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }
}
