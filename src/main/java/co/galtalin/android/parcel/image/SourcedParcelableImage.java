package co.galtalin.android.parcel.image;

import android.os.Parcelable;

import co.galtalin.api.client.model.place.image.SourcedImage;

/**
 * Combines SourcedImage with Parcelable so that image types can be stored in Bundles and Parcels.
 */
public interface SourcedParcelableImage extends SourcedImage, Parcelable {
	
}
