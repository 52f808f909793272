/*
 * Fetches lifts-module data: the domain of a module source, and single slopes, lifts or links of a
 * slope map. Each method builds the matching Retrofit call and hands it to
 * makeCallWithResultDTOResponse, which bridges the ResultDTO wrapper the service returns to the
 * bare type each callback expects.
 */
package fr.zenberel.modules.lifts.core.rest

import fr.zenberel.components.runwaymap.model.Lift
import fr.zenberel.components.runwaymap.model.Link
import fr.zenberel.components.runwaymap.model.Slope
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.lifts.core.model.Domain

class LiftsRepository : BaseRepository<LiftsService>(LiftsService::class.java,
        ApiServiceBuilder()) {

    fun getDomain(sourceId: Long, maxCache: Int,
                  callback: ApiCache.Callback<Domain>) {
        val call = service.getDomain(sourceId)
        makeCallWithResultDTOResponse(call, maxCache, callback)
    }

    /**
     * mapId and wayId go into the URL path unchanged; getLift and getLink follow the same pattern
     * with a different type segment.
     */
    fun getSlope(mapId: Long, wayId: Long, maxCache: Int,
                 callback: ApiCache.Callback<Slope>) {
        val call = service.getSlope(mapId, wayId)
        makeCallWithResultDTOResponse(call, maxCache, callback)
    }

    fun getLift(mapId: Long, wayId: Long, maxCache: Int,
                callback: ApiCache.Callback<Lift>) {
        val call = service.getLift(mapId, wayId)
        makeCallWithResultDTOResponse(call, maxCache, callback)
    }

    fun getLink(mapId: Long, wayId: Long, maxCache: Int,
                callback: ApiCache.Callback<Link>) {
        val call = service.getLink(mapId, wayId)
        makeCallWithResultDTOResponse(call, maxCache, callback)
    }
}
