package co.galtalin.api.client.model.place.network.eval;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class has no setters and no constructor besides the default. Every field stays null unless it is
 * filled in reflectively when read.
 */
public class EvaluationAssistant {

    @Expose(serialize = false)
    private Long id;

    @Expose(serialize = false)
    private String uri;

    @Expose(serialize = false)
    private Double latitude;

    @Expose(serialize = false)
    private Double longitude;

    @SerializedName("speed_test_ports")
    @Expose(serialize = false)
    private List<Integer> speedTestPorts;

    /**
     * Returns the unique identifier for this evaluation assistant.
     * @return Long
     */
    public Long getId() {

        return this.id;
    }

    /**
     * Returns the reported latitude of the place for an evaluation.
     * @return Double
     */
    public Double getLatitude() {

        return this.latitude;
    }

    /**
     * Returns the reported longitude of the place for an evaluation.
     * @return Double
     */
    public Double getLongitude() {

        return this.longitude;
    }

    /**
     * Returns the ports available for speed testing.
     * @return List
     */
    public List<Integer> getSpeedTestPorts() {

        // Returns the stored list itself, not a copy, so changes a caller makes to it show through
        // this object. It may also be null.
        return this.speedTestPorts;
    }

    /**
     * Returns the resource URI for the evaluation assistant.
     * @return String
     */
    public String getUri() {

        return this.uri;
    }
}
