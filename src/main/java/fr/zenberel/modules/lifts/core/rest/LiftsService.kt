/*
 * Declares the lifts-module endpoints, each returning its payload wrapped in ResultDTO; paths are
 * relative to the service's base URL.
 */
package fr.zenberel.modules.lifts.core.rest

import fr.zenberel.components.runwaymap.model.Lift
import fr.zenberel.components.runwaymap.model.Link
import fr.zenberel.components.runwaymap.model.Slope
import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.lifts.core.model.Domain
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface LiftsService {

    @GET("moduleplr/{sourceId}/detail")
    fun getDomain(@Path("sourceId") sourceId: Long): Call<ResultDTO<Domain>>


    /**
     * The three slope-map requests share one path and differ only in the final type segment,
     * SLOPE, LIFT or LINK, matching the declared response type.
     */
    @GET("slopemap/{mapId}/plr/{wayId}/type/SLOPE")
    fun getSlope(@Path("mapId") mapId: Long, @Path("wayId") wayId: Long): Call<ResultDTO<Slope>>

    @GET("slopemap/{mapId}/plr/{wayId}/type/LIFT")
    fun getLift(@Path("mapId") mapId: Long, @Path("wayId") wayId: Long): Call<ResultDTO<Lift>>

    @GET("slopemap/{mapId}/plr/{wayId}/type/LINK")
    fun getLink(@Path("mapId") mapId: Long, @Path("wayId") wayId: Long): Call<ResultDTO<Link>>

}
