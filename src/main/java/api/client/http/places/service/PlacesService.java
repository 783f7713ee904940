/*
 * Declares two Retrofit calls that return wifi providers: one by coordinates within a radius band,
 * one by free text near a point. Each method returns an unexecuted Call that the caller must
 * execute or enqueue.
 */
package api.client.http.places.service;

import co.galtalin.api.client.model.place.WifiProvider;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Searches for wifi providers around a point, nearest first; a null argument is left out.
 */
public interface PlacesService {

    /**
     * The coordinates and hydrate are primitives, so they are always sent. The boxed radius,
     * result and category filters may be null.
     */
    @GET("places/nearby")
    Call<List<WifiProvider>> nearbySearch(@Query("lat") double latitude, @Query("lng") double longitude,
                                          @Query("min_radius") Long minRadius, @Query("max_radius") Long maxRadius,
                                          @Query("max_results") Integer maxResults, @Query("category") String category,
                                          @Query("hydrate") int hydrate);

    /**
     * Here a single optional radius replaces the min and max band.
     */
    @GET("places/search")
    Call<List<WifiProvider>> textSearch(@Query("query") String query, @Query("lat") double latitude,
                                        @Query("lng") double longitude, @Query("radius") Long radius,
                                        @Query("category") String category, @Query("hydrate") int hydrate);

}
