package co.galtalin.android.provider;

import co.galtalin.android.util.SsidUtils;
import co.galtalin.api.client.model.place.WifiProvider;

/**
 * Callback for a WifiProvider API call to create new provider
 */
class CreateProviderCallback implements retrofit2.Callback<WifiProvider> {

    /**
     * Associates with the parent {@link #parent CreateProviderRunnable}
     */
    CreateProviderCallback(final CreateProviderRunnable parent) {
        // Holds the runnable so a repeated create can resend its original provider.
        this.parent = parent;
    }

    @Override
    public void onResponse(final retrofit2.Call<WifiProvider> call, final retrofit2.Response<WifiProvider> response) {
        // API call was successful
        if (response.isSuccessful()) {
            synchronized (ProviderDeterminer.lock) {
                ProviderDeterminer.logger.debug("Call to create new provider is successful");

                // creatingProvider is cleared only on success; while requests are repeated it
                // stays set.
                this.parent.linker.creatingProvider = false;
                this.parent.linker.provider = response.body();

                // Network and access point are looked up on the returned provider by normalized
                // SSID and BSSID before place linking restarts for it; without them the fetch fails.
                this.parent.linker.network = this.parent.linker.provider.getNetworkBySSID(SsidUtils.normalizeSsid(this.parent.linker.wifiInfo.getSSID()));
                this.parent.linker.accessPoint = this.parent.linker.network == null ? null : this.parent.linker.network.getAccessPointByMacAddress(this.parent.linker.wifiInfo.getBSSID());

                if (this.parent.linker.accessPoint == null) {
                    this.parent.linker.notifyFetchFailed();
                } else {
                    this.parent.linker.restartLinkPlaces(this.parent.linker.provider);
                }
            }
        } else {
            ProviderDeterminer.logger.debug("Creating new provider was unsuccessful");
            // The repeat sends the runnable's original provider, not anything from the response.
            this.parent.linker.createProviderRequest(this.parent.provider);
        }
    }

    @Override
    public void onFailure(final retrofit2.Call<WifiProvider> call, final Throwable t) {
        ProviderDeterminer.logger.debug("Creating new provider failed");
        this.parent.linker.createProviderRequest(this.parent.provider);
    }

    /**
     * Reference to parent runnable that created this callback
     */
    final CreateProviderRunnable parent;
}
