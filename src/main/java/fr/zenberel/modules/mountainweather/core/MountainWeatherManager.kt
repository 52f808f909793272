/*
 * Fetches mountain weather for the manager's source by delegating to MountainWeatherRepository,
 * with the result delivered through an ApiCache callback.
 */
package fr.zenberel.modules.mountainweather.core

import fr.zenberel.modules.common.AbstractManager
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.mountainweather.core.model.Weather
import fr.zenberel.modules.mountainweather.core.rest.MountainWeatherRepository

open class MountainWeatherManager : AbstractManager() {

    /**
     * Open, so a subclass can supply another repository.
     */
    open val repository: MountainWeatherRepository = MountainWeatherRepository()

    /**
     * Return the mountain weather through the repository
     */
    open fun getWeather(maxCache: Int, callback: ApiCache.Callback<Weather>) {
        // sourceId comes from AbstractManager; maxCache and the callback go to the repository
        // unchanged.
        repository.getMountainWeather(sourceId, maxCache, callback)
    }
}
