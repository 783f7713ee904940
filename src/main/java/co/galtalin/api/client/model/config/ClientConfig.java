package co.galtalin.api.client.model.config;

import com.google.gson.annotations.Expose;

/**
 * Config used internally by the WiFi Ratings client
 */
public class ClientConfig {

    @Expose(serialize = false)
    private boolean backgroundEvalEnabled;

    /**
     * Period in seconds, like evalSessionLengthSecs; this class puts no unit on the download and
     * upload caps.
     */
    @Expose(serialize = false)
    private int speedTestFrequencySecs;

    @Expose(serialize = false)
    private int evalSessionLengthSecs;

    @Expose(serialize = false)
    private int evalSessionMaxDownload;

    @Expose(serialize = false)
    private int evalSessionMaxUpload;

    /**
     * Kept as double, unlike the int limits, so a fractional threshold is not truncated.
     */
    @Expose(serialize = false)
    private double wifiStrengthMinToEval;

    /**
     * All six values are fixed here; there are no setters, so a changed config needs a new
     * instance. Nothing is range-checked: zero or negative seconds and limits are kept as given.
     */
    public ClientConfig(boolean backgroundEvalEnabled, int speedTestFrequencySecs, int evalSessionLengthSecs,
                        int evalSessionMaxDownload, int evalSessionMaxUpload, double wifiStrengthMinToEval) {
        this.backgroundEvalEnabled = backgroundEvalEnabled;
        this.speedTestFrequencySecs = speedTestFrequencySecs;
        this.evalSessionLengthSecs = evalSessionLengthSecs;
        this.evalSessionMaxDownload = evalSessionMaxDownload;
        this.evalSessionMaxUpload = evalSessionMaxUpload;
        this.wifiStrengthMinToEval = wifiStrengthMinToEval;
    }


     /**
     * Seconds an eval session can run for
     */
    public int getEvalSessionLengthSecs() {
        return evalSessionLengthSecs;
    }

    /**
     * Max download allowed for an eval session
     */
    public int getEvalSessionMaxDownload() {
        return evalSessionMaxDownload;
    }

    /**
     * Max upload allowed for an eval session
     */
    public int getEvalSessionMaxUpload() {
        return evalSessionMaxUpload;
    }


     /**
     * Seconds between speed tests
     */
    public int getSpeedTestFrequencySecs() {
        return speedTestFrequencySecs;
    }

    /**
     * Minimum wifi signal strength required to start an eval session
     */
    public double getWifiStrengthMinToEval() {
        return wifiStrengthMinToEval;
    }

    /**
     * Whether background speed test/eval functionality is enabled
     */
    public boolean isBackgroundEvalEnabled() {
        return backgroundEvalEnabled;
    }
}
