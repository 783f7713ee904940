package co.galtalin.android.ui;

import com.google.android.gms.maps.GoogleMap;

/**
 * Sets searchInFlight, which CameraIdleListener reads to decide on the search area button.
 */
class CameraMoveStateListener implements GoogleMap.OnCameraMoveStartedListener {

    final private HomeFragment fragment;

    CameraMoveStateListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // a search is under way only for camera moves the app animates
        fragment.searchInFlight.set(reason == REASON_DEVELOPER_ANIMATION);
    }
}
