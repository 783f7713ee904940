/*
 * Retrofit interface whose relative path is resolved against the client's base URL; the response
 * body is converted to a DiscoveredPlace.
 */
package co.galtalin.api.client.service;

import co.galtalin.api.client.model.place.DiscoveredPlace;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * A place by its source system and its id there.
 */
public interface DiscoveredPlaceService {

    /**
     * Both values fill path segments, and Retrofit URL-encodes them because the annotations do not
     * mark them as encoded.
     */
    @GET("places/{sourceId}/{placeId}")
    Call<DiscoveredPlace> getPlace(@Path("sourceId") String sourceId, @Path("placeId") String placeId);

}
