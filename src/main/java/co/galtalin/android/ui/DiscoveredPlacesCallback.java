/*
 * Handles the discovered-places request for ProviderSelectorDialogFragment. On success it replaces
 * the dialog's places adapter with one built from the response, preselects the provider's current
 * choice, and swaps the spinner for the contents. On an error response or a failed call it hides
 * the spinner and shows the loading error view.
 */
package co.galtalin.android.ui;

import android.view.View;

import co.galtalin.android.adapter.PlaceMatchAdapter;
import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;
import co.galtalin.api.client.model.place.DiscoveredPlaceMatch;
import co.galtalin.api.client.model.place.WifiProvider;

import java.util.List;

class DiscoveredPlacesCallback implements retrofit2.Callback<List<DiscoveredPlaceMatch>>
{
	final ProviderSelectorDialogFragment dialogFragment;
	
	DiscoveredPlacesCallback(ProviderSelectorDialogFragment dialogFragment)
	{
		this.dialogFragment = dialogFragment;
	}
	
	@Override
	public void onResponse(retrofit2.Call<List<DiscoveredPlaceMatch>> call,
	                       retrofit2.Response<List<DiscoveredPlaceMatch>> response)
	{
		if(response.isSuccessful())
		{
			// Successful response
			// Create the adapter and assign it to the recyclerview
			dialogFragment.placesAdapter = new PlaceMatchAdapter(dialogFragment.getActivity(),
					response.body(), dialogFragment);
			// The new adapter is stored in the fragment field first because the selection below
			// goes through that field.
			dialogFragment.placesRecycler.setAdapter(dialogFragment.placesAdapter);
			
			// Are we already associated to a public or private provider?
			
			WifiProvider provider = dialogFragment.providerClient.getProvider();
			DiscoveredPlaceAssociation association = provider.getPrimaryPlaceAssociation();
			// A private provider takes precedence, so the private tab is selected even when a
			// primary place association also exists.
			if(provider.isPrivate())
			{
				// Select the private tab
				dialogFragment.privateTab.select();
			}
			else if(association != null)
			{
				// Get this association selected
				dialogFragment.placesAdapter.selectPlace(association.getDiscoveredPlace());
			}
			
			// Dismiss loading overlay
			dialogFragment.contentsView.setVisibility(View.VISIBLE);
			dialogFragment.loadingSpinner.setVisibility(View.GONE);
		}
		else
		{
			// Error responses and failed calls end in the same error view, whose retry button
			// calls loadPlaces again.
			dialogFragment.loadingSpinner.setVisibility(View.GONE);
			dialogFragment.loadingErrorWrapper.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onFailure(retrofit2.Call<List<DiscoveredPlaceMatch>> call, Throwable t)
	{
		dialogFragment.loadingSpinner.setVisibility(View.GONE);
		dialogFragment.loadingErrorWrapper.setVisibility(View.VISIBLE);
	}
}
