/*
 * Holds a place as the server describes it, mapped to and from JSON through the @SerializedName
 * keys. Under a Gson that honors @Expose, only the identifier, name and location are written out;
 * the other details are read in but never sent back. Every constructor ends in the full one, so a
 * field left out by a shorter one is null, or an empty list for types and photos. The copy
 * constructor shares the same list and nested objects rather than copying them. newPrivatePlace
 * and isPrivate both rest on the private marker in DiscoveredPlaceIdentifier.
 */
package co.galtalin.api.client.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.galtalin.api.client.model.place.image.SourcedImage;
import co.galtalin.api.client.model.place.rating.RatingSummary;

import java.util.ArrayList;
import java.util.List;

public class DiscoveredPlace {

    /**
     * Set only through a constructor: the identifier-only and no-arg constructors make it false,
     * while the full and copy constructors take it as given.
     */
    @Expose(serialize = false)
    protected boolean hydrated;

    @Expose
    @SerializedName("place_identifier")
    protected DiscoveredPlaceIdentifier placeIdentifier;

    @Expose
    @SerializedName("name")
    protected String name;

    @Expose
    @SerializedName("location")
    protected Location location;

    @Expose(serialize = false)
    @SerializedName("description")
    protected String description;

    @Expose(serialize = false)
    @SerializedName("website")
    protected String website;

    @Expose(serialize = false)
    @SerializedName("phone")
    protected String phone;

    @Expose(serialize = false)
    @SerializedName("opening_hours")
    protected PlaceOpeningHours openingHours;

    /**
     * A boxed Integer, so a place whose JSON has no price level keeps null rather than 0.
     */
    @Expose(serialize = false)
    @SerializedName("price_level")
    protected Integer priceLevel;

    @Expose(serialize = false)
    @SerializedName("map_icon")
    protected String mapIconUrl;

    @Expose(serialize = false)
    @SerializedName("rating_summary")
    protected RatingSummary ratingSummary;

    @Expose(serialize = false)
    @SerializedName("types")
    protected List<String> types;

    @Expose(serialize = false)
    @SerializedName("photos")
    protected List<SourcedImage> photos;

    /**
     * The cast picks the identifier overload; a bare null would match both this and the copy
     * constructor and not compile.
     */
    public DiscoveredPlace() {
        this((DiscoveredPlaceIdentifier) null);
    }

    /**
     * Needs a non-null place. Copies references, so the types and photos lists and nested objects
     * such as location are shared with the source, and a change through one shows in both.
     */
    public DiscoveredPlace(DiscoveredPlace place) {
        this(place.isHydrated(), place.getPlaceIdentifier(), place.getName(), place.getLocation(),
                place.getDescription(), place.getWebsite(), place.getPhone(), place.getOpeningHours(),
                place.getPriceLevel(), place.getMapIconUrl(), place.getRatingSummary(), place.getTypes(),
                place.getPhotos());
    }

    /**
     * The place starts unhydrated with empty, mutable type and photo lists, so callers can add to
     * them without a null check.
     */
    public DiscoveredPlace(DiscoveredPlaceIdentifier placeIdentifier) {
        this(false, placeIdentifier, null, null, null, null, null,
                null, null, null, null, new ArrayList<String>(), new ArrayList<SourcedImage>());
    }

    public DiscoveredPlace(boolean hydrated, DiscoveredPlaceIdentifier placeIdentifier, String name, Location location, String description, String website, String phone, PlaceOpeningHours openingHours, Integer priceLevel, String mapIconUrl, RatingSummary ratingSummary, List<String> types, List<SourcedImage> photos) {
        this.hydrated = hydrated;
        this.placeIdentifier = placeIdentifier;
        this.name = name;
        this.location = location;
        this.description = description;
        this.website = website;
        this.phone = phone;
        this.openingHours = openingHours;
        this.priceLevel = priceLevel;
        this.mapIconUrl = mapIconUrl;
        this.ratingSummary = ratingSummary;
        this.types = types;
        this.photos = photos;
    }

    public String getDescription() {
        return description;
    }

    public Location getLocation() {
        return location;
    }

    public String getMapIconUrl() {
        return mapIconUrl;
    }

    public String getName() {
        return name;
    }

    public PlaceOpeningHours getOpeningHours() {
        return openingHours;
    }

    public String getPhone() {
        return phone;
    }

    public List<SourcedImage> getPhotos() {
        return photos;
    }

    public DiscoveredPlaceIdentifier getPlaceIdentifier() {
        return placeIdentifier;
    }

    public Integer getPriceLevel() {
        return priceLevel;
    }

    public RatingSummary getRatingSummary() {
        return ratingSummary;
    }

    public List<String> getTypes() {
        return types;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isHydrated() {
        return hydrated;
    }

    /**
     * Gives an unhydrated place with no name or location whose identifier is the private marker
     * pair.
     */
    public static DiscoveredPlace newPrivatePlace() {
        return new DiscoveredPlace(DiscoveredPlaceIdentifier.newPrivateIdentifier());
    }

    /**
     * Needs a non-null identifier; a place built with the no-arg constructor has none, and this
     * call then throws NullPointerException.
     */
    public boolean isPrivate() {
        return getPlaceIdentifier().isPrivate();
    }


}
