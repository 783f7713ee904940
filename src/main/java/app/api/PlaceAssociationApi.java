/*
 * Declares Retrofit calls that create and change the link between a provider and a discovered
 * place, both addressed under the provider's id.
 */
package app.api;

import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Links between a provider and the places it is found at.
 */
public interface PlaceAssociationApi {

    /**
     * A POST under the provider; the response body is decoded as the resulting association.
     */
    @POST("providers/{providerId}/assoc_places")
    Call<DiscoveredPlaceAssociation> createAssociation(@Path("providerId") long providerId,
                                                       @Body DiscoveredPlaceAssociation association);

    /**
     * A PUT to the association named by both ids, with the new state as the body.
     */
    @PUT("providers/{providerId}/assoc_places/{associationId}")
    Call<DiscoveredPlaceAssociation> updateAssociation(@Path("providerId") long providerId,
                                                       @Path("associationId") long associationId,
                                                       @Body DiscoveredPlaceAssociation association);

}
