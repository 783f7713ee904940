/*
 * Ties the dialog's search view to the places adapter: each text change filters the list, and
 * submitting only hides the soft keyboard.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SearchView;
import android.view.inputmethod.InputMethodManager;

class SearchQueryListener implements SearchView.OnQueryTextListener
{
	final ProviderSelectorDialogFragment dialogFragment;
	final Activity activity;
	
	SearchQueryListener(ProviderSelectorDialogFragment dialogFragment,
	                    Activity activity)
	{
		this.dialogFragment = dialogFragment;
		this.activity = activity;
	}
	
	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Filtering runs on every text change, and returning true marks the event as handled.
		dialogFragment.placesAdapter.getFilter().filter(newText);
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Hide keyboard
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The window token of the search view identifies which window's keyboard to close.
		imm.hideSoftInputFromWindow(dialogFragment.searchView.getWindowToken(), 0);
		
		return true;
	}
}
