/*
 * Makes PlacesApiImage storable in Bundles and Parcels as a SourcedParcelableImage. writeToParcel
 * writes the photo reference, API key, width, height and attribution list, and CREATOR, a
 * PlacesApiImageCreator, reads them back in that order.
 */
package co.galtalin.android.parcel.image;

import android.os.Parcel;
import android.os.Parcelable;

import co.galtalin.api.client.model.place.image.PlacesApiImage;

import java.util.List;

public class ParcelableImage extends PlacesApiImage implements SourcedParcelableImage {
	public static final Parcelable.Creator<ParcelableImage> CREATOR = new PlacesApiImageCreator();

	public ParcelableImage(final String photoReference, final String apiKey, final int width, final int height, final List<String> htmlAttributions) {
		super(photoReference, apiKey, width, height, htmlAttributions);
	}

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(getPhotoReference());
		dest.writeString(getApiKey());
		// Width and height are plain ints with no null form, so they are written directly between
		// the two strings and the attribution list.
		dest.writeInt(getWidth());
		dest.writeInt(getHeight());
		dest.writeStringList(getHTMLAttributions());
	}

	public ParcelableImage(final PlacesApiImage another) {
		super(another);
	}
}
