package co.galtalin.android.service;

import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Handles the one-off location result. It forces that result in as current, then removes itself.
 * If the location lacks accuracy or is worse than 10 m, it switches to periodic updates with a
 * one-minute stop timer.
 */
class LocationImmediateCallback extends LocationCallback {
    final BackgroundEvaluationService service;

    LocationImmediateCallback(BackgroundEvaluationService service) {
        this.service = service;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        BackgroundEvaluationService.LOG.debug("locationImmediateUpdateCallback.onLocationResult");
        // Simply update the current location and if needed turn on ongoing updates
        service.updateLocation(locationResult.getLastLocation(), true);
        // If we don't have the proper permission, there's no sense trying to start listening
        if (service.hasLocationPermission()) {
            // Removed first, so only one immediate result is ever used.
            service.locationClient.removeLocationUpdates(this);
            synchronized (BackgroundEvaluationService.evalLock) {
                // Example: 8 m ends listening; 15 m, or no accuracy at all, starts ongoing
                // updates.
                if (!service.bestCurrentLocation.hasAccuracy() || service.bestCurrentLocation.getAccuracy() > BackgroundEvaluationService.ACCURACY_THRESHOLD_METERS) {
                    // If our best location doesn't have accuracy, or the accuracy is too low, request ongoing updates
                    // and start a delayed task to stop location requests if it hits the timeout
                    BackgroundEvaluationService.LOG.debug("Still looking for location with high enough accuracy, request ongoing updates");
                    try {
                        service.locationClient.requestLocationUpdates(service.periodicLocationRequest, service.ongoingLocationCallback, Looper.myLooper());
                        service.mainHandler.postDelayed(service.stopLocationTask, BackgroundEvaluationService.LOCATION_LISTEN_TIMEOUT);
                    } catch (SecurityException se) {
                        BackgroundEvaluationService.LOG.debug("Security exception while trying to request ongoing location updates");
                        service.locationPermissionPending = true;
                        service.locationListening = false;
                    }
                } else {
                    // Accuracy is under the threshold, so location listening is done
                    service.locationListening = false;
                    BackgroundEvaluationService.LOG.debug("Immediate location is accurate enough, no more location listening");
                }
            }
        } else {
            service.locationPermissionPending = true;
            service.locationListening = false;
        }
    }
}
