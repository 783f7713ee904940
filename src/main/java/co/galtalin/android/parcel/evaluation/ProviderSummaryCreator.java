/*
 * Rebuilds a ParcelableProviderSummary from a Parcel by reading eight doubles and then two ints,
 * in the order ParcelableProviderSummary.writeToParcel writes them, with -1 turned back into null.
 */
package co.galtalin.android.parcel.evaluation;

import android.os.Parcel;
import android.os.Parcelable;

class ProviderSummaryCreator implements Parcelable.Creator<ParcelableProviderSummary> {
	public ParcelableProviderSummary createFromParcel(final Parcel src) {
		// Each double is compared with -1.0 exactly. For example, 8.0 becomes Double 8.0 and -1.0
		// becomes null, while another negative value such as -0.5 passes through unchanged.
		double given = src.readDouble();
		final Double cumulativeRating = ((given == -1.0) ? null : new Double(given));
		given = src.readDouble();
		final Double downloadSpeedAvgMbps = ((given == -1.0) ? null : new Double(given));
		given = src.readDouble();
		final Double downloadSpeedMinMbps = ((given == -1.0) ? null : new Double(given));
		given = src.readDouble();
		final Double downloadSpeedMaxMbps = ((given == -1.0) ? null : new Double(given));
		given = src.readDouble();
		final Double uploadSpeedAvgMbps = ((given == -1.0) ? null : new Double(given));
		given = src.readDouble();
		final Double uploadSpeedMinMbps = ((given == -1.0) ? null : new Double(given));
		given = src.readDouble();
		final Double uploadSpeedMaxMbps = ((given == -1.0) ? null : new Double(given));
		given = src.readDouble();
		final Double pingTimeAvgMs = ((given == -1.0) ? null : new Double(given));
		// The ping minimum and maximum follow as ints, so they are read with readInt and checked
		// against an int sentinel of -1.
		final int givenMin = src.readInt();
		final Integer pingTimeMinMs = ((givenMin == -1) ? null : new Integer(givenMin));
		final int givenMax = src.readInt();
		final Integer pingTimeMaxMs = ((givenMax == -1) ? null : new Integer(givenMax));
		
		return new ParcelableProviderSummary(cumulativeRating, downloadSpeedAvgMbps, downloadSpeedMinMbps, downloadSpeedMaxMbps, uploadSpeedAvgMbps, uploadSpeedMinMbps, uploadSpeedMaxMbps, pingTimeAvgMs, pingTimeMinMs, pingTimeMaxMs);
	}

	public ParcelableProviderSummary[] newArray(int size) {
		return new ParcelableProviderSummary[size];
	}

}
