package co.galtalin.android.ui;

import android.app.Activity;
import android.content.IntentSender;
import android.support.design.widget.Snackbar;
import android.view.View;

import co.galtalin.android.R;

/**
 * Handles the location settings check. Success starts tracking; otherwise the status code decides
 * between a settings prompt and the no-location error state.
 */
class LocationSettingsListener implements c.b.b.a.g.c_2<com.google.android.gms.location.h>
{
	final HomeFragment fragment;
	final Activity activity;
	
	LocationSettingsListener(HomeFragment fragment, Activity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}
	
	@Override
	public void a(c.b.b.a.g.h<com.google.android.gms.location.h> task)
	{
		try
		{
			// This throws when settings are not satisfied. The returned states are not used.
			com.google.android.gms.location.h states = task.a(com.google.android.gms.common.api.b_2.class);
			HomeFragment.LOG.debug("Location is enabled in settings, start location tracking now");
			fragment.startLocationTracking2();
		}
		catch(com.google.android.gms.common.api.b_2 ex)
		{
			int code = ex.a();
			// Status codes other than 6 and 8502 leave the screen unchanged.
			switch(code)
			{
				case 6: // Resolution required
					try
					{
						HomeFragment.LOG.debug("Location setting is not enabled");
						// The shared lock and flag stop a second resolution prompt from opening
						// while one is showing. LocationPermissionClickListener clears the flag.
						synchronized(HomeFragment.LOCK)
						{
							if(fragment.permissionDialogShowing == false)
							{
								// Location settings aren't good enough, prompt the user for change
								HomeFragment.LOG.debug("Not currently display location permission dialog, display now");
								fragment.permissionDialogShowing = true;
								fragment.analytics.a("permission_location_request",
										fragment.analyticsParams);
								com.google.android.gms.common.api.j resolvable = (com.google.android.gms.common.api.j) ex;
								// Request code 2 identifies this prompt when its result comes
								// back.
								resolvable.a(activity, 2);
							}
							else
							{
								HomeFragment.LOG.debug("Already displaying location permission dialog, ignore");
							}
						}
					}
					catch(IntentSender.SendIntentException | ClassCastException e)
					{
					}
					break;
				
				case 8502: // Settings change unavailable
					HomeFragment.LOG.debug("LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, quit activity");
					synchronized(HomeFragment.LOCK)
					{
						// Written under the same lock that guards the dialog flag.
						fragment.shouldRequestPermission = true;
					}
					fragment.loadingSpinner.setVisibility(View.GONE);
					fragment.resultsRecyclerView.setVisibility(View.GONE);
					fragment.poweredByGoogle.setVisibility(View.INVISIBLE);
					fragment.noLocationErrorText.setVisibility(View.VISIBLE);
					// The snackbar is skipped while the list view is shown, and also when the
					// fragment has no activity to host it.
					if(!fragment.listViewShown)
					{
						Activity whatever = fragment.i();
						if(whatever != null)
						{
							Snackbar.a(whatever.findViewById(R.id.home_fragment_root),
									R.string.home_no_location_error,
									0).l();
						}
					}
					break;
			}
		}
	}
}
