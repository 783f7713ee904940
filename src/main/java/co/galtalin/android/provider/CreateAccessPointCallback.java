/*
 * Handles the result of the create-access-point request enqueued by CreateAccessPointRunnable, and
 * acts on that runnable's ProviderDeterminer linker. On success it stores the server-returned
 * access point, adds it to the parent's network, sets the linker's network and provider, and
 * reports the provider as determined. An unsuccessful response or a failure asks the linker to
 * create the access point again with the same provider, network and request access point.
 */
package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.network.AccessPoint;

/**
 * Callback for a WifiProvider API call to create new access point for a provider/network
 */
class CreateAccessPointCallback implements retrofit2.Callback<AccessPoint> {

    /**
     * Associates with the parent {@link #parent CreateAccessPointRunnable}
     */
    CreateAccessPointCallback(final CreateAccessPointRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final retrofit2.Call<AccessPoint> call, final retrofit2.Response<AccessPoint> response) {

        // The linker's three fields are set together under the shared ProviderDeterminer.lock, so
        // other callbacks holding that lock see them all or none.
        synchronized (ProviderDeterminer.lock) {
            // API call was successful
            if (response.isSuccessful()) {
                ProviderDeterminer.logger.debug("Call to create new access point is successful");
                this.parent.linker.accessPoint = response.body();
                // The network gets the server's copy from the response body, not the object that
                // was sent.
                this.parent.network.getAccessPoints().add(this.parent.linker.accessPoint);
                this.parent.linker.network = this.parent.network;
                this.parent.linker.provider = this.parent.provider;
                // Notification comes after all three linker fields are filled.
                this.parent.linker.notifyProviderDetermined();
            } else {
                ProviderDeterminer.logger.debug("Creating new access point was unsuccessful");
                this.parent.linker.createNewAccessPoint(this.parent.provider, this.parent.network, this.parent.accessPoint);
            }
        }
    }

    @Override
    public void onFailure(final retrofit2.Call<AccessPoint> call, final Throwable t) {
        // Unlike onResponse, this retry is requested without holding ProviderDeterminer.lock.
        ProviderDeterminer.logger.debug("Creating new access point failed");
        this.parent.linker.createNewAccessPoint(this.parent.provider, this.parent.network, this.parent.accessPoint);
    }

    /**
     * Reference to parent runnable that created this callback
     */
    final CreateAccessPointRunnable parent;
}
