/*
 * Makes DiscoveredPlaceIdentifier storable in Bundles and Parcels. writeToParcel writes the source
 * id and the place id as two strings, and CREATOR, a DiscoveredPlaceIdentifierCreator, reads them
 * back in that same order.
 */
package co.galtalin.android.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import co.galtalin.api.client.model.place.DiscoveredPlaceIdentifier;

public class PlaceIdentifier extends DiscoveredPlaceIdentifier implements Parcelable {
	public static final Parcelable.Creator<PlaceIdentifier> CREATOR = new DiscoveredPlaceIdentifierCreator();

	public PlaceIdentifier(final String sourceId, final String placeId) {
		super(sourceId, placeId);
	}

	/**
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		// Swapping these two writes would make the creator put each id into the other's field.
		dest.writeString(getSourceId());
		dest.writeString(getPlaceId());
	}

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	public PlaceIdentifier(final DiscoveredPlaceIdentifier another) {
		super(another);
	}

}
