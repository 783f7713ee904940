package co.galtalin.android.parcel.evaluation;

import android.os.Parcel;
import android.os.Parcelable;

import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import java.util.Date;

/**
 * Makes NetworkEvaluationSession storable in Bundles and Parcels. writeToParcel flattens the
 * session into a fixed sequence of primitives, and CREATOR, a NetworkEvaluationSessionCreator,
 * reads that sequence back in the same order, so both sides must change together when a field is
 * added or moved. Null values are written as sentinels because the primitive write calls cannot
 * carry null.
 */
public class ParcelableNetworkEvaluationSession extends NetworkEvaluationSession implements Parcelable {
	public static final Parcelable.Creator<ParcelableNetworkEvaluationSession> CREATOR = new NetworkEvaluationSessionCreator();

	public ParcelableNetworkEvaluationSession(final Date startedAt, final Date stoppedAt, final int downloadSpeedEvalsCount, final Double downloadSpeedAvgMbps, final Double downloadSpeedMinMbps, final Double downloadSpeedMaxMbps, final int uploadSpeedEvalsCount, final Double uploadSpeedAvgMbps, final Double uploadSpeedMinMbps, final Double uploadSpeedMaxMbps, final int pingTimeEvalsCount, final Double pingTimeAvgMs, final Integer pingTimeMinMs, final Integer pingTimeMaxMs, final Double wifiStrengthAvg, final Double wifiStrengthMin, final Double wifiStrengthMax) {
		super(startedAt, stoppedAt, downloadSpeedEvalsCount, downloadSpeedAvgMbps, downloadSpeedMinMbps, downloadSpeedMaxMbps, uploadSpeedEvalsCount, uploadSpeedAvgMbps, uploadSpeedMinMbps, uploadSpeedMaxMbps, pingTimeEvalsCount, pingTimeAvgMs, pingTimeMinMs, pingTimeMaxMs, wifiStrengthAvg, wifiStrengthMin, wifiStrengthMax);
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
		// Start and stop dates
		dest.writeLong(((getStartedAt() != null) ? getStartedAt().getTime() : -1));
		// Dates are written as their getTime() epoch milliseconds, with -1 standing for null.
		dest.writeLong(((getStoppedAt() != null) ? getStoppedAt().getTime() : -1));
		
		// Download speed stats.
		dest.writeInt(getDownloadSpeedEvalsCount());
		// Null averages, minima and maxima become -1.0. For example, a null average, minimum and
		// maximum write -1.0 three times, and the creator restores three nulls.
		dest.writeDouble(((getDownloadSpeedAvgMbps() != null) ? getDownloadSpeedAvgMbps().doubleValue() : -1.0));
		dest.writeDouble(((getDownloadSpeedMinMbps() != null) ? getDownloadSpeedMinMbps().doubleValue() : -1.0));
		dest.writeDouble(((getDownloadSpeedMaxMbps() != null) ? getDownloadSpeedMaxMbps().doubleValue() : -1.0));
		
		// Upload speed stats.
		dest.writeInt(getUploadSpeedEvalsCount());
		dest.writeDouble(((getUploadSpeedAvgMbps() != null) ? getUploadSpeedAvgMbps().doubleValue() : -1.0));
		dest.writeDouble(((getUploadSpeedMinMbps() != null) ? getUploadSpeedMinMbps().doubleValue() : -1.0));
		dest.writeDouble(((getUploadSpeedMaxMbps() != null) ? getUploadSpeedMaxMbps().doubleValue() : -1.0));
		
		// Ping time stats.
		dest.writeInt(getPingTimeEvalsCount());
		dest.writeDouble(((getPingTimeAvgMs() != null) ? getPingTimeAvgMs().doubleValue() : -1.0));
		// Ping minimum and maximum are Integers and go out through writeInt with -1 for null,
		// unlike the ping average, which is written as a double.
		dest.writeInt(((getPingTimeMinMs() != null) ? getPingTimeMinMs().intValue() : -1));
		dest.writeInt(((getPingTimeMaxMs() != null) ? getPingTimeMaxMs().intValue() : -1));
		
		// Wi-Fi strength stats.
		dest.writeDouble(((getWifiStrengthAvg() != null) ? getWifiStrengthAvg().doubleValue() : 1.0));
		dest.writeDouble(((getWifiStrengthMin() != null) ? getWifiStrengthMin().doubleValue() : 1.0));
		dest.writeDouble(((getWifiStrengthMax() != null) ? getWifiStrengthMax().doubleValue() : 1.0));
	}

	public ParcelableNetworkEvaluationSession(final NetworkEvaluationSession another) {
		super(another);
	}

}
