package co.galtalin.android.provider;

import co.galtalin.android.util.SsidUtils;
import co.galtalin.api.client.model.place.WifiProvider;

/**
 * Callback for a WifiProvider API call to create new provider
 */
class CreateProviderCallback implements g.d_2<WifiProvider> {

    /**
     * Associates with the parent {@link #parent CreateProviderRunnable}
     */
    CreateProviderCallback(final CreateProviderRunnable parent) {
        // Holds the runnable so a repeated create can resend its original provider.
        this.parent = parent;
    }

    @Override
    public void a(final g.b_2<WifiProvider> call, final g.E<WifiProvider> response) {
        // API call was successful
        if (response.c()) {
            synchronized (ProviderDeterminer.lock) {
                ProviderDeterminer.logger.debug("Call to create new provider is successful");

                // creatingProvider is cleared only on success; while requests are repeated it
                // stays set.
                this.parent.linker.creatingProvider = false;
                this.parent.linker.provider = response.a();

                // Network and access point are looked up on the returned provider by normalized
                // SSID and BSSID before place linking restarts for it.
                this.parent.linker.network = this.parent.linker.provider.getNetworkBySSID(SsidUtils.normalize(this.parent.linker.wifiInfo.getSSID()));
                this.parent.linker.accessPoint = this.parent.linker.network.getAccessPointByMacAddress(this.parent.linker.wifiInfo.getBSSID());

                this.parent.linker.restartLinkPlaces(this.parent.linker.provider);
            }
        } else {
            ProviderDeterminer.logger.debug("Creating new provider was unsuccessful");
            // The repeat sends the runnable's original provider, not anything from the response.
            ProviderDeterminer.createProviderRequest(this.parent.linker, this.parent.provider);
        }
    }

    @Override
    public void a(final g.b_2<WifiProvider> call, final Throwable t) {
        ProviderDeterminer.logger.debug("Creating new provider failed");
        ProviderDeterminer.createProviderRequest(this.parent.linker, this.parent.provider);
    }

    /**
     * Reference to parent runnable that created this callback
     */
    final CreateProviderRunnable parent;
}
