/*
 * Declares Retrofit calls that list speed-test assistants, with or without the caller's position.
 */
package app.api;

import co.galtalin.api.client.model.place.network.eval.EvaluationAssistant;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The speed-test assistants (iperf servers), nearest first when a location is given.
 */
public interface EvaluationAssistantApi {

    @GET("eval/assistants")
    Call<List<EvaluationAssistant>> fetchAssistants(@Query("lat") double latitude, @Query("lng") double longitude);

    /**
     * The same endpoint, sent with no query parameters at all.
     */
    @GET("eval/assistants")
    Call<List<EvaluationAssistant>> fetchAssistants();

}
