/*
 * Handles submitting a user-typed place as a suggested edit. Success sets resultCode to 1 and
 * dismisses the selector dialog; an error response or a failed call shows the saving error view
 * and hides the spinner.
 */
package co.galtalin.android.ui;

import android.view.View;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import co.galtalin.api.client.model.place.SuggestedEdit;

class SuggestedEditCallback implements Callback<SuggestedEdit>
{
	final ProviderSelectorDialogFragment dialogFragment;
	
	SuggestedEditCallback(ProviderSelectorDialogFragment dialogFragment)
	{
		this.dialogFragment = dialogFragment;
	}
	
	@Override
	public void onResponse(Call<SuggestedEdit> call,
	                       Response<SuggestedEdit> response)
	{
		if(response.isSuccessful())
		{
			// Successful response
			
			// Dismiss the fragment
			dialogFragment.resultCode = 1;
			// resultCode is set before dismiss so that onDismiss reports the saved result to the
			// target fragment.
			dialogFragment.dialog.dismiss();
		}
		else
		{
			dialogFragment.savingErrorWrapper.setVisibility(View.VISIBLE);
			dialogFragment.loadingSpinner.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onFailure(Call<SuggestedEdit> call, Throwable t)
	{
		dialogFragment.savingErrorWrapper.setVisibility(View.VISIBLE);
		dialogFragment.loadingSpinner.setVisibility(View.GONE);
	}
}
