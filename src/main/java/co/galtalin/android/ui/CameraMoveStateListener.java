package co.galtalin.android.ui;

/**
 * Sets searchInFlight, which CameraIdleListener reads to decide on the search area button.
 */
class CameraMoveStateListener implements com.google.android.gms.maps.c_2.b_2 {

    final private HomeFragment fragment;

    CameraMoveStateListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(int reason) {
        // a search is under way only for camera moves of reason 3
        fragment.searchInFlight.set(reason == 3);
    }
}
