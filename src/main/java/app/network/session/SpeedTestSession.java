/*
 * Tracks one speed test session by wrapping a NetworkEvaluationSession, which holds the start and
 * stop times and the running statistics, while this class keeps the network identifiers and the
 * latest upload, download and ping values. Callers must call startSession before any add result
 * call and must not add results after stopSession, or an IllegalStateException is thrown. Each add
 * method folds its value into that kind's running average, minimum and maximum, increments that
 * kind's count, then folds the Wi-Fi strength into one average shared by all three kinds. Copies
 * made by the copy constructor share the same wrapped session object.
 */
package app.network.session;

import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for tracking metrics of a speed test session
 *
 */

public class SpeedTestSession {

    private static final Logger logger = LoggerFactory.getLogger(SpeedTestSession.class);

    /**
     * Holds the timestamps and aggregate statistics; hasStarted, hasStopped and the add methods
     * read and update it directly rather than keeping their own counters.
     */
    private final NetworkEvaluationSession session;
    private final String ssid;
    private final String bssid;
    private Long providerId;
    private Long networkId;
    private Long accessPointId;
    /**
     * These three fields hold only the last value passed to the matching add method, not the
     * averages, and stay null until such a call.
     */
    private Double downloadSpeedMbps;
    private Double uploadSpeedMbps;
    private Integer pingTimeMs;

    /**
     * The ids are left null here; setIds can fill them in later.
     */
    public SpeedTestSession(String ssid, String bssid) {
        this(ssid, bssid, null, null, null);
    }


    /**
     * Supplies a new, unstarted NetworkEvaluationSession with no results, so startSession may be
     * called once on the new instance.
     */
    public SpeedTestSession(String ssid, String bssid, Long providerId, Long networkId, Long accessPointId) {
        this(ssid, bssid, new NetworkEvaluationSession(), providerId, networkId, accessPointId, null, null, null);
    }

    /**
     * Stores every argument as given, including the session object, so a session that is already
     * started or stopped keeps that state here.
     */
    public SpeedTestSession(String ssid, String bssid, NetworkEvaluationSession session, Long providerId, Long networkId, Long accessPointId, Double downloadSpeedMbps, Double uploadSpeedMbps, Integer pingTimeMs) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.session = session;
        this.providerId = providerId;
        this.networkId = networkId;
        this.accessPointId = accessPointId;
        this.downloadSpeedMbps = downloadSpeedMbps;
        this.uploadSpeedMbps = uploadSpeedMbps;
        this.pingTimeMs = pingTimeMs;
    }

    public SpeedTestSession(final SpeedTestSession other) {
        // Passes the other instance's session reference through, so both instances update the same
        // statistics and share start and stop state; createFreshSession gives an independent one.
        this(other.ssid, other.getBssid(), other.getSession(), other.getProviderId(), other.getNetworkId(), other.getAccessPointId(), other.getDownloadSpeedMbps(), other.getUploadSpeedMbps(), other.getPingTimeMs());
    }

    public boolean hasStarted() {
        return session.getStartedAt() != null;
    }

    public boolean hasStopped() {
        return session.getStoppedAt() != null;
    }

    /**
     * Takes primitives, so all three id fields are non-null after this call.
     */
    public void setIds(final long providerId, final long networkId, final long accessPointId) {
        this.providerId = providerId;
        this.networkId = networkId;
        this.accessPointId = accessPointId;
    }

    // New session without results for the same network and ids
    public SpeedTestSession createFreshSession() {
        // Goes through the five-argument constructor, which supplies a new wrapped session, so the
        // result is unstarted and its latest-value fields are null.
        return new SpeedTestSession(getSsid(), getBssid(), getProviderId(), getNetworkId(), accessPointId);
    }

    public void startSession() {
        // Starting twice is rejected, which keeps the first start time from being overwritten by
        // the line below.
        if (hasStarted()) {
            logger.error("Attempting to start a session which has already been started");
            throw new IllegalStateException("Attempting to start a session which has already been started");
        }
        session.setStartedAt(new Date(System.currentTimeMillis()));
        logger.debug("startSession()");
    }

    public void stopSession() {
        // Stopping requires a start time; once a stop time is set, hasStopped is true and every
        // add method rejects further results.
        if (session.getStartedAt() == null) {
            logger.error("Attempting to call stop() before start()");
            throw new IllegalStateException("Attempting to call stop() before start()");
        }
        session.setStoppedAt(new Date(System.currentTimeMillis()));
        logger.debug("stopSession()");
    }

    public void addUploadResult(final double networkSpeedMbps, final double wiFiStrength) {

        if (session.getStartedAt() == null) {
            logger.error("Must call start() before adding upload results to session");
            throw new IllegalStateException("Must call start() before adding upload results to session");
        }

        if (session.getStoppedAt() != null) {
            logger.error("Cannot add upload results to session after stopped");
            throw new IllegalStateException("Cannot add upload results to session after stopped");
        }

        logger.debug("addUploadSpeedTestResult()");

        // The first upload result sets average, minimum and maximum to the same value; later ones
        // update the average from the stored count.
        if ( session.getUploadSpeedEvalsCount() == 0) {
            session.setUploadSpeedAvgMbps(networkSpeedMbps);
            session.setUploadSpeedMinMbps(networkSpeedMbps);
            session.setUploadSpeedMaxMbps(networkSpeedMbps);
        } else {
            // Running mean, new = (old × n + x) / (n + 1); for example an average of 10 over 2
            // results plus a value of 16 gives (20 + 16) / 3 = 12.
            session.setUploadSpeedAvgMbps((session.getUploadSpeedAvgMbps() * (double) session.getUploadSpeedEvalsCount() + networkSpeedMbps) / ((double) session.getUploadSpeedEvalsCount() + 1));

            // Else-if is enough here, since once both bounds start from the first result, a value
            // above the maximum cannot also be below the minimum.
            if (networkSpeedMbps > session.getUploadSpeedMaxMbps()) {
                session.setUploadSpeedMaxMbps(networkSpeedMbps);
            }
            else if (networkSpeedMbps < session.getUploadSpeedMinMbps()){
                session.setUploadSpeedMinMbps(networkSpeedMbps);
            }
        }
        // The count is raised after the average so the formula above uses the previous count, and
        // before the Wi-Fi step, whose total relies on it already counting this result.
        session.setUploadSpeedEvalsCount(session.getUploadSpeedEvalsCount() + 1);

        // A null Wi-Fi average means no result of any kind has been added yet, so this result
        // seeds the Wi-Fi average, minimum and maximum.
        if (session.getWifiStrengthAvg() == null) {
            session.setWifiStrengthAvg(wiFiStrength);
            session.setWifiStrengthMin(wiFiStrength);
            session.setWifiStrengthMax(wiFiStrength);
        }else {
            // Every earlier result of any kind: the upload count above already includes this one.
            int totalEvals = session.getDownloadSpeedEvalsCount() + session.getUploadSpeedEvalsCount() + session.getPingTimeEvalsCount() - 1;
            // Example: with one download and one ping already recorded, this upload makes the
            // counts 1 + 1 + 1, so totalEvals is 2 and the average becomes (old × 2 + strength) /
            // 3.
            session.setWifiStrengthAvg((session.getWifiStrengthAvg() * (double)totalEvals + wiFiStrength)/((double)totalEvals + 1));

            if (wiFiStrength > session.getWifiStrengthMax()) {
                session.setWifiStrengthMax(wiFiStrength);
            }
            else if (wiFiStrength < session.getWifiStrengthMin()){
                session.setWifiStrengthMin(wiFiStrength);
            }
        }

        // Only the raw latest value is kept here; the aggregates live in the wrapped session.
        this.uploadSpeedMbps = networkSpeedMbps;
    }


    public void addDownloadResult(final double networkSpeedMbps, final double wiFiStrength) {

        if (session.getStartedAt() == null) {
            logger.error("Must call start() before adding download results to session");
            throw new IllegalStateException("Must call start() before adding download results to session");
        }

        if (session.getStoppedAt() != null) {
            logger.error("Cannot add download results to session after stopped");
            throw new IllegalStateException("Cannot add download results to session after stopped");
        }

        logger.debug("addDownloadSpeedTestResult()");

        // Same steps as addUploadResult, applied to the download statistics.
        if ( session.getDownloadSpeedEvalsCount() == 0) {
            session.setDownloadSpeedAvgMbps(networkSpeedMbps);
            session.setDownloadSpeedMinMbps(networkSpeedMbps);
            session.setDownloadSpeedMaxMbps(networkSpeedMbps);
        } else {
            session.setDownloadSpeedAvgMbps((session.getDownloadSpeedAvgMbps() * (double) session.getDownloadSpeedEvalsCount() + networkSpeedMbps) / ((double) session.getDownloadSpeedEvalsCount() + 1));

            if (networkSpeedMbps > session.getDownloadSpeedMaxMbps()) {
                session.setDownloadSpeedMaxMbps(networkSpeedMbps);
            }
            else if (networkSpeedMbps < session.getDownloadSpeedMinMbps()){
                session.setDownloadSpeedMinMbps(networkSpeedMbps);
            }
        }
        // Incremented between the average and the Wi-Fi step for the same ordering reason as the
        // upload count.
        session.setDownloadSpeedEvalsCount(session.getDownloadSpeedEvalsCount() + 1);

        if (session.getWifiStrengthAvg() == null) {
            session.setWifiStrengthAvg(wiFiStrength);
            session.setWifiStrengthMin(wiFiStrength);
            session.setWifiStrengthMax(wiFiStrength);
        }else {
            // Every earlier result of any kind: the download count above already includes this one.
            int totalEvals = session.getDownloadSpeedEvalsCount() + session.getUploadSpeedEvalsCount() + session.getPingTimeEvalsCount() - 1;
            session.setWifiStrengthAvg((session.getWifiStrengthAvg() * (double)totalEvals + wiFiStrength)/((double)totalEvals + 1));

            if (wiFiStrength > session.getWifiStrengthMax()) {
                session.setWifiStrengthMax(wiFiStrength);
            }
            else if (wiFiStrength < session.getWifiStrengthMin()){
                session.setWifiStrengthMin(wiFiStrength);
            }
        }

        this.downloadSpeedMbps = networkSpeedMbps;
    }


    public void addPingResult(final int networkPingTimeMS, final double wiFiStrength) {

        if (session.getStartedAt() == null) {
            logger.error("Must call start() before adding ping results to session");
            throw new IllegalStateException("Must call start() before adding ping results to session");
        }

        if (session.getStoppedAt() != null) {
            logger.error("Cannot add ping results to session after stopped");
            throw new IllegalStateException("Cannot add ping results to session after stopped");
        }

        logger.debug("addPingTestResult()");

        if ( session.getPingTimeEvalsCount() == 0) {
            // The ping average is stored as a Double, while the minimum and maximum take the int
            // value directly.
            session.setPingTimeAvgMs(new Double(networkPingTimeMS));
            session.setPingTimeMinMs(networkPingTimeMS);
            session.setPingTimeMaxMs(networkPingTimeMS);
        } else {
            // The int is widened to double so the average keeps fractions; an average of 20 over
            // one result plus a ping of 25 gives 45 / 2 = 22.5.
            session.setPingTimeAvgMs((session.getPingTimeAvgMs() * (double) session.getPingTimeEvalsCount() + (double)networkPingTimeMS) / ((double) session.getPingTimeEvalsCount() + 1));

            if (networkPingTimeMS > session.getPingTimeMaxMs()) {
                session.setPingTimeMaxMs(networkPingTimeMS);
            }
            else if (networkPingTimeMS < session.getPingTimeMinMs()){
                session.setPingTimeMinMs(networkPingTimeMS);
            }
        }
        // Incremented between the average and the Wi-Fi step for the same ordering reason as the
        // other two counts.
        session.setPingTimeEvalsCount(session.getPingTimeEvalsCount() + 1);

        if (session.getWifiStrengthAvg() == null) {
            session.setWifiStrengthAvg(wiFiStrength);
            session.setWifiStrengthMin(wiFiStrength);
            session.setWifiStrengthMax(wiFiStrength);
        }else {
            // Every earlier result of any kind: the ping count above already includes this one.
            int totalEvals = session.getDownloadSpeedEvalsCount() + session.getUploadSpeedEvalsCount() + session.getPingTimeEvalsCount() - 1;
            // The Wi-Fi strength passed with a ping result weighs the same as one passed with an
            // upload or download result.
            session.setWifiStrengthAvg((session.getWifiStrengthAvg() * (double)totalEvals + wiFiStrength)/((double)totalEvals + 1));

            if (wiFiStrength > session.getWifiStrengthMax()) {
                session.setWifiStrengthMax(wiFiStrength);
            }
            else if (wiFiStrength < session.getWifiStrengthMin()){
                session.setWifiStrengthMin(wiFiStrength);
            }
        }

        // Keeps the ping as the exact int given, unlike the averaged Double in the wrapped
        // session.
        this.pingTimeMs = networkPingTimeMS;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public Long getProviderId() {
        return providerId;
    }

    public Long getNetworkId() {
        return networkId;
    }

    public Long getAccessPointId() {
        return accessPointId;
    }

    public Double getDownloadSpeedMbps() {
        return downloadSpeedMbps;
    }

    public Integer getPingTimeMs() {
        return pingTimeMs;
    }

    public Double getUploadSpeedMbps() {
        return uploadSpeedMbps;
    }

    /**
     * Returns the wrapped object itself, so changes made through it change this session's start
     * and stop state and its statistics.
     */
    public NetworkEvaluationSession getSession() {
        return session;
    }
}
