/*
 * Runs when ongoing location listening times out. Under evalLock it removes updates for
 * ongoingLocationCallback when permission is held, and it always sets locationListening to false.
 * The result is the same if OngoingLocationCallback already stopped listening.
 */
package co.galtalin.android.service;

    class OngoingLocationTimeout implements Runnable
    {
        final BackgroundEvaluationService service;

        OngoingLocationTimeout(final BackgroundEvaluationService service)
        {
            this.service = service;
        }

        @Override
        public void run()
        {
            synchronized (BackgroundEvaluationService.evalLock)
            {
                BackgroundEvaluationService.LOG
                    .debug("locationOngoingUpdate has timed out, remove location updates and set listening for location to false");

                //failsafe, remove location updates when we stop listening
                if (service.hasLocationPermission())
                {
                    service.locationClient.removeLocationUpdates(service.ongoingLocationCallback);
                }

                // Set outside the permission check, so listening ends even when the updates cannot
                // be removed.
                service.locationListening = false;
            }
        }
    }
