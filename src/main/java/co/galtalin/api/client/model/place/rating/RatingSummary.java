/*
 * Holds a rating count and average under the JSON keys "count" and "avg". When Gson honours
 * @Expose, both are read from JSON but left out when writing. The values are set only through the
 * constructors, since there are no setters.
 */
package co.galtalin.api.client.model.place.rating;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RatingSummary {

    @Expose(serialize = false)
    @SerializedName("count")
    private Integer ratingCount;

    @Expose(serialize = false)
    @SerializedName("avg")
    private Double ratingAverage;

    /**
     * Both values start null, so a missing key yields null rather than zero.
     */
    public RatingSummary() {
        this(null, null);
    }

    public Double getRatingAverage() {
        return ratingAverage;
    }

    public Integer getRatingCount() {
        return ratingCount;
    }

    public RatingSummary(Integer ratingCount, Double ratingAverage) {
        super();
        this.ratingCount = ratingCount;
        this.ratingAverage = ratingAverage;
    }

    /**
     * This copy constructor throws NullPointerException when given null, because it calls getters
     * on the argument.
     */
    public RatingSummary(RatingSummary ratingSummary) {
        this(ratingSummary.getRatingCount(), ratingSummary.getRatingAverage());
    }

}
