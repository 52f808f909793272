/*
 * Requests a route between two checkpoints: findWay forwards every route parameter unchanged to
 * the Retrofit service and passes the resulting call, cache limit and callback to the base
 * repository's makeCall.
 */
package fr.zenberel.modules.bestway.core.rest

import fr.zenberel.modules.bestway.core.rest.dto.CheckPointsDTO
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

class BestWayRepository : BaseRepository<BestWayService>(
        BestWayService::class.java, ApiServiceBuilder()) {

    fun findWay(url: String, startPoint: Long, stopPoint: Long, passId: Int,
                skierLevel: Int, duration: Int, startTime: Int, maxCache: Int,
                callback: ApiCache.Callback<CheckPointsDTO>) {
        val call = service.findWay(url, startPoint, stopPoint, passId, skierLevel, duration, startTime)
        makeCall(call, maxCache, callback)
    }
}
