/*
 * Makes SpeedTestSession storable in Bundles and Parcels. writeToParcel writes the SSID and BSSID,
 * then the nested evaluation session as a ParcelableNetworkEvaluationSession, then three ids, two
 * speeds and a ping time. CREATOR, a ParcelableSessionCreator, reads them back in that order.
 */
package co.galtalin.android.parcel.evaluation;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.session.SpeedTestSession;

import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

/**
 * {@link Parcelable} version of {@link SpeedTestSession}.
 */
public class ParcelableSession extends SpeedTestSession implements Parcelable {
	public static final Parcelable.Creator<ParcelableSession> CREATOR = new ParcelableSessionCreator();

	public ParcelableSession(final String ssid, final String bssid, final NetworkEvaluationSession session,
							 final Long providerId, final Long networkId, final Long accessPointId,
							 final Double downloadSpeedMbps, final Double uploadSpeedMbps, final Integer pingTimeMs) {
		super(ssid, bssid, session, providerId, networkId, accessPointId, downloadSpeedMbps, uploadSpeedMbps, pingTimeMs);
	}

	/**
	 * @see Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * @see Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(getSsid());
		dest.writeString(getBssid());
		// writeParcelable needs a Parcelable, so the plain NetworkEvaluationSession is wrapped in
		// a ParcelableNetworkEvaluationSession copy. The parcel records that class so the reader
		// can find its CREATOR.
		dest.writeParcelable(new ParcelableNetworkEvaluationSession(getSession()), flags);
		// Null ids are written as -1, so an actual provider, network or access point id of -1
		// reads back as null.
		dest.writeLong(((getProviderId() != null) ? getProviderId().longValue() : -1));
		dest.writeLong(((getNetworkId() != null) ? getNetworkId().longValue() : -1));
		dest.writeLong(((getAccessPointId() != null) ? getAccessPointId().longValue() : -1));
		// Speeds use -1.0 and the ping time uses -1 for null, matching the checks in
		// ParcelableSessionCreator.
		dest.writeDouble(((getDownloadSpeedMbps() != null) ? getDownloadSpeedMbps().doubleValue() : -1.0));
		dest.writeDouble(((getUploadSpeedMbps() != null) ? getUploadSpeedMbps().doubleValue() : -1.0));
		dest.writeInt(((getPingTimeMs() != null) ? getPingTimeMs().intValue() : -1));
	}

	public ParcelableSession(final SpeedTestSession another) {
		super(another);
	}

}
