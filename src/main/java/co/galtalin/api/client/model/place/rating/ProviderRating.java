/*
 * A Rating that also carries an id, which Gson reads from JSON but leaves out when writing, if
 * @Expose is honoured.
 */
package co.galtalin.api.client.model.place.rating;

import com.google.gson.annotations.Expose;

public class ProviderRating extends Rating {

    @Expose(serialize = false)
    private Long id;

    public Long getId() {
        return id;
    }

}
