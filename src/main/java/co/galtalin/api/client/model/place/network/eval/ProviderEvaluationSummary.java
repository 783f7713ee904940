package co.galtalin.api.client.model.place.network.eval;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No setters exist, so in the shown code only the constructors assign these fields. An instance
 * built with values keeps them unchanged.
 */
public class ProviderEvaluationSummary {

    @SerializedName("cumulative_rating")
    @Expose(serialize = false)
    private Double cumulativeRating;

    @SerializedName("download_speed_avg_mbps")
    @Expose(serialize = false)
    private Double downloadSpeedAvgMbps;

    @SerializedName("download_speed_max_mbps")
    @Expose(serialize = false)
    private Double downloadSpeedMaxMbps;

    @SerializedName("download_speed_min_mbps")
    @Expose(serialize = false)
    private Double downloadSpeedMinMbps;

    @SerializedName("ping_time_avg_ms")
    @Expose(serialize = false)
    private Double pingTimeAvgMs;

    /**
     * Ping extremes are Integer while the ping average is Double. A summary can therefore report
     * 42.5 ms on average but only whole milliseconds for min and max.
     */
    @SerializedName("ping_time_max_ms")
    @Expose(serialize = false)
    private Integer pingTimeMaxMs;

    @SerializedName("ping_time_min_ms")
    @Expose(serialize = false)
    private Integer pingTimeMinMs;

    @SerializedName("upload_speed_avg_mbps")
    @Expose(serialize = false)
    private Double uploadSpeedAvgMbps;

    @SerializedName("upload_speed_max_mbps")
    @Expose(serialize = false)
    private Double uploadSpeedMaxMbps;

    @SerializedName("upload_speed_min_mbps")
    @Expose(serialize = false)
    private Double uploadSpeedMinMbps;

    /**
     * Constructor;
     */
    public ProviderEvaluationSummary() {

        // All ten arguments are null. Unlike NetworkEvaluationSession there are no primitive
        // counts, so every field starts null and each getter can return null.
        this(null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Returns the cumulative rating for this evaluation summary.
     * @return Double
     */
    public Double getCumulativeRating() {

        return this.cumulativeRating;
    }

    /**
     * Returns the download speed average reported in this evaluation summary.
     * @return Double
     */
    public Double getDownloadSpeedAvgMbps() {
        return downloadSpeedAvgMbps;
    }

    /**
     * Returns the download speed max reported in this evaluation summary.
     * @return Double
     */
    public Double getDownloadSpeedMaxMbps() {
        return downloadSpeedMaxMbps;
    }

    /**
     * Returns the download speed min reported in this evaluation summary.
     * @return Double
     */
    public Double getDownloadSpeedMinMbps() {
        return downloadSpeedMinMbps;
    }

    /**
     * Returns the ping time on average reported in this evaluation summary.
     * @return Double
     */
    public Double getPingTimeAvgMs() {
        return pingTimeAvgMs;
    }

    /**
     * Returns the ping time max reported in this evaluation summary.
     * @return Integer
     */
    public Integer getPingTimeMaxMs() {
        return pingTimeMaxMs;
    }

    /**
     * Returns the ping time min reported in this evaluation summary.
     * @return Integer
     */
    public Integer getPingTimeMinMs() {
        return pingTimeMinMs;
    }

    /**
     * Returns the upload speed average reported in this evaluation summary.
     * @return Double
     */
    public Double getUploadSpeedAvgMbps() {
        return uploadSpeedAvgMbps;
    }

    /**
     * Returns the upload speed max reported in this evaluation summary.
     * @return Double
     */
    public Double getUploadSpeedMaxMbps() {
        return uploadSpeedMaxMbps;
    }

    /**
     * Returns the upload speed min reported in this evaluation summary.
     * @return Double
     */
    public Double getUploadSpeedMinMbps() {
        return uploadSpeedMinMbps;
    }

    /**
     * Constructor.
     * @param cumulativeRating Double
     * @param downloadSpeedAvgMbps Double
     * @param downloadSpeedMinMbps Double
     * @param downloadSpeedMaxMbps Double
     * @param uploadSpeedAvgMbps Double
     * @param uploadSpeedMinMbps Double
     * @param uploadSpeedMaxMbps Double
     * @param pingTimeAvgMs Double
     * @param pingTimeMinMs Integer
     * @param pingTimeMaxMs Integer
     */
    public ProviderEvaluationSummary(Double cumulativeRating, Double downloadSpeedAvgMbps, Double downloadSpeedMinMbps,
                                     Double downloadSpeedMaxMbps, Double uploadSpeedAvgMbps, Double uploadSpeedMinMbps,
                                     Double uploadSpeedMaxMbps, Double pingTimeAvgMs, Integer pingTimeMinMs,
                                     Integer pingTimeMaxMs) {

        // Parameters run cumulativeRating, then avg, min, max for download, upload and ping.
        // Fields are declared with max before min, so the orders differ. Neighbouring Double
        // arguments can be swapped without a compile error.
        this.cumulativeRating = cumulativeRating;
        this.downloadSpeedAvgMbps = downloadSpeedAvgMbps;
        this.downloadSpeedMinMbps = downloadSpeedMinMbps;
        this.downloadSpeedMaxMbps = downloadSpeedMaxMbps;
        this.uploadSpeedAvgMbps = uploadSpeedAvgMbps;
        this.uploadSpeedMinMbps = uploadSpeedMinMbps;
        this.uploadSpeedMaxMbps = uploadSpeedMaxMbps;
        this.pingTimeAvgMs = pingTimeAvgMs;
        this.pingTimeMinMs = pingTimeMinMs;
        this.pingTimeMaxMs = pingTimeMaxMs;
    }

    /**
     * Constructor.
     * @param summary ProviderEvaluationSummary
     */
    public ProviderEvaluationSummary(ProviderEvaluationSummary summary) {

        // Every field is an immutable Double or Integer, so the copy is fully independent of the
        // source. A null summary throws NullPointerException at the first getter call.
        this(summary.getCumulativeRating(), summary.getDownloadSpeedAvgMbps(), summary.getDownloadSpeedMinMbps(),
                summary.getDownloadSpeedMaxMbps(), summary.getUploadSpeedAvgMbps(), summary.getUploadSpeedMinMbps(),
                summary.getUploadSpeedMaxMbps(), summary.getPingTimeAvgMs(), summary.getPingTimeMinMs(),
                summary.getPingTimeMaxMs()
        );
    }

}
