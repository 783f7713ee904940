/*
 * One candidate place found for a lookup, with how confident the match is; both fields are read
 * from JSON and never written out. The copy constructor shares the same place object.
 */
package co.galtalin.api.client.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DiscoveredPlaceMatch {

    @Expose(serialize = false)
    @SerializedName("discovered_place")
    private DiscoveredPlace discoveredPlace;

    @Expose(serialize = false)
    private double confidence;


    /**
     * An empty match has no place and a confidence of 0.0.
     */
    public DiscoveredPlaceMatch() {
        this(null, 0.0);
    }

    public DiscoveredPlaceMatch(DiscoveredPlace discoveredPlace, double confidence) {
        this.discoveredPlace = discoveredPlace;
        this.confidence = confidence;
    }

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
