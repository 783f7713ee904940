package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.WifiProvider;

/**
 * Links a provider to nearby discovered places using its location and first network.
 */
class LinkPlacesRunnable implements Runnable {
    /**
     * Populates the {@code #linker} and {@link #provider} associated with this place linking runnable
     */
    LinkPlacesRunnable(final ProviderDeterminer linker, final WifiProvider provider) {
        this.linker = linker;
        this.provider = provider;
    }

    @Override
    public void run() {

        // Check a valid location for the provider. We only make the call to map the provider if it has a valid location specified.
        if (this.provider.getLocation() != null) {
            ProviderDeterminer.logger.debug("We have a valid location for wifiProvider, attempt to link to places");

            // The first network's SSID is used, so the provider needs at least one network or
            // get(0) throws IndexOutOfBoundsException.
            this.linker.fetchDiscoveredPlaces(
                    this.provider.getWifiNetworks().get(0).getSSID(), this.provider.getLocation().getLatitude(), this.provider.getLocation().getLongitude(),
                    new PlaceMatchQueryCallback(this)
            );

        } else {
            // Without a location nothing is fetched and the provider is reported as determined.
            ProviderDeterminer.logger.debug("WifiProvider location is null, skip attempting to link any places to provider");
            this.linker.notifyProviderDetermined();
        }
    }

    final ProviderDeterminer linker;
    final WifiProvider provider;
}
