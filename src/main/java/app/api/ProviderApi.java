/*
 * Declares Retrofit calls that find a provider from an access point or from a network name and
 * position, and one that creates a provider.
 */
package app.api;

import co.galtalin.api.client.model.place.WifiProvider;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Wifi providers looked up by their networks, or created. An empty body means none was found.
 */
public interface ProviderApi {

    /**
     * This hydrate is a primitive int, so it is always part of the query.
     */
    @GET("providers/by_access_point")
    Call<WifiProvider> getProviderByAccessPoint(@Query("ssid") String ssid, @Query("bssid") String bssid,
                                                @Query("hydrate") int hydrate);

    /**
     * Here hydrate is boxed, so passing null leaves it out of the query.
     */
    @GET("providers/by_network")
    Call<WifiProvider> fetchBySsidAndLocation(@Query("ssid") String ssid, @Query("lat") double latitude,
                                              @Query("lng") double longitude, @Query("hydrate") Integer hydrate);

    @POST("providers")
    Call<WifiProvider> createProvider(@Body WifiProvider provider);

}
