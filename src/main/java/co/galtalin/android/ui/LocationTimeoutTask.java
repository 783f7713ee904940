/*
 * Runs when the wait for location updates times out. If location permission is still held, it
 * stops the slow location updates and clears trackingLocation; otherwise it only logs.
 */
package co.galtalin.android.ui;

import android.content.Context;

class LocationTimeoutTask implements Runnable {

    final private HomeFragment fragment;

    LocationTimeoutTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        // check if we still have location permission
        Context context = fragment.getContext();
        if (fragment.hasLocationPermission(context)) {
            // Holding HomeFragment.LOCK keeps removing the callback and clearing trackingLocation
            // together, as seen by other code that locks the same object.
            synchronized(HomeFragment.LOCK) {
                HomeFragment.LOG.debug("locationOngoingUpdate has timed out, remove location updates and set listening for location to false");

                // stop location updates
                fragment.fusedLocationClient.removeLocationUpdates(fragment.slowLocationCallback);
                fragment.trackingLocation = false;
            }
        }
        else {
            HomeFragment.LOG.debug("locationOngoingUpdate has timed out, but we no longer have location permissions");
        }

    }
}
