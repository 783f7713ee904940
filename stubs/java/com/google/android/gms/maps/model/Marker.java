// Stand-in for the Maps library (play-services-maps), which needs the Play services app: a marker on the map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.view.View;

public final class Marker {
    private final View mapView;
    private final LatLng position;
    private final float zIndex;
    private BitmapDescriptor icon;
    private Object tag;

    /** Stand-in only: GoogleMap.addMarker makes markers; the view is redrawn when the icon changes. */
    public Marker(MarkerOptions options, View mapView) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        this.mapView = mapView;
        // The options' title is not kept, though the library's Marker gives it back from getTitle.
        this.position = options.getPosition();
        this.zIndex = options.getZIndex();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public float getZIndex() {
        return zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        mapView.invalidate();
    }

    /** Stand-in only: the image MapView draws, or null for the default marker. */
    public Bitmap getIconBitmap() {
        return icon != null ? icon.bitmap : null;
    }
}
