/*
 * Rebuilds a ParcelableSession from a Parcel in the order ParcelableSession.writeToParcel writes
 * it, turning each -1 sentinel back into null.
 */
package co.galtalin.android.parcel.evaluation;

import android.os.Parcel;
import android.os.Parcelable;

import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

class ParcelableSessionCreator implements Parcelable.Creator<ParcelableSession> {
	public ParcelableSession createFromParcel(final Parcel src) {
		final String ssid = src.readString();
		final String bssid = src.readString();
		// The nested session was written as a ParcelableNetworkEvaluationSession, so
		// readParcelable returns that subclass through its CREATOR and the cast to
		// NetworkEvaluationSession holds. The class loader passed in must be able to load that
		// class.
		final NetworkEvaluationSession session = (NetworkEvaluationSession) src.readParcelable(NetworkEvaluationSession.class.getClassLoader());
		
		long given = src.readLong();
		final Long providerId = ((given == -1L) ? null : Long.valueOf(given));
		given = src.readLong();
		final Long networkId = ((given == -1L) ? null : Long.valueOf(given));
		given = src.readLong();
		final Long accessPointId = ((given == -1L) ? null : Long.valueOf(given));
		double givenDouble = src.readDouble();
		final Double downloadSpeedMbps = ((givenDouble == -1.0) ? null : Double.valueOf(givenDouble));
		givenDouble = src.readDouble();
		final Double uploadSpeedMbps = ((givenDouble == -1.0) ? null : Double.valueOf(givenDouble));
		// The ping time is read as an int and read last, mirroring the writer's final writeInt;
		// reading it as a double would misread the parcel.
		final int givenInt = src.readInt();
		final Integer pingTimeMs = ((givenInt == -1) ? null : Integer.valueOf(givenInt));
		
		return new ParcelableSession(ssid, bssid, session, providerId, networkId, accessPointId, downloadSpeedMbps, uploadSpeedMbps, pingTimeMs);
	}

	public ParcelableSession[] newArray(int size) {
		return new ParcelableSession[size];
	}
}
