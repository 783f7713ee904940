/*
 * Declares one Retrofit call that asks for candidate places for a network name seen at a position.
 */
package app.api;

import co.galtalin.api.client.model.place.DiscoveredPlaceMatch;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Places near a location that may be the one a network belongs to, best match first.
 */
public interface DiscoveredPlaceApi {

    /**
     * The SSID may be null, but both coordinates are primitives and are always sent.
     */
    @GET("places/matches")
    Call<List<DiscoveredPlaceMatch>> getDiscoveredPlaceMatches(@Query("ssid") String ssid,
                                                               @Query("lat") double latitude,
                                                               @Query("lng") double longitude);

}
