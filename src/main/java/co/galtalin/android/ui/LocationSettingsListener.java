/*
 * Acts on the result of a location settings check for HomeFragment. If the settings are satisfied
 * it starts location tracking. If they need a change, it shows the system resolution prompt,
 * guarded by the shared lock and dialog flag so only one prompt opens at a time. If a change is
 * unavailable, it flags that permission should be requested and shows the no-location error in
 * place of the results.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.content.IntentSender;
import android.support.design.widget.Snackbar;
import android.view.View;

import co.galtalin.android.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class LocationSettingsListener implements OnCompleteListener<LocationSettingsResponse>
{
	final HomeFragment fragment;
	final Activity activity;
	
	LocationSettingsListener(HomeFragment fragment, Activity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}
	
	@Override
	public void onComplete(Task<LocationSettingsResponse> task)
	{
		try
		{
			// getResult throws the ApiException when the check failed, so startLocationTracking
			// runs only when the settings are satisfied.
			LocationSettingsResponse states = task.getResult(ApiException.class);
			HomeFragment.LOG.debug("Location is enabled in settings, start location tracking now");
			fragment.startLocationTracking();
		}
		catch(ApiException ex)
		{
			int code = ex.getStatusCode();
			// Status codes other than the two handled cases are ignored and leave the UI
			// unchanged.
			switch(code)
			{
				case CommonStatusCodes.RESOLUTION_REQUIRED:
					try
					{
						HomeFragment.LOG.debug("Location setting is not enabled");
						// The shared lock and flag stop a second resolution prompt from opening
						// while one is showing. The settings result (code 2) clears the flag.
						synchronized(HomeFragment.LOCK)
						{
							if(!fragment.permissionDialogShowing)
							{
								// Location settings aren't good enough, prompt the user for change
								HomeFragment.LOG.debug("Not currently display location permission dialog, display now");
								fragment.permissionDialogShowing = true;
								fragment.analytics.logEvent("permission_location_request",
										fragment.analyticsParams);
								ResolvableApiException resolvable = (ResolvableApiException) ex;
								// The request code identifies this prompt when its result comes
								// back.
								resolvable.startResolutionForResult(activity, HomeFragment.REQUEST_CODE_LOCATION_SETTING);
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
						// The flag is written under the same lock that guards
						// permissionDialogShowing.
						fragment.shouldRequestPermission = true;
					}
					// These views are switched so that the no-location error text replaces the
					// spinner and the results list.
					fragment.loadingSpinner.setVisibility(View.GONE);
					fragment.resultsRecyclerView.setVisibility(View.GONE);
					fragment.poweredByGoogle.setVisibility(View.INVISIBLE);
					fragment.noLocationErrorText.setVisibility(View.VISIBLE);
					// The snackbar appears only while the list view is not shown, and only if the
					// fragment still has an activity whose root view it can attach to.
					if(!fragment.listViewShown)
					{
						Activity currentActivity = fragment.getActivity();
						if(currentActivity != null)
						{
							Snackbar.make(currentActivity.findViewById(R.id.home_fragment_root),
									R.string.home_no_location_error,
									Snackbar.LENGTH_LONG).show();
						}
					}
					break;
			}
		}
	}
}
