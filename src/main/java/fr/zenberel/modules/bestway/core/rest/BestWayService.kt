/*
 * Declares the route request: the caller gives the full address via @Url and the options go out as
 * query parameters.
 */
package fr.zenberel.modules.bestway.core.rest

import fr.zenberel.modules.bestway.core.rest.dto.CheckPointsDTO
import fr.zenberel.modules.common.rest.httpconverter.QualifiedTypeConverterFactory
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface BestWayService {

    /**
     * The server-side parameter names (forfait, levelofSkier, maxTime, depart) differ from the
     * Kotlin names, so renaming an argument does not change the request.
     */
    @GET
    @QualifiedTypeConverterFactory.Xml
    fun findWay(@Url url: String,
                @Query("startPoint") startPoint: Long,
                @Query("stopPoint") stopPoint: Long,
                @Query("forfait") passId: Int,
                @Query("levelofSkier") skierLevel: Int,
                @Query("maxTime") duration: Int,
                @Query("depart") startTime: Int): Call<CheckPointsDTO>
}
