/*
 * Declares one Retrofit call that fetches the client configuration for the environment name put
 * into the URL path.
 */
package api.client.rest.service.config;

import co.galtalin.api.client.model.config.ClientConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The settings that steer the app's evaluations, per environment.
 */
public interface ClientConfigApi {

    @GET("config/{environment}")
    Call<ClientConfig> getClientConfig(@Path("environment") String environment);

}
