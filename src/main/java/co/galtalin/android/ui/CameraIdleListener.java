/*
 * When the map camera settles, shows the search-area button unless searchInFlight is set, which
 * CameraMoveStateListener sets only for camera moves the app animates.
 */
package co.galtalin.android.ui;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

class CameraIdleListener implements GoogleMap.OnCameraIdleListener {

    final private HomeFragment fragment;

    CameraIdleListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraIdle() {

        // only show search again button if not under way
        if (!fragment.searchInFlight.get()) {
            fragment.searchAreaButton.setVisibility(View.VISIBLE);
        }
    }
}
