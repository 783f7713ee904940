/*
 * Rebuilds a PlaceIdentifier from a Parcel by reading the source id and then the place id, the
 * order in which PlaceIdentifier.writeToParcel writes them.
 */
package co.galtalin.android.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class DiscoveredPlaceIdentifierCreator implements Parcelable.Creator<PlaceIdentifier> {
	public PlaceIdentifier createFromParcel(final Parcel src) {
		final String sourceId = src.readString();
		final String placeId = src.readString();
		return new PlaceIdentifier(sourceId, placeId);
	}

	public PlaceIdentifier[] newArray(int size) {
		return new PlaceIdentifier[size];
	}

}
