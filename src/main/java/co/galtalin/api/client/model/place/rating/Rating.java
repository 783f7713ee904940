/*
 * Holds an overall score and a free-text comment, both exposed to Gson for reading and writing;
 * either may be null.
 */
package co.galtalin.api.client.model.place.rating;

import com.google.gson.annotations.Expose;

public class Rating {

    @Expose
    private Double overall;

    @Expose
    private String comment;

    /**
     * The no-argument constructor leaves both fields null for Gson to fill.
     */
    public Rating() { }

    public String getComment() {
        return comment;
    }

    public Double getOverall() {
        return overall;
    }

    public Rating(Double overall, String comment) {
        super();
        this.overall = overall;
        this.comment = comment;
    }

}
