package co.galtalin.android.ui;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * This location callback is responsible for executing a callback when ongoing location updates have been received from the FusedLocationClient
 */
class OngoingLocationCallback extends LocationCallback {

    /**
     * Creates the location callback instance with the containing {@link HomeFragment} context
     */
    OngoingLocationCallback(final HomeFragment searchFragment) {
        super();
        this.searchFragment = searchFragment;
    }

    @Override
    public void onLocationResult(final LocationResult locationResult) {
        super.onLocationResult(locationResult);
        HomeFragment.LOG.debug("locationOngoingUpdateCallback.onLocationResult");

        // The fix is passed with the flag set to false, which marks it as an ongoing update.
        this.searchFragment.onNewLocation(locationResult.getLastLocation(), false);
        synchronized (HomeFragment.LOCK) {
            // Same 10 meter limit as the immediate callback. A fix without accuracy never ends the
            // updates.
            if (this.searchFragment.currentLocation != null && this.searchFragment.currentLocation.hasAccuracy() && this.searchFragment.currentLocation.getAccuracy() <= 10.0f) {

                // Stop getting locations because we got one with good accuracy
                HomeFragment.LOG.debug("Ongoing update location has high enough accuracy, stop listening now");
                this.searchFragment.trackingLocation = false;

                // Without permission the removal is skipped, although trackingLocation has already
                // been cleared.
                if (this.searchFragment.hasLocationPermission(this.searchFragment.getContext())) {
                    this.searchFragment.fusedLocationClient.removeLocationUpdates(this.searchFragment.slowLocationCallback);
                }
            } else {
                HomeFragment.LOG.debug("Still looking for location with high enough accuracy, continue monitoring ongoing updates");
            }
        }
    }

    /**
     * Reference to the enclosing {@link HomeFragment} so updating the current location and stopping location requests can be supported from it
     */
    final HomeFragment searchFragment;
}
