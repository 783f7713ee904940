/*
 * Declares one Retrofit call that submits a suggested edit under a provider's id.
 */
package app.api;

import co.galtalin.api.client.model.place.SuggestedEdit;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Edits that users suggest for a provider, pending review.
 */
public interface SuggestedEditApi {

    /**
     * A null providerId makes Retrofit reject the call, since path values must be present.
     */
    @POST("providers/{providerId}/suggested_edits")
    Call<SuggestedEdit> createSuggestedEdit(@Path("providerId") Long providerId, @Body SuggestedEdit edit);

}
