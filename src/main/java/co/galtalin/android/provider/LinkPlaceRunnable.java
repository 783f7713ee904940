package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.DiscoveredPlaceIdentifier;
import co.galtalin.api.client.model.place.DiscoveredPlaceMatch;
import co.galtalin.api.client.model.place.WifiProvider;

/**
 * Creates the relation for one place match. identifier is kept only for the callback's log
 * messages.
 */
class LinkPlaceRunnable implements Runnable {
    /**
     * Holds the provider, match and identifier used by the enclosing {@link ProviderDeterminer} instance to create a discovered place relation
     */
    LinkPlaceRunnable(
            final ProviderDeterminer linker, final WifiProvider provider, final DiscoveredPlaceMatch match, final DiscoveredPlaceIdentifier identifier) {
        this.linker = linker;
        this.provider = provider;
        this.match = match;
        this.identifier = identifier;
    }

    @Override
    public void run() {
        // Confidence is boxed to Double. The same true flag is passed here and in every repeat
        // from PlaceRelationCallback.
        this.linker.createDiscoveredPlaceRelation(
                this.provider, this.match.getDiscoveredPlace(), Double.valueOf(this.match.getConfidence()), true,
                new PlaceRelationCallback(this)
        );
    }

    /**
     * Reference to the associated linking {@link ProviderDeterminer} instance
     */
    final ProviderDeterminer linker;

    /**
     * The {@link co.galtalin.api.client.model.place.WifiProvider WifiProvider} that is linked in the call to create a
     * discovered place relation
     */
    final WifiProvider provider;

    /**
     * Contains the discovered place that should be used in the create discovered place relation call
     */
    final DiscoveredPlaceMatch match;

    /**
     * The {@link co.galtalin.api.client.model.place.DiscoveredPlaceIdentifier DiscoveredPlaceIdentifier} of the place linked in the
     * call to create a discovered place relation
     */
    final DiscoveredPlaceIdentifier identifier;

}
