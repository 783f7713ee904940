/*
 * Wraps a caller-supplied Retrofit callback around a request that creates a discovered place
 * association. On a successful response, the returned DiscoveredPlaceAssociation is merged into
 * the given WifiProvider before the call and response are passed on. On an unsuccessful response
 * or a failure, it only logs and forwards. The wrapped callback is invoked in every case, and
 * after any merge, so it sees the provider already updated.
 */
package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.DiscoveredPlace;
import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;
import co.galtalin.api.client.model.place.WifiProvider;

class CreateAssociationCallback implements retrofit2.Callback<DiscoveredPlaceAssociation> {
    CreateAssociationCallback(
            final ProviderDeterminer linker, final DiscoveredPlaceAssociation association, final WifiProvider provider, final retrofit2.Callback callback) {
        this.linker = linker;
        this.association = association;
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public void onResponse(final retrofit2.Call<DiscoveredPlaceAssociation> call, final retrofit2.Response<DiscoveredPlaceAssociation> response) {
        if (response.isSuccessful()) {
            ProviderDeterminer.logger.debug("Successfully created new discovered place relation");

            final DiscoveredPlaceAssociation newAssociation = response.body();
            final DiscoveredPlace newlyAssociatedPlace = newAssociation.getDiscoveredPlace();
            // The request's place replaces the returned one only when the returned place is not
            // hydrated and has an equal identifier. For example, a response echoing just the
            // identifier of the place that was sent gets the full request place. A hydrated place,
            // or one with a different identifier, is kept as returned.
            if (!newlyAssociatedPlace.isHydrated()
                    && this.association.getDiscoveredPlace().getPlaceIdentifier().equals(newlyAssociatedPlace.getPlaceIdentifier())) {
                // The returned place isn't hydrated but has the same identifier as the place in our request, so use the place from our
                // request
                newAssociation.setDiscoveredPlace(this.association.getDiscoveredPlace());
            }
            // The merge is done before the forward below, so the wrapped callback observes the
            // merged provider.
            this.provider.mergeNewUpdatedAssociatedPlace(newAssociation);
        } else {
            ProviderDeterminer.logger.debug("Failed to create new discovered place relation");
        }

        // This is reached for unsuccessful responses too, so the wrapped callback has to check
        // isSuccessful itself.
        this.callback.onResponse(call, response);
    }

    @Override
    public void onFailure(final retrofit2.Call<DiscoveredPlaceAssociation> call, final Throwable t) {
        ProviderDeterminer.logger.debug("Failed to create new discovered place relation");
        // Failures are forwarded unchanged and nothing is merged into the provider.
        this.callback.onFailure(call, t);
    }

    final ProviderDeterminer linker;
    final DiscoveredPlaceAssociation association;
    final WifiProvider provider;
    final retrofit2.Callback callback;
}
