/*
 * Rebuilds a ParcelableNetworkEvaluationSession from a Parcel, reading fields in exactly the order
 * ParcelableNetworkEvaluationSession.writeToParcel writes them: two dates, then the download,
 * upload and ping statistics, then Wi-Fi strength. Nullable values travel as sentinels that the
 * writer puts in place of null and this reader turns back into null. Dates, speeds and ping times
 * use -1, and Wi-Fi strength uses 1.0. The evaluation counts are plain ints with no null form.
 */
package co.galtalin.android.parcel.evaluation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

class NetworkEvaluationSessionCreator implements Parcelable.Creator<ParcelableNetworkEvaluationSession> {
	public ParcelableNetworkEvaluationSession createFromParcel(final Parcel src) {
		// Start and stop dates
		long given = src.readLong();
		// Dates travel as epoch milliseconds, and -1 means null, so a Date exactly one millisecond
		// before the epoch also comes back as null.
		Date startedAt = ((given == -1L) ? null : new Date(given));
		given = src.readLong();
		Date stoppedAt = ((given == -1L) ? null : new Date(given));
		
		// Read the download speed statistics.
		int downloadSpeedEvalsCount = src.readInt();
		double downloadSpeedAvgMbps = src.readDouble();
		// Each speed statistic is read as a primitive and boxed only when it differs from -1.0.
		// For example, 12.5 becomes Double 12.5, while -1.0, including a real measurement of -1.0,
		// becomes null.
		Double downloadSpeedAvgMbpsDouble = ((downloadSpeedAvgMbps == -1.0) ? null : Double.valueOf(downloadSpeedAvgMbps));
		double downloadSpeedMinMbps = src.readDouble();
		Double downloadSpeedMinMbpsDouble = ((downloadSpeedMinMbps == -1.0) ? null : Double.valueOf(downloadSpeedMinMbps));
		double downloadSpeedMaxMbps = src.readDouble();
		Double downloadSpeedMaxMbpsDouble = ((downloadSpeedMaxMbps == -1.0) ? null : Double.valueOf(downloadSpeedMaxMbps));
		
		// Read the upload speed statistics.
		int uploadSpeedEvalsCount = src.readInt();
		double uploadSpeedAvgMbps = src.readDouble();
		Double uploadSpeedAvgMbpsDouble = ((uploadSpeedAvgMbps == -1.0) ? null : Double.valueOf(uploadSpeedAvgMbps));
		double uploadSpeedMinMbps = src.readDouble();
		Double uploadSpeedMinMbpsDouble = ((uploadSpeedMinMbps == -1.0) ? null : Double.valueOf(uploadSpeedMinMbps));
		double uploadSpeedMaxMbps = src.readDouble();
		Double uploadSpeedMaxMbpsDouble = ((uploadSpeedMaxMbps == -1.0) ? null : Double.valueOf(uploadSpeedMaxMbps));
		
		// Read the ping time statistics.
		int pingTimeEvalsCount = src.readInt();
		double pingTimeAvgMs = src.readDouble();
		Double pingTimeAvgMsDouble = ((pingTimeAvgMs == -1.0) ? null : Double.valueOf(pingTimeAvgMs));
		// Ping minimum and maximum are read as ints, not doubles, to match the writer's writeInt
		// calls; reading them with readDouble would shift every later field.
		int pingTimeMinMs = src.readInt();
		Integer pingTimeMinMsInt = ((pingTimeMinMs == -1) ? null : Integer.valueOf(pingTimeMinMs));
		int pingTimeMaxMs = src.readInt();
		Integer pingTimeMaxMsInt = ((pingTimeMaxMs == -1) ? null : Integer.valueOf(pingTimeMaxMs));
		
		// Read the Wi-Fi strength statistics.
		double wifiStrengthAvg = src.readDouble();
		// Wi-Fi strength uses 1.0 rather than -1 as its null marker, so a measured strength of
		// exactly 1.0 also reads back as null.
		Double wifiStrengthAvgDouble = ((wifiStrengthAvg == 1.0) ? null : Double.valueOf(wifiStrengthAvg));
		double wifiStrengthMin = src.readDouble();
		Double wifiStrengthMinDouble = ((wifiStrengthMin == 1.0) ? null : Double.valueOf(wifiStrengthMin));
		double wifiStrengthMax= src.readDouble();
		Double wifiStrengthMaxDouble = ((wifiStrengthMax == 1.0) ? null : Double.valueOf(wifiStrengthMax));
		
		return new ParcelableNetworkEvaluationSession(startedAt,stoppedAt,downloadSpeedEvalsCount,downloadSpeedAvgMbpsDouble,downloadSpeedMinMbpsDouble,downloadSpeedMaxMbpsDouble,uploadSpeedEvalsCount,uploadSpeedAvgMbpsDouble,uploadSpeedMinMbpsDouble,uploadSpeedMaxMbpsDouble,pingTimeEvalsCount,pingTimeAvgMsDouble,pingTimeMinMsInt,pingTimeMaxMsInt,wifiStrengthAvgDouble,wifiStrengthMinDouble,wifiStrengthMaxDouble);
	}

	public ParcelableNetworkEvaluationSession[] newArray(int size) {
		return new ParcelableNetworkEvaluationSession[size];
	}

}
