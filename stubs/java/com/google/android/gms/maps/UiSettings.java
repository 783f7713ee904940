// Stand-in for the Maps library (play-services-maps), which needs the Play services app: the map's controls.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    /** The stand-in shows no toolbar. */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
