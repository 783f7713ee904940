package co.galtalin.api.client.model.place.network.eval;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Nothing here checks that min <= avg <= max, that a count agrees with whether its statistics are
 * set, or that stoppedAt is after startedAt. The setters store whatever they are given, so callers
 * must keep these values consistent.
 */
public class NetworkEvaluationSession {

    @SerializedName("download_speed_avg_mbps")
    @Expose
    private Double downloadSpeedAvgMbps;

    /**
     * Counts are primitive int, so an absent count reads as 0, while the matching avg, min and max
     * are boxed and stay null. A count of 0 with null statistics is the empty state.
     */
    @SerializedName("download_speed_evals_count")
    @Expose
    private int downloadSpeedEvalsCount;

    @SerializedName("download_speed_max_mbps")
    @Expose
    private Double downloadSpeedMaxMbps;

    @SerializedName("download_speed_min_mbps")
    @Expose
    private Double downloadSpeedMinMbps;

    @SerializedName("ping_time_avg_ms")
    @Expose
    private Double pingTimeAvgMs;

    @SerializedName("ping_time_evals_count")
    @Expose
    private int pingTimeEvalsCount;

    /**
     * Ping min and max are Integer while the ping average is Double. An average like 42.5 ms keeps
     * its fraction, but the extremes are whole milliseconds.
     */
    @SerializedName("ping_time_max_ms")
    @Expose
    private Integer pingTimeMaxMs;

    @SerializedName("ping_time_min_ms")
    @Expose
    private Integer pingTimeMinMs;

    @SerializedName("started_at")
    @Expose
    private Date startedAt;

    @SerializedName("stopped_at")
    @Expose
    private Date stoppedAt;

    @SerializedName("upload_speed_avg_mbps")
    @Expose
    private Double uploadSpeedAvgMbps;

    @SerializedName("upload_speed_evals_count")
    @Expose
    private int uploadSpeedEvalsCount;

    @SerializedName("upload_speed_max_mbps")
    @Expose
    private Double uploadSpeedMaxMbps;

    @SerializedName("upload_speed_min_mbps")
    @Expose
    private Double uploadSpeedMinMbps;

    @SerializedName("wifi_strength_avg")
    @Expose
    private Double wifiStrengthAvg;

    @SerializedName("wifi_strength_min")
    @Expose
    private Double wifiStrengthMin;

    @SerializedName("wifi_strength_max")
    @Expose
    private Double wifiStrengthMax;

    /**
     * Constructor;
     */
    public NetworkEvaluationSession() {

        // Passes all 17 arguments in constructor order: the three int counts get 0 and every other
        // field gets null.
        this(null, null, 0, null, null, null, 0, null, null, null, 0, null, null, null, null, null, null);
    }

    /**
     * Returns the download speed (in Mbps) average for this evaluation session.
     * @return Double
     */
    public Double getDownloadSpeedAvgMbps() {
        return downloadSpeedAvgMbps;
    }

    /**
     * Returns the count of download speed evaluations for this session.
     * @return int
     */
    public int getDownloadSpeedEvalsCount() {
        return downloadSpeedEvalsCount;
    }

    /**
     * Returns the download speed (in Mbps) max for this evaluation session.
     * @return Double
     */
    public Double getDownloadSpeedMaxMbps() {
        return downloadSpeedMaxMbps;
    }

    /**
     * Returns the download speed (in Mbps) min for this evaluation session.
     * @return Double
     */
    public Double getDownloadSpeedMinMbps() {
        return downloadSpeedMinMbps;
    }

    /**
     * Returns the average ping time (in milliseconds) for the session.
     * @return Double
     */
    public Double getPingTimeAvgMs() {
        return pingTimeAvgMs;
    }

    /**
     * Returns the number of ping time evaluations for the session.
     * @return int
     */
    public int getPingTimeEvalsCount() {
        return pingTimeEvalsCount;
    }

    /**
     * Returns the max ping time (in milliseconds) for the session.
     * @return Integer
     */
    public Integer getPingTimeMaxMs() {
        return pingTimeMaxMs;
    }

    /**
     * Returns the min ping time (in milliseconds) for the session.
     * @return Integer
     */
    public Integer getPingTimeMinMs() {
        return pingTimeMinMs;
    }

    /**
     * Returns the start timestamp for the evaluation session.
     * @return Date
     */
    public Date getStartedAt() { return startedAt; }

    /**
     * Returns the stop timestamp for the evaluation session.
     * @return Date
     */
    public Date getStoppedAt() { return stoppedAt; }

    /**
     * Returns the upload speed (in Mbps) average for this evaluation session.
     * @return Double
     */
    public Double getUploadSpeedAvgMbps() {
        return uploadSpeedAvgMbps;
    }

    /**
     * Returns the count of upload speed evaluations for this session.
     * @return int
     */
    public int getUploadSpeedEvalsCount() {
        return uploadSpeedEvalsCount;
    }

    /**
     * Returns the upload speed (in Mbps) max for this evaluation session.
     * @return Double
     */
    public Double getUploadSpeedMaxMbps() {
        return uploadSpeedMaxMbps;
    }

    /**
     * Returns the upload speed (in Mbps) min for this evaluation session.
     * @return Double
     */
    public Double getUploadSpeedMinMbps() {
        return uploadSpeedMinMbps;
    }

    /**
     * Returns the Wifi strength average for evaluation session.
     * @return Double
     */
    public Double getWifiStrengthAvg() {
        return wifiStrengthAvg;
    }

    /**
     * Returns the Wifi strength max for evaluation session.
     * @return Double
     */
    public Double getWifiStrengthMax() {
        return wifiStrengthMax;
    }

    /**
     * Returns the Wifi strength min for evaluation session.
     * @return Double
     */
    public Double getWifiStrengthMin() {
        return wifiStrengthMin;
    }

    /**
     * Sets the average download speed (in Mbps) for the network.
     * @param downloadSpeedAvgMbps Double
     */
    public void setDownloadSpeedAvgMbps(Double downloadSpeedAvgMbps) {
        this.downloadSpeedAvgMbps = downloadSpeedAvgMbps;
    }

    /**
     * Sets the download speed evaluations count for the network evaluation session.
     * @param downloadSpeedEvalsCount int
     */
    public void setDownloadSpeedEvalsCount(int downloadSpeedEvalsCount) {
        // A count accepts any int, including negatives. Nothing ties it to the avg, min or max set
        // alongside it.
        this.downloadSpeedEvalsCount = downloadSpeedEvalsCount;
    }

    /**
     * Sets the max download speed (in Mbps) for the network evaluation session.
     * @param downloadSpeedMaxMbps Double
     */
    public void setDownloadSpeedMaxMbps(Double downloadSpeedMaxMbps) {
        this.downloadSpeedMaxMbps = downloadSpeedMaxMbps;
    }

    /**
     * Sets the min download speed (in Mbps) for the network evaluation session.
     * @param downloadSpeedMinMbps Double
     */
    public void setDownloadSpeedMinMbps(Double downloadSpeedMinMbps) {
        this.downloadSpeedMinMbps = downloadSpeedMinMbps;
    }

    /**
     * Sets the average ping time (in milliseconds) for the network evaluation session.
     * @param pingTimeAvgMs Double
     */
    public void setPingTimeAvgMs(Double pingTimeAvgMs) {
        this.pingTimeAvgMs = pingTimeAvgMs;
    }

    /**
     * Sets the ping time evaluations count for the network evaluation session.
     * @param pingTimeEvalsCount int
     */
    public void setPingTimeEvalsCount(int pingTimeEvalsCount) {
        this.pingTimeEvalsCount = pingTimeEvalsCount;
    }

    /**
     * Sets the max ping time (in milliseconds) for the network evaluation session.
     * @param pingTimeMaxMs Integer
     */
    public void setPingTimeMaxMs(Integer pingTimeMaxMs) {
        this.pingTimeMaxMs = pingTimeMaxMs;
    }

    /**
     * Sets the min ping time (in milliseconds) for the network evaluation session.
     * @param pingTimeMinMs Integer
     */
    public void setPingTimeMinMs(Integer pingTimeMinMs) {
        this.pingTimeMinMs = pingTimeMinMs;
    }

    /**
     * Sets the start timestamp for the network evaluation session.
     * @param startedAt Date
     */
    public void setStartedAt(Date startedAt) {
        // Stores the given Date reference, not a copy, so later changes to that Date object change
        // this session's start time too.
        this.startedAt = startedAt;
    }

    /**
     * Sets the stop timestamp for the network evaluation session.
     * @param stoppedAt Date
     */
    public void setStoppedAt(Date stoppedAt) {
        // Stores the given Date reference, not a copy. The same sharing applies as for startedAt.
        this.stoppedAt = stoppedAt;
    }

    /**
     * Sets the average upload speed (in Mbps) for the network evaluation session.
     * @param uploadSpeedAvgMbps Double
     */
    public void setUploadSpeedAvgMbps(Double uploadSpeedAvgMbps) {
        this.uploadSpeedAvgMbps = uploadSpeedAvgMbps;
    }

    /**
     * Sets the upload speed evaluations count for the network evaluation session.
     * @param uploadSpeedEvalsCount int
     */
    public void setUploadSpeedEvalsCount(int uploadSpeedEvalsCount) {
        this.uploadSpeedEvalsCount = uploadSpeedEvalsCount;
    }

    /**
     * Sets the max upload speed (in Mbps) for the network evaluation session.
     * @param uploadSpeedMaxMbps Double
     */
    public void setUploadSpeedMaxMbps(Double uploadSpeedMaxMbps) {
        this.uploadSpeedMaxMbps = uploadSpeedMaxMbps;
    }

    /**
     * Sets the min upload speed (in Mbps) for the network evaluation session.
     * @param uploadSpeedMinMbps Double
     */
    public void setUploadSpeedMinMbps(Double uploadSpeedMinMbps) {
        this.uploadSpeedMinMbps = uploadSpeedMinMbps;
    }

    /**
     * Sets the average wifi strength for the session.
     * @param wifiStrengthAvg Double
     */
    public void setWifiStrengthAvg(Double wifiStrengthAvg) {
        this.wifiStrengthAvg = wifiStrengthAvg;
    }

    /**
     * Sets the max Wifi strength for the network evaluation session.
     * @param wifiStrengthMax Double
     */
    public void setWifiStrengthMax(Double wifiStrengthMax) {
        this.wifiStrengthMax = wifiStrengthMax;
    }

    /**
     * Sets the min Wifi strength for the network evaluation session.
     * @param wifiStrengthMin Double
     */
    public void setWifiStrengthMin(Double wifiStrengthMin) {
        this.wifiStrengthMin = wifiStrengthMin;
    }

    /**
     * Constructor;
     * @param startedAt Date
     * @param stoppedAt Date
     * @param downloadSpeedEvalsCount int
     * @param downloadSpeedAvgMbps Double
     * @param downloadSpeedMinMbps Double
     * @param downloadSpeedMaxMbps Double
     * @param uploadSpeedEvalsCount int
     * @param uploadSpeedAvgMbps Double
     * @param uploadSpeedMinMbps Double
     * @param uploadSpeedMaxMbps Double
     * @param pingTimeEvalsCount int
     * @param pingTimeAvgMs Double
     * @param pingTimeMinMs Integer
     * @param pingTimeMaxMs Integer
     * @param wifiStrengthAvg Double
     * @param wifiStrengthMin Double
     * @param wifiStrengthMax Double
     */
    public NetworkEvaluationSession(Date startedAt, Date stoppedAt, int downloadSpeedEvalsCount, Double downloadSpeedAvgMbps,
                                    Double downloadSpeedMinMbps, Double downloadSpeedMaxMbps, int uploadSpeedEvalsCount,
                                    Double uploadSpeedAvgMbps, Double uploadSpeedMinMbps, Double uploadSpeedMaxMbps,
                                    int pingTimeEvalsCount, Double pingTimeAvgMs, Integer pingTimeMinMs,
                                    Integer pingTimeMaxMs, Double wifiStrengthAvg, Double wifiStrengthMin,
                                    Double wifiStrengthMax) {

        // Parameters run startedAt, stoppedAt, then count, avg, min, max for download, upload and
        // ping, then wifi avg, min, max. Fields are declared with max before min, so the two
        // orders differ. Adjacent Double or Integer arguments can be swapped without a compile
        // error, so check each call against this order.
        this.startedAt = startedAt;
        this.stoppedAt = stoppedAt;
        this.downloadSpeedEvalsCount = downloadSpeedEvalsCount;
        this.downloadSpeedAvgMbps = downloadSpeedAvgMbps;
        this.downloadSpeedMinMbps = downloadSpeedMinMbps;
        this.downloadSpeedMaxMbps = downloadSpeedMaxMbps;
        this.uploadSpeedEvalsCount = uploadSpeedEvalsCount;
        this.uploadSpeedAvgMbps = uploadSpeedAvgMbps;
        this.uploadSpeedMinMbps = uploadSpeedMinMbps;
        this.uploadSpeedMaxMbps = uploadSpeedMaxMbps;
        this.pingTimeEvalsCount = pingTimeEvalsCount;
        this.pingTimeAvgMs = pingTimeAvgMs;
        this.pingTimeMinMs = pingTimeMinMs;
        this.pingTimeMaxMs = pingTimeMaxMs;
        this.wifiStrengthAvg = wifiStrengthAvg;
        this.wifiStrengthMin = wifiStrengthMin;
        this.wifiStrengthMax = wifiStrengthMax;
    }

    /**
     * Constructor;
     * @param session NetworkEvaluationSession
     */
    public NetworkEvaluationSession(NetworkEvaluationSession session) {

        // Shallow copy. The Date fields are shared with the source, so mutating a Date through
        // either object affects both. The boxed numbers cannot change, so sharing them has no
        // effect. A null session throws NullPointerException at the first getter call.
        this(session.getStartedAt(), session.getStoppedAt(), session.getDownloadSpeedEvalsCount(),
             session.getDownloadSpeedAvgMbps(), session.getDownloadSpeedMinMbps(), session.getDownloadSpeedMaxMbps(),
             session.getUploadSpeedEvalsCount(), session.getUploadSpeedAvgMbps(), session.getUploadSpeedMinMbps(),
             session.getUploadSpeedMaxMbps(), session.getPingTimeEvalsCount(), session.getPingTimeAvgMs(),
             session.getPingTimeMinMs(), session.getPingTimeMaxMs(), session.getWifiStrengthAvg(),
             session.getWifiStrengthMin(), session.getWifiStrengthMax());
    }
}
