package co.galtalin.android.service;

import android.location.Location;
import android.os.Looper;

    /**
     * Stores the last-known location, then asks for repeated fixes with fastLocationRequest and
     * immediateLocationCallback.
     */
    class LastLocationListener implements c.b.b.a.g.c_2<Location> {
        final BackgroundEvaluationService service;

        LastLocationListener(final BackgroundEvaluationService service)
        {
            this.service = service;
        }

        @Override
        public void a(c.b.b.a.g.h<Location> task)
        {
            //store last known location
            service.updateLocation(task.b(), true);

            // now that we have last location,
            // we can request a continuous location
            if (service.hasLocationPermission())
            {
                service.locationClient.a(service.fastLocationRequest, service.immediateLocationCallback, Looper.myLooper());
            }
            else
            {
                // Without permission nothing is requested; the pending flag records that, and
                // listening is marked as over.
                service.locationPermissionPending = true;
                service.locationListening = false;
            }
        }
    }
