/*
 * Retrofit interface for adding an access point to one of a provider's networks.
 */
package wifi.api.client.service.network;

import co.galtalin.api.client.model.place.network.AccessPoint;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Access points of a provider's network.
 */
public interface AccessPointService {

    /**
     * The access point is serialised as the request body by the client's converter, and the
     * response body is read back as an AccessPoint. Both ids fill path segments.
     */
    @POST("providers/{providerId}/networks/{networkId}/access_points")
    Call<AccessPoint> createAccessPoint(@Path("providerId") Long providerId, @Path("networkId") Long networkId,
                                        @Body AccessPoint accessPoint);

}
