/*
 * Gson model for a location as the API sends it, each field under its snake_case JSON name. The
 * @Expose marks count when Gson is built to require that annotation. Instances come either from
 * Gson, through the no-argument constructor, or from the other constructors, which all funnel into
 * the full one. After construction, only the display addresses, first street line, city, state and
 * postal code have setters; the id, coordinates, altitude, second street line and country fields
 * stay fixed.
 */
package co.galtalin.api.client.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A point on the map with its postal address. Latitude and longitude are always set; the id,
 * altitude and address parts may be null.
 */
public class Location {

    /**
     * Boxed, so an absent id stays null rather than 0.
     */
    @Expose
    @SerializedName("id")
    private Long id;

    /**
     * Primitive, so a response missing the value leaves 0.0 here rather than null.
     */
    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("longitude")
    private double longitude;

    /**
     * Boxed, unlike latitude and longitude, so a missing altitude stays null.
     */
    @Expose
    @SerializedName("altitude")
    private Double altitude;

    @Expose
    @SerializedName("display_address_1")
    private String displayAddress1;

    @Expose
    @SerializedName("display_address_2")
    private String displayAddress2;

    @Expose
    @SerializedName("street_1")
    private String street1;

    @Expose
    @SerializedName("street_2")
    private String street2;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("postal_code")
    private String postalCode;

    @Expose
    @SerializedName("country_name")
    private String countryName;

    @Expose
    @SerializedName("country_code")
    private String countryCode;

    /**
     * Used by Gson, which then fills fields from the JSON; before that, every reference field is
     * null and both coordinates are 0.0.
     */
    public Location() {
    }

    /**
     * Coordinates only: the altitude is boxed, and the id and every address part are null.
     */
    public Location(double latitude, double longitude, double altitude) {
        this(null, latitude, longitude, altitude, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Copies field by field through the getters, so another must not be null. The strings and
     * boxed numbers are shared, which is harmless since they are immutable.
     */
    public Location(Location another) {
        this(another.getId(), another.getLatitude(), another.getLongitude(), another.getAltitude(),
                another.getDisplayAddress1(), another.getDisplayAddress2(), another.getStreet1(),
                another.getStreet2(), another.getCity(), another.getState(), another.getPostalCode(),
                another.getCountryName(), another.getCountryCode());
    }

    /**
     * The constructor the others delegate to; it stores each argument as given, with no checks.
     */
    public Location(Long id, double latitude, double longitude, Double altitude, String displayAddress1,
                    String displayAddress2, String street1, String street2, String city, String state,
                    String postalCode, String countryName, String countryCode) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.displayAddress1 = displayAddress1;
        this.displayAddress2 = displayAddress2;
        this.street1 = street1;
        this.street2 = street2;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
        this.countryName = countryName;
        this.countryCode = countryCode;
    }

    public Long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public String getDisplayAddress1() {
        return displayAddress1;
    }

    public void setDisplayAddress1(String displayAddress1) {
        this.displayAddress1 = displayAddress1;
    }

    public String getDisplayAddress2() {
        return displayAddress2;
    }

    public void setDisplayAddress2(String displayAddress2) {
        this.displayAddress2 = displayAddress2;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

}
