package co.galtalin.android.ui;

import android.view.View;

import co.galtalin.api.client.model.place.WifiProvider;

class WifiProviderCallback implements retrofit2.Callback<WifiProvider> {
  final WifiProviderDetailFragment owner;

  WifiProviderCallback(WifiProviderDetailFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onResponse(retrofit2.Call<WifiProvider> call,
      retrofit2.Response<WifiProvider> response) {
    // Only a successful response replaces wifiProvider. An unsuccessful response and a
    // thrown failure both show the same error state.
    if (response.isSuccessful()) {
      owner.wifiProvider = response.body();
      owner.populatePlaceDetails();
    } else {
      owner.loadingSpinner.setVisibility(View.GONE);
      owner.fetchingErrorWrapper.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onFailure(retrofit2.Call<WifiProvider> call, Throwable t) {
    owner.loadingSpinner.setVisibility(View.GONE);
    owner.fetchingErrorWrapper.setVisibility(View.VISIBLE);
  }
}
