package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;

/**
 * Handles the reply to creating one provider and place relation.
 */
class PlaceRelationCallback implements g.d_2<DiscoveredPlaceAssociation> {

    /**
     * Attaches this callback to the enclosing {@link LinkPlaceRunnable} instance
     */
    PlaceRelationCallback(final LinkPlaceRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void a(final g.b_2<DiscoveredPlaceAssociation> call, final g.E<DiscoveredPlaceAssociation> response) {
        // Response was successful
        if (response.c()) {
            ProviderDeterminer.logger.debug(
                    "Successfully created new relation for placeId = " + response.a().getDiscoveredPlace().getPlaceIdentifier().getPlaceId()
                            + " adding to provider's list"
            );
            // Each successful relation sends its own notice, so with several matches this may run
            // once per relation.
            this.parent.linker.notifyProviderDetermined();
        } else {
            ProviderDeterminer.logger.debug("Creating new relation for placeId = " + this.parent.identifier.getPlaceId() + " unsuccessful");
            // The repeat reuses this callback with the same match, confidence and true flag; the
            // failure path below does the same.
            this.parent.linker.createDiscoveredPlaceRelation(
                    this.parent.provider, this.parent.match.getDiscoveredPlace(), Double.valueOf(this.parent.match.getConfidence()),
                    true, this
            );
        }
    }

    @Override
    public void a(final g.b_2<DiscoveredPlaceAssociation> call, final Throwable t) {
        ProviderDeterminer.logger.debug("Creating new relation for placeId = " + this.parent.identifier.getPlaceId() + " failed");
        this.parent.linker.createDiscoveredPlaceRelation(
                this.parent.provider, this.parent.match.getDiscoveredPlace(), Double.valueOf(this.parent.match.getConfidence()),
                true, this
        );
    }

    final LinkPlaceRunnable parent;

}
