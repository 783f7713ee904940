/*
 * Receives ongoing location updates. Each result's last location is passed to updateLocation with
 * false. Then, under evalLock, the service's bestCurrentLocation is tested against
 * ACCURACY_THRESHOLD_METERS. Once that location reports an accuracy at or below the threshold,
 * listening ends and the updates registered for ongoingLocationCallback are removed. Otherwise
 * monitoring continues.
 */
package co.galtalin.android.service;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Callback for ongoing location updates, stops listening once a location is accurate enough.
 */
    class OngoingLocationCallback extends LocationCallback
    {
        final BackgroundEvaluationService service;

        OngoingLocationCallback(final BackgroundEvaluationService service)
        {
            this.service = service;
        }

        @Override
        public void onLocationResult(final LocationResult result)
        {
            super.onLocationResult(result);

            BackgroundEvaluationService.LOG.debug("locationOngoingUpdateCallback.onLocationResult");

            service.updateLocation(result.getLastLocation(), false);

            synchronized (BackgroundEvaluationService.evalLock)
            {
                // The test reads bestCurrentLocation as left by updateLocation, not the raw
                // result. A location without an accuracy value never ends listening.
                if (service.bestCurrentLocation.hasAccuracy() && service.bestCurrentLocation.getAccuracy() <= BackgroundEvaluationService.ACCURACY_THRESHOLD_METERS)
                {
                    BackgroundEvaluationService.LOG.debug("Ongoing update location has high enough accuracy, stop listening now");

                    // no need to keep connection to location services once we are satisfied with the results
                    service.locationListening = false;

                    // locationListening becomes false even without permission, but the updates are
                    // removed only when permission is held.
                    if (service.hasLocationPermission())
                    {
                        service.locationClient.removeLocationUpdates(service.ongoingLocationCallback);
                    }
                }
                else
                {
                    BackgroundEvaluationService.LOG.debug("Still looking for location with high enough accuracy, continue monitoring ongoing updates");
                }
            }

        }

    }
