// Stand-in for the Maps library (play-services-maps), which needs the Play services app: options for a new map.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    /** The stand-in has one plain kind of map, so the options change nothing. */
    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions liteMode(boolean enabled) {
        return this;
    }
}
