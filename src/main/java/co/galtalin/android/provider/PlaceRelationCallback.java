/*
 * Receives the outcome of the discovered-place relation request started by LinkPlaceRunnable. A
 * successful response logs the returned place id and reports the provider as determined on the
 * parent's linker. An unsuccessful response or a transport failure calls the two-argument
 * createDiscoveredPlaceRelation with the same provider and match, so the relation request is made
 * again.
 */
package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;

class PlaceRelationCallback implements retrofit2.Callback<DiscoveredPlaceAssociation> {

    /**
     * Attaches this callback to the enclosing {@link LinkPlaceRunnable} instance
     */
    PlaceRelationCallback(final LinkPlaceRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final retrofit2.Call<DiscoveredPlaceAssociation> call, final retrofit2.Response<DiscoveredPlaceAssociation> response) {
        // Response was successful
        if (response.isSuccessful()) {
            // The success log reads the place id from the response body; the failure logs use the
            // identifier held by the parent runnable.
            ProviderDeterminer.logger.debug(
                    "Successfully created new relation for placeId = " + response.body().getDiscoveredPlace().getPlaceIdentifier().getPlaceId()
                            + " adding to provider's list"
            );
            // No lock is taken here, unlike the provider lookup callbacks.
            this.parent.linker.notifyProviderDetermined();
        } else {
            ProviderDeterminer.logger.debug("Creating new relation for placeId = " + this.parent.identifier.getPlaceId() + " unsuccessful");
            // The repeat goes through the per-place retry count and backoff; the failure path
            // below does the same.
            this.parent.linker.createDiscoveredPlaceRelation(this.parent.provider, this.parent.match);
        }
    }

    @Override
    public void onFailure(final retrofit2.Call<DiscoveredPlaceAssociation> call, final Throwable t) {
        ProviderDeterminer.logger.debug("Creating new relation for placeId = " + this.parent.identifier.getPlaceId() + " failed");
        this.parent.linker.createDiscoveredPlaceRelation(this.parent.provider, this.parent.match);
    }

    final LinkPlaceRunnable parent;

}
