package co.galtalin.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class LocationPermissionClickListener implements DialogInterface.OnClickListener
{
	final HomeFragment fragment;
	final Activity activity;
	
	LocationPermissionClickListener(HomeFragment fragment, Activity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Request the permission to use location
		synchronized(HomeFragment.LOCK)
		{
			// The flag is cleared under the shared lock so a later settings check can show its
			// prompt again.
			fragment.permissionDialogShowing = false;
		}
		// The request code identifies this request when the permission result comes back.
		ActivityCompat.requestPermissions(activity,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				HomeFragment.REQUEST_CODE_LOCATION_PERMISSION);
	}
}
