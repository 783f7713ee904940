/*
 * Retrofit interface that fetches one WifiProvider under the client's base URL.
 */
package co.galtalin.api.client.service;

import co.galtalin.api.client.model.place.WifiProvider;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * A wifi provider by its id.
 */
public interface WifiProviderService {

    /**
     * The long id is written in decimal as the last path segment. The returned Call does nothing
     * until it is executed or enqueued.
     */
    @GET("providers/{providerId}")
    Call<WifiProvider> getProvider(@Path("providerId") long providerId);

}
