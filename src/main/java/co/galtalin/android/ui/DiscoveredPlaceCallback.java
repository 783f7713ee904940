package co.galtalin.android.ui;

import android.view.View;

import co.galtalin.api.client.model.place.DiscoveredPlace;
import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;
import co.galtalin.api.client.model.place.WifiProvider;

class DiscoveredPlaceCallback implements g.d_2<DiscoveredPlace> {
  final WifiProviderDetailFragment owner;

  DiscoveredPlaceCallback(WifiProviderDetailFragment owner) {
    this.owner = owner;
  }

  @Override
  public void a(g.b_2<DiscoveredPlace> call,
      g.E<DiscoveredPlace> response) {
    if (response.c()) {
      // The discovered place is wrapped with the flag true before the shared populate step.
      // Failures show the same error state as the WifiProvider path.
      owner.wifiProvider = new WifiProvider(new DiscoveredPlaceAssociation(response.a(), true));
      owner.populatePlaceDetails();
    } else {
      owner.loadingSpinner.setVisibility(View.GONE);
      owner.fetchingErrorWrapper.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void a(g.b_2<DiscoveredPlace> call, Throwable t) {
    owner.loadingSpinner.setVisibility(View.GONE);
    owner.fetchingErrorWrapper.setVisibility(View.VISIBLE);
  }
}
