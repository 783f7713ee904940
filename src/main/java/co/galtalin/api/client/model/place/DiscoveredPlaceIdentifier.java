/*
 * A fixed pair of source id and place id that names a place, serialized and read under the
 * source_id and place_id keys. Two identifiers are equal when both fields match, nulls included,
 * and hashCode uses the same two fields so it stays consistent with equals. The pair
 * SOURCE_WIFI_RATINGS with PLACE_ID_PRIVATE_WIFI_RATINGS marks a private place:
 * newPrivateIdentifier builds it and isPrivate checks for it.
 */
package co.galtalin.api.client.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DiscoveredPlaceIdentifier {

    public static final String SOURCE_GOOGLE_PLACES = "PLACES";

    public static final String SOURCE_WIFI_RATINGS = "WIFI_RATINGS";

    /**
     * Means a private place only together with SOURCE_WIFI_RATINGS; isPrivate checks both parts.
     */
    public static final String PLACE_ID_PRIVATE_WIFI_RATINGS = "-1";


    @Expose
    @SerializedName("source_id")
    private final String sourceId;

    @Expose
    @SerializedName("place_id")
    private final String placeId;


    public DiscoveredPlaceIdentifier() {
        this(null, null);
    }

    public DiscoveredPlaceIdentifier(String sourceId, String placeId) {
        this.sourceId = sourceId;
        this.placeId = placeId;
    }

    public DiscoveredPlaceIdentifier(DiscoveredPlaceIdentifier discoveredPlaceIdentifier) {
        this(discoveredPlaceIdentifier.getSourceId(), discoveredPlaceIdentifier.getPlaceId());
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getSourceId() {
        return sourceId;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Accepts any subclass of this class as well as the class itself.
        if (!DiscoveredPlaceIdentifier.class.isAssignableFrom(o.getClass())) {
            return false;
        }
        DiscoveredPlaceIdentifier placeIdentifier = (DiscoveredPlaceIdentifier) o;
        // Null-safe check: two null source ids count as equal, while a null and a non-null id
        // differ.
        if (this.getSourceId() == null ? placeIdentifier.getSourceId() != null : !this.getSourceId().equals(placeIdentifier.getSourceId())) {
            return false;
        }
        if (this.getPlaceId() == null ? placeIdentifier.getPlaceId() != null : !this.getPlaceId().equals(placeIdentifier.getPlaceId())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // hash * 53 + hash is hash * 54. For example, with both fields null the result is 162 * 54
        // = 8748.
        int hash = 162 + (this.getSourceId() != null ? this.getSourceId().hashCode() : 0);
        return hash * 53 + hash + (this.getPlaceId() != null ? this.getPlaceId().hashCode() : 0);
    }

    public static DiscoveredPlaceIdentifier newPrivateIdentifier() {
        return new DiscoveredPlaceIdentifier(SOURCE_WIFI_RATINGS, PLACE_ID_PRIVATE_WIFI_RATINGS);
    }

    /**
     * The constant is compared first, so a null field gives false rather than an exception.
     */
    public boolean isPrivate() {
        return SOURCE_WIFI_RATINGS.equals(sourceId) && PLACE_ID_PRIVATE_WIFI_RATINGS.equals(placeId);
    }
}
