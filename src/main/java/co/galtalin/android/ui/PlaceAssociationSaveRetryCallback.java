/*
 * Handles relating an existing matched place from the provider selector dialog. Success sets
 * resultCode to 1 and dismisses; an error response or a failed call shows the saving error view,
 * with its retry button, and hides the spinner.
 */
package co.galtalin.android.ui;

import android.view.View;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;

class PlaceAssociationSaveRetryCallback implements Callback<DiscoveredPlaceAssociation>
{
	final ProviderSelectorDialogFragment dialogFragment;
	
	PlaceAssociationSaveRetryCallback(ProviderSelectorDialogFragment dialogFragment)
	{
		this.dialogFragment = dialogFragment;
	}
	
	@Override
	public void onResponse(Call<DiscoveredPlaceAssociation> call,
	                       Response<DiscoveredPlaceAssociation> response)
	{
		if(response.isSuccessful())
		{
			// Successful response
			
			// Dismiss the fragment
			dialogFragment.resultCode = 1;
			// Setting resultCode first matters because onDismiss hands it to the target fragment,
			// which would otherwise receive 0.
			dialogFragment.dialog.dismiss();
		}
		else
		{
			dialogFragment.savingErrorWrapper.setVisibility(View.VISIBLE);
			dialogFragment.loadingSpinner.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onFailure(Call<DiscoveredPlaceAssociation> call, Throwable t)
	{
		dialogFragment.savingErrorWrapper.setVisibility(View.VISIBLE);
		dialogFragment.loadingSpinner.setVisibility(View.GONE);
	}
}
