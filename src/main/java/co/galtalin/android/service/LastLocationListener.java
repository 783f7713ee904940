/*
 * Completion handler for the last-known-location task. It records any last location through
 * updateLocation with true. If location permission is held, it then requests updates using
 * fastLocationRequest, delivered to immediateLocationCallback on the current thread's looper.
 * Without permission, it marks permission as pending and sets locationListening to false.
 */
package co.galtalin.android.service;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

    class LastLocationListener implements OnCompleteListener<Location> {
        final BackgroundEvaluationService service;

        LastLocationListener(final BackgroundEvaluationService service)
        {
            this.service = service;
        }

        @Override
        public void onComplete(Task<Location> task)
        {
            //store last known location, if there is one
            if (task.getResult() != null)
            {
                // The true flag separates this call from the ongoing updates, which pass false.
                service.updateLocation(task.getResult(), true);
            }

            // now that we have last location,
            // we can request a continuous location
            if (service.hasLocationPermission())
            {
                // Continuous updates are requested only after the last location is handled, so the
                // cached fix is recorded first.
                service.locationClient.requestLocationUpdates(service.fastLocationRequest, service.immediateLocationCallback, Looper.myLooper());
            }
            else
            {
                service.locationPermissionPending = true;
                service.locationListening = false;
            }
        }
    }
