package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.DiscoveredPlaceMatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the best match per place source and links each kept one to the provider.
 */
class PlaceMatchQueryCallback implements retrofit2.Callback<List<DiscoveredPlaceMatch>> {

    /**
     * Associates this callback with the enclosing {@link LinkPlacesRunnable} instance
     */
    PlaceMatchQueryCallback(final LinkPlacesRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final retrofit2.Call<List<DiscoveredPlaceMatch>> call, final retrofit2.Response<List<DiscoveredPlaceMatch>> response) {
        if (response.isSuccessful()) {
            ProviderDeterminer.logger.debug("Call to query places by network location is successful");
            // One match per sourceId. Below 80 is dropped, and a 100 always replaces the current
            // entry. Otherwise the higher confidence wins: 85 then 92 keeps 92, and 100 then 92
            // keeps 100.
            final Map<String, DiscoveredPlaceMatch> matchMap = new HashMap<>();
            for (final DiscoveredPlaceMatch match : response.body()) {
                final String sourceId = match.getDiscoveredPlace().getPlaceIdentifier().getSourceId();

                // If the discovered place has an exact match (100%), add it to the match map
                if (match.getConfidence() == 100.0) {
                    matchMap.put(sourceId, match);

                    // Else if the discovered place isn't an exact match, but has a confidence of at least 80%, add it to the match map
                } else if (match.getConfidence() >= 80.0) {

                    // Keep the match with the highest confidence for each source id
                    final DiscoveredPlaceMatch lastMatch = matchMap.get(sourceId);
                    if (lastMatch == null || lastMatch.getConfidence() < match.getConfidence()) {
                        matchMap.put(sourceId, match);
                    }
                }
            }

            // Link the provider with all of the discovered place match relations that we could find
            if (!matchMap.isEmpty()) {
                // Each kept match goes to prepareRelation. With none kept, the provider is
                // reported as determined right away.
                for (final DiscoveredPlaceMatch match : matchMap.values()) {
                    this.parent.linker.prepareRelation(this.parent.provider, match);
                }
            } else {
                this.parent.linker.notifyProviderDetermined();
            }
        } else {
            ProviderDeterminer.logger.debug("Fetching list of DiscoveredPlaceMatches was unsuccessful, unable to link with provider");
            this.parent.linker.linkPlacesToProvider(this.parent.provider);
        }
    }

    @Override
    public void onFailure(final retrofit2.Call<List<DiscoveredPlaceMatch>> call, final Throwable t) {
        ProviderDeterminer.logger.debug("Fetching list of DiscoveredPlaceMatches failed, unable to link with provider");
        this.parent.linker.linkPlacesToProvider(this.parent.provider);
    }

    final LinkPlacesRunnable parent;

}
