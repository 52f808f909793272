/*
 * Fetches mountain weather for one source by giving the service call to the shared repository
 * base, together with a cache age limit and a callback.
 */
package fr.zenberel.modules.mountainweather.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.mountainweather.core.model.Weather

class MountainWeatherRepository :
    BaseRepository<MountainWeatherService>(MountainWeatherService::class.java, ApiServiceBuilder()) {

    fun getMountainWeather(sourceId: Long, maxCacheTime: Int, callback: ApiCache.Callback<Weather>) {
        // Creating the Retrofit call does not run it; the base method receives the call before it
        // has been executed.
        makeCallWithResultDTOResponse(service.getMountainWeather(sourceId), maxCacheTime, callback)
    }
}
