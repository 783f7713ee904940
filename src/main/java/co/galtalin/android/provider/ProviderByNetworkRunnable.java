/*
 * Starts the provider lookup by normalized SSID and the linker's current location, and
 * ProviderByNetworkCallback handles the result. Under ProviderDeterminer.lock it marks the linker
 * as fetching by location and clears invalidateOnReturn before enqueuing. With no location,
 * nothing is requested and the fetch is reported as failed.
 */
package co.galtalin.android.provider;

import co.galtalin.android.util.SsidUtils;
import co.galtalin.api.client.model.place.WifiProvider;

class ProviderByNetworkRunnable implements Runnable {

    /**
     * Associates this runnable with the enclosing {@link #linker ProviderDeterminer}
     */
    ProviderByNetworkRunnable(final ProviderDeterminer linker) {
        this.linker = linker;
    }

    @Override
    public void run() {
        synchronized (ProviderDeterminer.lock) {
            if (this.linker.location != null) {
                this.linker.fetchingByLocation = true;
                // Clearing the flag here lets ProviderByNetworkCallback treat a true value as an
                // invalidation made after this call started.
                this.linker.invalidateOnReturn = false;
                final retrofit2.Call<WifiProvider> fetchProviderByNetworkAndLocationCall =
                        this.linker.providerApi.fetchBySsidAndLocation(
                                SsidUtils.normalizeSsid(this.linker.wifiInfo.getSSID()), this.linker.location.getLatitude(), this.linker.location.getLongitude(),
                                Integer.valueOf(0)
                        );
                fetchProviderByNetworkAndLocationCall.enqueue(new ProviderByNetworkCallback(this));
            } else {
                ProviderDeterminer.logger.debug("Attempting to query provider by network and location, but location is null");
                // Failure is reported immediately, still under the lock, without a network call.
                this.linker.notifyFetchFailed();
            }
        }
    }

    /**
     * Reference to the associated linking {@link ProviderDeterminer} instance
     */
    final ProviderDeterminer linker;
}
