/*
 * Switches the provider selector dialog between its public places list, at tab 0, and its private
 * option, at any other tab. It updates the private flag, the visible panel, the adapter selection
 * and whether saving is enabled.
 */
package co.galtalin.android.ui;

import android.support.design.widget.TabLayout;
import android.view.View;

class ProviderTypeTabListener implements TabLayout.OnTabSelectedListener
{
	final ProviderSelectorDialogFragment dialogFragment;
	
	ProviderTypeTabListener(ProviderSelectorDialogFragment dialogFragment)
	{
		this.dialogFragment = dialogFragment;
	}
	
	@Override
	public void onTabSelected(TabLayout.Tab selectedTab)
	{
		if(selectedTab.getPosition() == 0)
		{
			// Public selected
			dialogFragment.privateSelected = false;
			dialogFragment.privateWrapper.setVisibility(View.INVISIBLE);
			dialogFragment.publicViewWrapper.setVisibility(View.VISIBLE);
			// Select the only item if there is just one
			if(dialogFragment.placesAdapter.getItemCount() == 1)
			{
				// When the list holds exactly one place, that place is selected automatically so
				// that saving is enabled at once.
				dialogFragment.placesAdapter.setSelectedPosition(0);
			}
		}
		else
		{
			// Private selected
			dialogFragment.privateSelected = true;
			// Clearing the selection means that returning to the public tab needs a fresh choice
			// unless only one item exists.
			dialogFragment.placesAdapter.clearSelection();
			dialogFragment.publicViewWrapper.setVisibility(View.INVISIBLE);
			dialogFragment.privateWrapper.setVisibility(View.VISIBLE);
		}
		dialogFragment.updateSaveButton();
	}
	
	@Override
	public void onTabUnselected(TabLayout.Tab tab) {}
	
	@Override
	public void onTabReselected(TabLayout.Tab tab) {}
}
