/*
 * Handles the provider lookup by SSID and access point MAC started by
 * AccessPointProviderFetchTask, and updates that task's owner ProviderDeterminer under
 * ProviderDeterminer.lock. An empty body falls back to the network-and-location lookup.
 * Unsuccessful responses and failures repeat the access point lookup. When a provider is found,
 * its network is chosen by normalized SSID and its access point by BSSID; these results then
 * decide between a failed fetch, place linking and a determined provider.
 */
package co.galtalin.android.provider;

import co.galtalin.android.util.SsidUtils;
import co.galtalin.api.client.model.place.WifiProvider;

class ProviderBySsidMacCallback implements retrofit2.Callback<WifiProvider> {

    /**
     * Associates this callback with the enclosing {@link AccessPointProviderFetchTask} instance
     */
    ProviderBySsidMacCallback(final AccessPointProviderFetchTask parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final retrofit2.Call<WifiProvider> call, final retrofit2.Response<WifiProvider> response) {
        synchronized (ProviderDeterminer.lock) {
            // API call was successful
            if (response.isSuccessful()) {
                ProviderDeterminer.logger.debug("Call to fetch provider by access point is successful");

                this.parent.owner.provider = response.body();

                // A successful response with a null body means the provider is unknown for this
                // SSID and MAC, so the search switches to network and location.
                if (this.parent.owner.provider == null) {
                    ProviderDeterminer.logger.debug("Unable to find Provider by ssid and mac");
                    this.parent.owner.restartFetchByNetwork();
                } else {
                    ProviderDeterminer.logger.debug("Successfully fetched Provider by ssid and mac");
                    this.parent.owner.network = this.parent.owner.provider.getNetworkBySSID(SsidUtils.normalizeSsid(this.parent.owner.wifiInfo.getSSID()));
                    // Without a network for this normalized SSID and its access point the fetch fails.
                    this.parent.owner.accessPoint = this.parent.owner.network == null ? null : this.parent.owner.network.getAccessPointByMacAddress(this.parent.owner.wifiInfo.getBSSID());

                    if (this.parent.owner.accessPoint == null) {
                        this.parent.owner.notifyFetchFailed();
                    } else if ((this.parent.owner.provider.getName() == null || this.parent.owner.provider.getName().isEmpty()) &&
                            (this.parent.owner.provider.getAssociatedPlaces() == null || this.parent.owner.provider.getAssociatedPlaces().isEmpty())
                            ) {
                        this.parent.owner.restartLinkPlaces(this.parent.owner.provider);
                    } else {
                        this.parent.owner.notifyProviderDetermined();

                    }
                }

            } else {
                ProviderDeterminer.logger.debug("Fetching Provider by ssid and mac was unsuccessful");
                this.parent.owner.fetchProviderByAccessPoint();

            }
        }

    }

    @Override
    public void onFailure(final retrofit2.Call<WifiProvider> call, final Throwable t) {
        ProviderDeterminer.logger.debug("Fetching Provider by ssid and mac failed");
        // Unlike onResponse, this retry runs without holding ProviderDeterminer.lock.
        this.parent.owner.fetchProviderByAccessPoint();
    }

    final AccessPointProviderFetchTask parent;
}
