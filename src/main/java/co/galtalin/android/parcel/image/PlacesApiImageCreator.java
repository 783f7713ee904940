/*
 * Rebuilds a ParcelableImage from a Parcel in the order ParcelableImage.writeToParcel writes its
 * fields.
 */
package co.galtalin.android.parcel.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class PlacesApiImageCreator implements Parcelable.Creator<ParcelableImage> {
	public ParcelableImage createFromParcel(final Parcel src) {
		final String photoReference = src.readString();
		final String apiKey = src.readString();
		final int width = src.readInt();
		final int height = src.readInt();
		// readStringList fills an existing list rather than returning one, so an empty ArrayList
		// is created first and then handed to the image.
		final List<String> htmlAttributions = new ArrayList<String>();
		src.readStringList(htmlAttributions);
		return new ParcelableImage(photoReference, apiKey, width, height, htmlAttributions);
	}

	public ParcelableImage[] newArray(int size) {
		return new ParcelableImage[size];
	}

}
