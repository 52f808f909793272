/*
 * Declares the Retrofit endpoint for mountain weather: source id 42 requests
 * modulemountainweather/42, and the body is parsed as a ResultDTO wrapping Weather.
 */
package fr.zenberel.modules.mountainweather.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.mountainweather.core.model.Weather
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface MountainWeatherService {
    @GET("modulemountainweather/{sourceId}")
    fun getMountainWeather(@Path("sourceId") sourceId: Long): Call<ResultDTO<Weather>>
}
