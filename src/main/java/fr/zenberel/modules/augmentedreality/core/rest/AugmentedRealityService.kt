/*
 * Retrofit request for one module's augmented-reality Points; both arguments fill path segments
 * and the body is read as Points.
 */
package fr.zenberel.modules.augmentedreality.core.rest

import fr.zenberel.modules.augmentedreality.core.model.Points
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface AugmentedRealityService {

    @GET("augmentedreality/{appId}/module/{sourceId}")
    fun retrieveItems(@Path ("appId") appId: Long, @Path("sourceId") sourceId: Long) : Call<Points>
}
