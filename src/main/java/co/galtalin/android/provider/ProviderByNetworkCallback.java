/*
 * Handles the lookup by SSID and location started by ProviderByNetworkRunnable, and updates the
 * shared ProviderDeterminer under ProviderDeterminer.lock. If the linker was invalidated while the
 * call was in flight, the body is dropped and a fresh lookup starts. Otherwise, a returned
 * provider leads to creating an access point on its network for the current normalized SSID. An
 * empty body leads to reverse-geocoding the location through FetchAddressIntentService or, when
 * there is no context, to creating a provider from coordinates only. Unsuccessful responses and
 * failures clear fetchingByLocation and retry the lookup.
 */
package co.galtalin.android.provider;

import android.content.Intent;

import co.galtalin.android.service.FetchAddressIntentService;
import co.galtalin.android.util.SsidUtils;
import co.galtalin.api.client.model.place.WifiProvider;

class ProviderByNetworkCallback implements retrofit2.Callback<WifiProvider> {

    /**
     * Associates this callback with the enclosing {@link ProviderByNetworkRunnable} instance
     */
    ProviderByNetworkCallback(final ProviderByNetworkRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final retrofit2.Call<WifiProvider> call, final retrofit2.Response<WifiProvider> response) {
        synchronized (ProviderDeterminer.lock) {
            if (response.isSuccessful()) {
                ProviderDeterminer.logger.debug("Call to fetch provider by network and location is successful");
                // ProviderByNetworkRunnable resets invalidateOnReturn to false when it enqueues a
                // lookup, so true here means it was set after this call began. fetchingByLocation
                // is left as is, and the new lookup sets it again.
                if (this.parent.linker.invalidateOnReturn) {
                    this.parent.linker.fetchProviderByNetworkAndLocation();
                } else {
                    this.parent.linker.fetchingByLocation = false;
                    this.parent.linker.provider = response.body();
                    // This is set before the null check, so it is true on both the found and the
                    // not-found branches.
                    this.parent.linker.providerFromLocation = true;

                    if (this.parent.linker.provider == null) {
                        // When context.get() returns null the address service cannot be started,
                        // and the branch below is taken instead.
                        if (this.parent.linker.context.get() != null) {
                            ProviderDeterminer.logger.debug("Unable to find a provider by ssid and location, translate location to an address");
                            // The service receives the linker's addressReceiver and location under
                            // its extra keys; this callback takes no further part in the address
                            // path.
                            final Intent fetchAddress = new Intent(this.parent.linker.context.get(), FetchAddressIntentService.class);
                            fetchAddress.putExtra("co.galtalin.android.service.FetchAddressIntentService.resultReceiver",
                                    this.parent.linker.addressReceiver);
                            fetchAddress.putExtra("co.galtalin.android.service.FetchAddressIntentService.location", this.parent.linker.location);
                            this.parent.linker.context.get().startService(fetchAddress);
                        } else {
                            ProviderDeterminer.logger.debug("Unable to find a provider by ssid and location, context is null, so can't "
                                    + "translate location to an address, so instead create new Provider with coordinates only");
                            // A null address means the provider is created from coordinates alone,
                            // as the log says.
                            this.parent.linker.createNewProvider(null);
                        }
                    } else {

                        ProviderDeterminer.logger.debug("We found a provider by network and location, now create a new access point for this "
                                + "network");
                        // network can be null if the provider has no network for this normalized
                        // SSID, and it is passed on to createAccessPointForNetwork as is.
                        this.parent.linker.network = this.parent.linker.provider.getNetworkBySSID(SsidUtils.normalizeSsid(this.parent.linker.wifiInfo.getSSID()));
                        this.parent.linker.createAccessPointForNetwork(this.parent.linker.provider, this.parent.linker.network);
                    }

                }

            } else {
                ProviderDeterminer.logger.debug("Fetching provider by network and location unsuccessful");

                // Clearing the flag before the retry keeps it consistent with a new request; the
                // retry sets it to true again.
                this.parent.linker.fetchingByLocation = false;
                this.parent.linker.fetchProviderByNetworkAndLocation();
            }

        }
    }

    @Override
    public void onFailure(final retrofit2.Call<WifiProvider> call, final Throwable t) {
        ProviderDeterminer.logger.debug("Fetching provider by network and location failed");

        // onFailure changes fetchingByLocation and retries without holding
        // ProviderDeterminer.lock, unlike onResponse.
        this.parent.linker.fetchingByLocation = false;
        this.parent.linker.fetchProviderByNetworkAndLocation();
    }

    final ProviderByNetworkRunnable parent;
}
