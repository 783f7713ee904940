/*
 * Takes the last known location from the fused location client and passes it to HomeFragment if
 * one exists. It then begins continuous location updates on the current thread's looper when
 * permission is held; otherwise it flags that permission should be requested and marks tracking as
 * off.
 */
package co.galtalin.android.ui;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class LastLocationListener implements OnCompleteListener<Location>
{
	final HomeFragment fragment;
	final Context context;
	
	LastLocationListener(HomeFragment fragment, Context context)
	{
		this.fragment = fragment;
		this.context = context;
	}
	
	@Override
	public void onComplete(Task<Location> task)
	{
		HomeFragment.LOG.debug("onCompleteListener for getLastLocation()");
		Location lastLocation = task.getResult();
		
		if(lastLocation != null)
		{
			HomeFragment.LOG.debug("lastLocation not null, update now");
			fragment.onNewLocation(task.getResult(), true);
		}
		else
		{
			HomeFragment.LOG.debug("lastLocation is null, ignore");
		}
		
		// Start listening
		HomeFragment.LOG.debug("Start listening ");
		// Updates start whether or not a last location was found; without permission no request is
		// made and the two flags record the state instead.
		if(fragment.hasLocationPermission(context))
		{
			// We have permission to use location, do so now.
			fragment.fusedLocationClient.requestLocationUpdates(fragment.locationRequest,
					fragment.locationCallback, Looper.myLooper());
		}
		else
		{
			HomeFragment.LOG.error("SecurityError requesting location updates, but we should've just " +
					"verified this permission");
			fragment.shouldRequestPermission = true;
			fragment.trackingLocation = false;
		}
	}
}
