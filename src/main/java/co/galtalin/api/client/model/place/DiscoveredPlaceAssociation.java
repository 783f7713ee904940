/*
 * Links a wifi provider to a discovered place, with confirmation state, a match confidence score
 * and a primary flag. Under a Gson that honors @Expose, the count, the two flags, the score and
 * the place are written out, while the id, provider id, timestamps and primary are only read in.
 * The shorter constructors chain down to the ten-argument one and leave the id and timestamps
 * null, the count at 0 and both flags false. Equality and hashing rest on the server id alone, so
 * two objects without an id are never equal to each other.
 */
package co.galtalin.api.client.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DiscoveredPlaceAssociation {

    @Expose(serialize = false)
    private Long id;

    @Expose(serialize = false)
    @SerializedName("wifi_provider_id")
    private Long wifiProviderId;

    @Expose
    @SerializedName("user_confirmed_count")
    private int userConfirmedCount;

    @Expose
    @SerializedName("auto_confirmed")
    private boolean autoConfirmed;

    @Expose
    @SerializedName("admin_confirmed")
    private boolean adminConfirmed;

    @Expose
    @SerializedName("match_confidence_score")
    private Double matchConfidenceScore;

    @Expose
    @SerializedName("discovered_place")
    private DiscoveredPlace discoveredPlace;

    @Expose(serialize = false)
    @SerializedName("created_at")
    private Date createdAt;

    @Expose(serialize = false)
    @SerializedName("updated_at")
    private Date updatedAt;

    @Expose(serialize = false)
    @SerializedName("is_primary")
    private boolean primary;

    /**
     * No place and not primary: the place can be supplied later through setDiscoveredPlace.
     */
    public DiscoveredPlaceAssociation() {
        this(null, false);
    }

    public DiscoveredPlaceAssociation(final DiscoveredPlace discoveredPlace, final boolean primary) {
        this(null, discoveredPlace, primary);
    }

    public DiscoveredPlaceAssociation(final Long wifiProviderId, final DiscoveredPlace discoveredPlace, final boolean primary) {
        this(wifiProviderId, discoveredPlace, null, primary);
    }

    /**
     * Copies the id too, so the copy equals the source. The place and Date objects are shared, not
     * cloned.
     */
    public DiscoveredPlaceAssociation(final DiscoveredPlaceAssociation discoveredPlaceAssociation) {
        this(discoveredPlaceAssociation.getId(), discoveredPlaceAssociation.getWifiProviderId(), discoveredPlaceAssociation
                        .getDiscoveredPlace(), discoveredPlaceAssociation.getMatchConfidenceScore(),
                discoveredPlaceAssociation
                        .getUserConfirmedCount(), discoveredPlaceAssociation.isAutoConfirmed(),
                discoveredPlaceAssociation.isAdminConfirmed(), discoveredPlaceAssociation.getCreatedAt(),
                discoveredPlaceAssociation.getUpdatedAt(),
                discoveredPlaceAssociation.isPrimary());
    }

    /**
     * Builds a new, unconfirmed association: no id or timestamps, a count of 0 and both flags
     * false.
     */
    public DiscoveredPlaceAssociation(Long wifiProviderId, DiscoveredPlace discoveredPlace, Double matchConfidenceScore, final boolean primary) {
        this(null, wifiProviderId, discoveredPlace, matchConfidenceScore, 0, false,
                false, null, null, primary);
    }

    public DiscoveredPlaceAssociation(final Long id, final Long wifiProviderId, final DiscoveredPlace discoveredPlace, final Double matchConfidenceScore, final int userConfirmedCount, final boolean autoConfirmed, final boolean adminConfirmed, final Date createdAt, final Date updatedAt, final boolean primary) {
        this.id = id;
        this.wifiProviderId = wifiProviderId;
        this.userConfirmedCount = userConfirmedCount;
        this.autoConfirmed = autoConfirmed;
        this.adminConfirmed = adminConfirmed;
        this.matchConfidenceScore = matchConfidenceScore;
        this.discoveredPlace = discoveredPlace;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.primary = primary;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public DiscoveredPlace getDiscoveredPlace() {
        return discoveredPlace;
    }

    public Long getId() {
        return id;
    }

    public Double getMatchConfidenceScore() {
        return matchConfidenceScore;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public int getUserConfirmedCount() {
        return userConfirmedCount;
    }

    public Long getWifiProviderId() {
        return wifiProviderId;
    }

    /**
     * Changes only this object in memory; the new count reaches JSON only when this object is
     * serialized again.
     */
    public void incrementUserConfirmedCount() {
        userConfirmedCount++;
    }

    public boolean isAdminConfirmed() {
        return adminConfirmed;
    }

    public boolean isAutoConfirmed() {
        return autoConfirmed;
    }

    public boolean isPrimary() {
        return primary;
    }

    /**
     * The private place is not primary and has no confidence score.
     */
    public static DiscoveredPlaceAssociation newPrivateAssociation(Long wifiProviderId) {
        return new DiscoveredPlaceAssociation(wifiProviderId, DiscoveredPlace.newPrivatePlace(), false);
    }

    /**
     * Can only set the flag; no method here clears it again.
     */
    public void setAutoConfirmed() {
        this.autoConfirmed = true;
    }

    public void setDiscoveredPlace(DiscoveredPlace discoveredPlace) {
        this.discoveredPlace = discoveredPlace;
    }

    public void setPrimary(final boolean primary) {
        this.primary = primary;
    }

    /**
     * The same association on the server: equal ids. One without an id equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        // A subclass instance with the same id also counts as equal, and an argument whose id is
        // null never matches because id.equals(null) is false.
        return this == o || (o instanceof DiscoveredPlaceAssociation && id != null
                && id.equals(((DiscoveredPlaceAssociation) o).getId()));
    }

    @Override
    public int hashCode() {
        // The id can only be set in a constructor, so the hash never changes. Without an id, the
        // identity hash matches the identity-only rule in equals.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
