package co.galtalin.api.client.model.place;

import c.b.c.a.a_2;
import c.b.c.a.c_2;

/**
 * Pairs a place with a match confidence. The no-arg constructor gives a null place and 0.0.
 */
public class DiscoveredPlaceMatch {

    @a_2(serialize = false)
    @c_2("discovered_place")
    private DiscoveredPlace discoveredPlace;

    @a_2(serialize = false)
    private double confidence;


    public DiscoveredPlaceMatch() {
        this(null, 0.0);
    }

    public DiscoveredPlaceMatch(DiscoveredPlace discoveredPlace, double confidence) {
        this.discoveredPlace = discoveredPlace;
        this.confidence = confidence;
    }

    /**
     * The copy shares the same DiscoveredPlace object.
     */
    public DiscoveredPlaceMatch(DiscoveredPlaceMatch discoveredPlaceMatch) {
        this(discoveredPlaceMatch.getDiscoveredPlace(), discoveredPlaceMatch.getConfidence());
    }

    public double getConfidence() {
        return confidence;
    }

    public DiscoveredPlace getDiscoveredPlace() {
        return discoveredPlace;
    }



}
