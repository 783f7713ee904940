package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.WifiProvider;
import co.galtalin.api.client.model.place.network.AccessPoint;
import co.galtalin.api.client.model.place.network.WifiNetwork;

import wifi.api.client.service.network.AccessPointService;

/**
 * This runnable uses the WifiProvider API to make a call to create a {@link #accessPoint new AccessPoint} for a {@link #provider WifiProvider}
 * and {@link #network WifiNetwork}
 */
class CreateAccessPointRunnable implements Runnable {
    /**
     * Associates with the linker and adds the provider, network, and new access point that will be used in the create call
     */
    CreateAccessPointRunnable(final ProviderDeterminer linker, final WifiProvider provider, final WifiNetwork network, final AccessPoint accessPoint) {
        // All four values are kept unchanged, so a repeated create resends exactly the same
        // objects.
        this.linker = linker;
        this.provider = provider;
        this.network = network;
        this.accessPoint = accessPoint;
    }

    @Override
    public void run() {
        final AccessPointService accessPointService;

        // The service is requested on every run rather than held between runs.
        accessPointService = this.linker.apiFactory.create(AccessPointService.class);
        final retrofit2.Call<AccessPoint> createAccessPointCall =
                accessPointService.createAccessPoint(this.provider.getId(), this.network.getId(), this.accessPoint);
        createAccessPointCall.enqueue(new CreateAccessPointCallback(this));
    }

    /**
     * A parent {@link ProviderDeterminer} linker instance
     */
    final ProviderDeterminer linker;

    /**
     * The provider that the new accessPoint will be added to
     */
    final WifiProvider provider;

    /**
     * The network on the provider that the accessPoint will be added to
     */
    final WifiNetwork network;

    /**
     * The new AccessPoint object that will be sent in the create AccessPoint call to the WifiProvider API
     */
    final AccessPoint accessPoint;
}
