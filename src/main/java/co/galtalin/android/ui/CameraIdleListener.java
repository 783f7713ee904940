package co.galtalin.android.ui;

import android.view.View;

class CameraIdleListener implements com.google.android.gms.maps.c_2.a_2 {

    final private HomeFragment fragment;

    CameraIdleListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void W() {

        // only show search again button if not under way
        if (!fragment.searchInFlight.get()) {
            // This only ever shows the button and never hides it; searchInFlight gates it.
            fragment.searchAreaButton.setVisibility(View.VISIBLE);
        }
    }
}
