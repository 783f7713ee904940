/*
 * Handles the reply to a discovered-place request for the detail fragment: a successful body
 * becomes the fragment's wifiProvider and fills the details, while any other outcome swaps the
 * spinner for the error view.
 */
package co.galtalin.android.ui;

import android.view.View;

import co.galtalin.api.client.model.place.DiscoveredPlace;
import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;
import co.galtalin.api.client.model.place.WifiProvider;

class DiscoveredPlaceCallback implements retrofit2.Callback<DiscoveredPlace> {
  final WifiProviderDetailFragment owner;

  DiscoveredPlaceCallback(WifiProviderDetailFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onResponse(retrofit2.Call<DiscoveredPlace> call,
      retrofit2.Response<DiscoveredPlace> response) {
    if (response.isSuccessful()) {
      // The body is wrapped twice so the fragment always holds a WifiProvider, the same type the
      // other provider request stores directly.
      owner.wifiProvider = new WifiProvider(new DiscoveredPlaceAssociation(response.body(), true));
      owner.populatePlaceDetails();
    } else {
      // Reached for any HTTP status outside 200 to 299; a transport failure ends the same way in
      // onFailure.
      owner.loadingSpinner.setVisibility(View.GONE);
      owner.fetchingErrorWrapper.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onFailure(retrofit2.Call<DiscoveredPlace> call, Throwable t) {
    owner.loadingSpinner.setVisibility(View.GONE);
    owner.fetchingErrorWrapper.setVisibility(View.VISIBLE);
  }
}
