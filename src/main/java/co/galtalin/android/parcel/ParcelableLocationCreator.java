/*
 * Rebuilds a ParcelableLocation from a Parcel by reading the id, three coordinates and nine
 * strings in the order they were written. -1 stands for null in the two nullable numbers.
 */
package co.galtalin.android.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads in ParcelableLocation.writeToParcel order: id and altitude use -1 for null.
 */
class ParcelableLocationCreator implements Parcelable.Creator<ParcelableLocation> {
	public ParcelableLocation createFromParcel(final Parcel src) {
		final long id = src.readLong();
		final double latitude = src.readDouble();
		final double longitude = src.readDouble();
		final double altitude = src.readDouble();
		// An id of exactly -1 or an altitude of exactly -1.0 comes back as null. Java evaluates
		// arguments left to right, so the nine strings are read in constructor order.
		return new ParcelableLocation((id == -1L) ? null : Long.valueOf(id), latitude, longitude,
				(altitude == -1.0) ? null : Double.valueOf(altitude), src.readString(), src.readString(), src.readString(),
				src.readString(), src.readString(), src.readString(), src.readString(), src.readString(), src.readString());
	}

	/**
	 * Parcelable requires this for arrays; the slots start out null.
	 */
	public ParcelableLocation[] newArray(int size) {
		return new ParcelableLocation[size];
	}
}
