package co.galtalin.android.parcel.evaluation;

import android.os.Parcel;
import android.os.Parcelable;

import co.galtalin.api.client.model.place.network.eval.ProviderEvaluationSummary;

/**
 * Makes ProviderEvaluationSummary storable in Bundles and Parcels. writeToParcel writes eight
 * doubles: the cumulative rating, the download and upload average, minimum and maximum, and the
 * ping average. It then writes the ping minimum and maximum as two ints. CREATOR, a
 * ProviderSummaryCreator, reads the same ten values in that order. Null is written as -1 for every
 * field, so a real value of -1 reads back as null.
 */
public class ParcelableProviderSummary extends ProviderEvaluationSummary implements Parcelable {
	public static final Parcelable.Creator<ParcelableProviderSummary> CREATOR = new ProviderSummaryCreator();

	public ParcelableProviderSummary() {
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
		// The rating goes first because the creator reads the first double into cumulativeRating.
		// A field inserted anywhere here needs the same insertion in ProviderSummaryCreator.
		dest.writeDouble(((getCumulativeRating() != null) ? getCumulativeRating().doubleValue() : -1.0));
		dest.writeDouble(((getDownloadSpeedAvgMbps() != null) ? getDownloadSpeedAvgMbps().doubleValue() : -1.0));
		dest.writeDouble(((getDownloadSpeedMinMbps() != null) ? getDownloadSpeedMinMbps().doubleValue() : -1.0));
		dest.writeDouble(((getDownloadSpeedMaxMbps() != null) ? getDownloadSpeedMaxMbps().doubleValue() : -1.0));
		dest.writeDouble(((getUploadSpeedAvgMbps() != null) ? getUploadSpeedAvgMbps().doubleValue() : -1.0));
		dest.writeDouble(((getUploadSpeedMinMbps() != null) ? getUploadSpeedMinMbps().doubleValue() : -1.0));
		dest.writeDouble(((getUploadSpeedMaxMbps() != null) ? getUploadSpeedMaxMbps().doubleValue() : -1.0));
		dest.writeDouble(((getPingTimeAvgMs() != null) ? getPingTimeAvgMs().doubleValue() : -1.0));
		// These two go out as ints, so the creator must read them with readInt after the eight
		// doubles.
		dest.writeInt(((getPingTimeMinMs() != null) ? getPingTimeMinMs().intValue() : -1));
		dest.writeInt(((getPingTimeMaxMs() != null) ? getPingTimeMaxMs().intValue() : -1));
	}

	public ParcelableProviderSummary(final Double cumulativeRating, final Double downloadSpeedAvgMbps, final Double downloadSpeedMinMbps, final Double downloadSpeedMaxMbps, final Double uploadSpeedAvgMbps, final Double uploadSpeedMinMbps, final Double uploadSpeedMaxMbps, final Double pingTimeAvgMs, final Integer pingTimeMinMs, final Integer pingTimeMaxMs) {
		super(cumulativeRating, downloadSpeedAvgMbps, downloadSpeedMinMbps, downloadSpeedMaxMbps, uploadSpeedAvgMbps, uploadSpeedMinMbps, uploadSpeedMaxMbps, pingTimeAvgMs, pingTimeMinMs, pingTimeMaxMs);
	}

	public ParcelableProviderSummary(final ProviderEvaluationSummary another) {
		super(another);
	}

}
