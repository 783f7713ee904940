package co.galtalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import co.galtalin.android.R;
import co.galtalin.android.adapter.PlaceMatchAdapter;
import co.galtalin.android.provider.ProviderDeterminer;
import co.galtalin.android.service.BackgroundEvaluationService;
import co.galtalin.api.client.model.place.DiscoveredPlaceMatch;
import co.galtalin.api.client.model.place.WifiProvider;
import co.galtalin.api.client.model.place.network.AccessPoint;
import co.galtalin.api.client.model.place.network.WifiNetwork;

import java.util.ArrayList;

/**
 * Dialog for choosing the wifi provider: a public place from a searchable list, the private
 * option, or new place text. It gets its client from the bound service and reports resultCode to
 * the target fragment on dismiss.
 */
public class ProviderSelectorDialogFragment extends android.support.v4.app.DialogFragment
		implements View.OnClickListener,
			PlaceMatchAdapter.SelectionListener,
			ProviderDeterminer.ProviderListener
{
	// Dialog
	Dialog dialog;
	
	// UI components
	private Button saveButton;
	/**
	 * Empty until the first successful places response replaces it.
	 */
	PlaceMatchAdapter placesAdapter;
	RecyclerView placesRecycler;
	SearchView searchView;
	/**
	 * Kept so DiscoveredPlacesCallback can switch to the private tab.
	 */
	TabLayout.Tab privateTab;
	View publicViewWrapper;
	View privateWrapper;
	View loadingSpinner;
	View contentsView;
	View loadingErrorWrapper;
	View savingErrorWrapper;
	
	// State
	boolean privateSelected;
	/**
	 * True from onServiceConnected until dismiss or disconnect, while the dialog listens to the
	 * provider tracker.
	 */
	boolean serviceBound;
	// Result code returned to the target fragment, set to 1 once the
	// selection was saved.
	int resultCode;
	
	// Clients
	ProviderDeterminer providerClient;
	
	// Service connection to the background eval service
	private ServiceConnection serviceConnection = new ProviderServiceConnection(this);
	
	/**
	 * No arguments are needed, since all state comes from the bound service.
	 */
	public static ProviderSelectorDialogFragment newInstance()
	{
		return new ProviderSelectorDialogFragment();
	}
	
	/**
	 * The contents stay hidden behind the spinner for the whole save, and the callbacks hide the
	 * spinner on failure. In public mode a match must be selected, which holds because Save is
	 * only enabled then.
	 */
	private void submitProvider()
	{
		contentsView.setVisibility(View.GONE);
		loadingSpinner.setVisibility(View.VISIBLE);
		if(privateSelected)
		{
			// Private provider selected, create the private relation
			providerClient.createPrivatePlaceRelation(new PlaceAssociationSaveCallback(this));
		}
		else
		{
			// Public or custom provider selected
			PlaceMatchAdapter.PlaceMatchItem match = placesAdapter.getSelectedMatch();
			// Typed text that matches no existing place is sent as a suggested edit instead of a
			// relation.
			if(match.isCreateItem())
			{
				// A create edit was submitted by the user
				providerClient.suggestEdit(match.getText(), new SuggestedEditCallback(this));
			}
			else
			{
				// An existing DiscoveredPlace was selected by the user
				providerClient.relateMatchedPlace(match.getMatch(),
						new PlaceAssociationSaveRetryCallback(this));
			}
		}
	}
	
	/**
	 * Private mode always allows saving. Public mode allows it only with a selected row, where -1
	 * means none.
	 */
	final void updateSaveButton()
	{
		if(privateSelected)
		{
			saveButton.setEnabled(true);
		}
		else
		{
			// -1 means no row is selected.
			if(placesAdapter.getSelectedPosition() != -1)
			{
				saveButton.setEnabled(true);
			}
			else
			{
				saveButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Requires providerClient, so this only runs after the service connects.
	 */
	final void loadPlaces()
	{
		// We now have a client, fetch the discovered places
		providerClient.getDiscoveredPlaces(new DiscoveredPlacesCallback(this));
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.cancel_button:
				// The keyboard is hidden before dismissing, using the clicked view's window token.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				dialog.dismiss();
				break;
			case R.id.loading_error_retry_button:
				// The spinner stays up until DiscoveredPlacesCallback hides it.
				loadingErrorWrapper.setVisibility(View.GONE);
				loadingSpinner.setVisibility(View.VISIBLE);
				loadPlaces();
				break;
			case R.id.saving_error_retry_button:
				// The retry resubmits with the current mode and selection, which were hidden and
				// unchanged during the failed save.
				savingErrorWrapper.setVisibility(View.GONE);
				submitProvider();
				break;
			case R.id.save_button:
				InputMethodManager imms = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imms.hideSoftInputFromWindow(v.getWindowToken(), 0);
				submitProvider();
				break;
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		
		// Both the unbind and the result delivery are skipped when getContext() returns null. The
		// bind made in onCreateDialog is undone even if the service has not connected yet.
		Context context = getContext();
		if(context != null)
		{
			if(serviceBound)
			{
				providerClient.removeListener(this);
				serviceBound = false;
			}
			context.unbindService(serviceConnection);
			// Look for a target fragment and send it the result
			android.support.v4.app.Fragment targetFragment = getTargetFragment();
			if(targetFragment != null)
			{
				// resultCode is 0 unless a save callback has set it to 1.
				targetFragment.onActivityResult(getTargetRequestCode(), resultCode, null);
			}
		}
	}
	
	/**
	 * The position is unused; any change only re-evaluates Save.
	 */
	@Override
	public void onPlaceSelected(int position)
	{
		updateSaveButton();
	}
	
	// Builds and shows the selector dialog
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Activity activity = getActivity();
		android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
		
		// Bind to the background evaluation service
		Intent intent = new Intent(activity, BackgroundEvaluationService.class);
		// A new bind happens each time the dialog is built. BIND_AUTO_CREATE starts the service if
		// needed, and the connection then loads places.
		activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		// Inflate the layout
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.wifi_provider_selector_dialogfragment,
				null);
		
		// Set initial state
		privateSelected = false;
		resultCode = 0;
		placesAdapter = new PlaceMatchAdapter(activity, new ArrayList<DiscoveredPlaceMatch>(), this);
		
		// Bind views
		publicViewWrapper = dialogView.findViewById(R.id.public_view_wrapper);
		placesRecycler = (RecyclerView) dialogView.findViewById(R.id.places_recyclerview);
		searchView = (SearchView) dialogView.findViewById(R.id.search_view);
		privateWrapper = dialogView.findViewById(R.id.private_wrapper);
		saveButton = (Button) dialogView.findViewById(R.id.save_button);
		loadingSpinner = dialogView.findViewById(R.id.loading_spinner);
		contentsView = dialogView.findViewById(R.id.contents);
		loadingErrorWrapper = dialogView.findViewById(R.id.loading_error_wrapper);
		savingErrorWrapper = dialogView.findViewById(R.id.saving_error_wrapper);
		Toolbar toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.wifiprovider_selector_title);
		
		// Set up the dialog contents
		//////////////////////////////////////////////////////
		placesRecycler.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(activity);
		placesRecycler.setLayoutManager(llm);
		placesRecycler.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(activity, llm.getOrientation()));
		TabLayout tabLayout = (TabLayout) dialogView.findViewById(R.id.provider_type_tablayout);
		// Index 1 only holds while the private tab is the second tab, which
		// ProviderTypeTabListener also relies on.
		privateTab = tabLayout.getTabAt(1);// private is 2nd
		tabLayout.addOnTabSelectedListener(new ProviderTypeTabListener(this));
		
		// Style the search view
		Resources res = getResources();
		EditText searchEt = (EditText) searchView.findViewById(
				R.id.search_src_text);
		searchEt.setTextColor(res.getColor(R.color.black));
		searchView.setOnQueryTextListener(new SearchQueryListener(this, activity));
		
		// Set up the buttons
		saveButton.setOnClickListener(this);
		dialogView.findViewById(R.id.cancel_button).setOnClickListener(this);
		dialogView.findViewById(R.id.loading_error_retry_button).setOnClickListener(this);
		dialogView.findViewById(R.id.saving_error_retry_button).setOnClickListener(this);
		
		// Save stays disabled until a row is chosen or the private tab is selected.
		saveButton.setEnabled(false);
		
		// Build, show and return the dialog
		dialogBuilder.setView(dialogView);
		dialog = dialogBuilder.create();
		// Touching outside does not close the dialog, so only cancel, a save or the provider
		// callback close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// ADJUST_RESIZE keeps the list and buttons above the keyboard while searching.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return dialog;
	}
	
	// ProviderListener listeners
	////////////////////////////////////////////////////////////////
	@Override
	public void onFetchStarted()
	{
	
	}
	
	@Override
	public void onProviderDetermined(WifiProvider provider, WifiNetwork
			network, AccessPoint accessPoint)
	{
		// Dismiss, ignoring an illegal fragment state
		try
		{
			dismiss();
		}
		catch(IllegalStateException e)
		{
		}
	}
	
	@Override
	public void onAccessPointChanged(AccessPoint newAccessPoint)
	{
	
	}
	
	@Override
	public void onUnchanged()
	{
	
	}
	
	@Override
	public void onFetchFailed()
	{
	
	}
}
