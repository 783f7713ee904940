package co.galtalin.android.ui;

import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Handles an immediate fetch of the user's current location, before requesting ongoing location updates. Additional location updates
 * will be requested if the immediate location's accuracy isn't good enough
 */
class ImmediateLocationCallback extends LocationCallback {

    /**
     * Creates the location callback instance with the containing {@link HomeFragment} context
     */
    ImmediateLocationCallback(final HomeFragment searchFragment) {
        super();
        this.searchFragment = searchFragment;
    }

    @Override
    public void onLocationResult(final LocationResult locationResult) {
        super.onLocationResult(locationResult);
        HomeFragment.LOG.debug("locationImmediateUpdateCallback.onLocationResult");

        // The fix is passed with the flag set to true; the ongoing callback passes false for the
        // same call.
        this.searchFragment.onNewLocation(locationResult.getLastLocation(), true);

        // Removing this callback and requesting more updates need location permission. Without it,
        // tracking stops and a permission request is flagged.
        if (this.searchFragment.hasLocationPermission(this.searchFragment.getContext())) {

            // No longer need immediate updates
            this.searchFragment.fusedLocationClient.removeLocationUpdates(this);
            synchronized (HomeFragment.LOCK) {
                // The threshold is 10 meters. A fix with no accuracy, or one at 25 m, starts
                // ongoing updates, while one at 8 m ends tracking. OngoingLocationCallback uses
                // the same limit, so keep the two in step.
                if (this.searchFragment.currentLocation == null || !this.searchFragment.currentLocation.hasAccuracy() || this.searchFragment.currentLocation.getAccuracy() > 10.0f) {

                    // Keep requesting locations until one is accurate enough
                    HomeFragment.LOG.debug("Still looking for location with high enough accuracy, request ongoing updates");
                    try {
                        this.searchFragment.fusedLocationClient

                                .requestLocationUpdates(this.searchFragment.slowLocationRequest, this.searchFragment.slowLocationCallback, Looper.myLooper());
                        // ongoingLocationTimeoutRunnable runs 60000 ms (one minute) after the
                        // ongoing request starts.
                        this.searchFragment.handler.postDelayed(this.searchFragment.ongoingLocationTimeoutRunnable, 60000);
                    } catch (final SecurityException e) {
                        HomeFragment.LOG.debug("Security exception while trying to request ongoing location updates");
                        this.searchFragment.shouldRequestPermission = true;
                        this.searchFragment.trackingLocation = false;
                    }
                } else {
                    this.searchFragment.trackingLocation = false;
                    HomeFragment.LOG.debug("Immediate location is accurate enough, no more location listening");
                }
            }

        } else {
            HomeFragment.LOG.debug("We no longer have the proper permissions to request ongoing location updates");
            this.searchFragment.shouldRequestPermission = true;
            this.searchFragment.trackingLocation = false;
        }
    }

    /**
     * Reference to the enclosing {@link HomeFragment} so updating the current location and requesting new ongoing location requests can be
     * supported from it
     */
    final HomeFragment searchFragment;
}
