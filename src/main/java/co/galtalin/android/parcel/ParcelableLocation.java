package co.galtalin.android.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import co.galtalin.api.client.model.place.Location;

/**
 * Extends {@link Location} and implements {@link Parcelable} to enable storing
 * and retrieving that class from {@link android.os.Bundle}s, a {@link Parcel}, or other
 * mechanisms that support {@code Parcelable} stores.
 */
public class ParcelableLocation extends Location implements Parcelable {
	/**
	 * Android looks up this static field by name to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<ParcelableLocation> CREATOR = new ParcelableLocationCreator();

	/**
	 * Empty constructor.
	 */
	public ParcelableLocation() {
	}

	/**
	 * Creates a new {@link ParcelableLocation} with the specified field values.
	 * 
	 * @param id The identifier of the location, or {@code null}.
	 * @param latitude The latitude coordinate.
	 * @param longitude The longitude coordinate.
	 * @param altitude The altitude coordinate, or {@code null}.
	 * @param displayAddress1 The first line of the display address.
	 * @param displayAddress2 The second line of the display address.
	 * @param street1 The first street address line.
	 * @param street2 The second street address line.
	 * @param city The city name.
	 * @param state The state.
	 * @param postalCode The postal code.
	 * @param countryName The country name.
	 * @param countryCode The country code.
	 */
	public ParcelableLocation(final Long id, final double latitude, final double longitude, final Double altitude, final String displayAddress1, final String displayAddress2, final String street1, final String street2, final String city, final String state, final String postalCode, final String countryName, final String countryCode) {
		super(id, latitude, longitude, altitude, displayAddress1, displayAddress2, street1, street2, city, state, postalCode, countryName, countryCode);
	}

	/**
	 * Creates a new {@link ParcelableLocation} with the field values of another
	 * {@link Location} instance.
	 * 
	 * @param another The {@code Location} to take field values from.
	 */
	public ParcelableLocation(final Location another) {
		super(another);
	}

	/**
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		// A null id is written as -1, so a real id of -1 cannot be told apart from no id.
		dest.writeLong((getId() != null) ? getId().longValue() : -1);
		// Latitude and longitude are primitives and are always written as they are.
		dest.writeDouble(getLatitude());
		dest.writeDouble(getLongitude());
		// A null altitude is written as -1, so an actual altitude of -1 cannot be told apart from
		// a missing one.
		dest.writeDouble((getAltitude() != null) ? getAltitude().doubleValue() : -1);
		// The strings are written in field order, and any reader must consume them in exactly this
		// sequence. A null string is accepted by writeString.
		dest.writeString(getDisplayAddress1());
		dest.writeString(getDisplayAddress2());
		dest.writeString(getStreet1());
		dest.writeString(getStreet2());
		dest.writeString(getCity());
		dest.writeString(getState());
		dest.writeString(getPostalCode());
		dest.writeString(getCountryName());
		dest.writeString(getCountryCode());
	}

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

}
