package co.galtalin.android.ui;

import android.view.View;

import co.galtalin.api.client.model.place.WifiProvider;

class WifiProviderCallback implements g.d_2<WifiProvider> {
  final WifiProviderDetailFragment owner;

  WifiProviderCallback(WifiProviderDetailFragment owner) {
    this.owner = owner;
  }

  @Override
  public void a(g.b_2<WifiProvider> call,
      g.E<WifiProvider> response) {
    // Only a response where c() is true replaces wifiProvider. An unsuccessful response and a
    // thrown failure both show the same error state.
    if (response.c()) {
      owner.wifiProvider = response.a();
      owner.populatePlaceDetails();
    } else {
      owner.loadingSpinner.setVisibility(View.GONE);
      owner.fetchingErrorWrapper.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void a(g.b_2<WifiProvider> call, Throwable t) {
    owner.loadingSpinner.setVisibility(View.GONE);
    owner.fetchingErrorWrapper.setVisibility(View.VISIBLE);
  }
}
