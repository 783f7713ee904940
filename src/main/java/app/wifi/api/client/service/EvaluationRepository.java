/*
 * Declares Retrofit calls that store and list evaluation sessions. Both use one nested path of
 * provider, network and access point ids, so a caller needs all three ids before either call.
 */
package app.wifi.api.client.service;

import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The evaluation sessions of one access point of a provider's network.
 */
public interface EvaluationRepository {

    /**
     * All three ids are boxed. A null path value makes Retrofit reject the call before any request
     * is sent.
     */
    @POST("providers/{providerId}/networks/{networkId}/access_points/{accessPointId}/evaluations")
    Call<NetworkEvaluationSession> postEvaluationSession(@Path("providerId") Long providerId,
                                                         @Path("networkId") Long networkId,
                                                         @Path("accessPointId") Long accessPointId,
                                                         @Body NetworkEvaluationSession session);

    /**
     * Same path as the POST; a GET returns the sessions already stored for that access point as a
     * list.
     */
    @GET("providers/{providerId}/networks/{networkId}/access_points/{accessPointId}/evaluations")
    Call<List<NetworkEvaluationSession>> getEvaluationSessions(@Path("providerId") Long providerId,
                                                               @Path("networkId") Long networkId,
                                                               @Path("accessPointId") Long accessPointId);

}
