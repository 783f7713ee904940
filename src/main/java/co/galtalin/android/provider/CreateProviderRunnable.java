package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.WifiProvider;

/**
 * This runnable uses the WifiProvider API to make a call to create a {@link #provider new WifiProvider}
 */
class CreateProviderRunnable implements Runnable {
    /**
     * Associates with the linker and adds the provider that will be sent in the create call
     */
    CreateProviderRunnable(final ProviderDeterminer linker, final WifiProvider provider) {
        this.linker = linker;
        this.provider = provider;
    }

    @Override
    public void run() {
        // The provider is sent as given; CreateProviderCallback repeats the call with this same
        // object.
        final retrofit2.Call<WifiProvider> createProviderApiCall = this.linker.providerApi.createProvider(this.provider);
        createProviderApiCall.enqueue(new CreateProviderCallback(this));
    }

    /**
     * A parent {@link ProviderDeterminer} linker instance
     */
    final ProviderDeterminer linker;

    /**
     * The provider that will be sent in the create WifiProvider call to the WifiProvider API
     */
    final WifiProvider provider;
}
