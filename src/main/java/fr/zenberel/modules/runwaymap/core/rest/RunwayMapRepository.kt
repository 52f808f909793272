/*
 * Fetches the runway map categories of one source from the REST service, then gives the resulting
 * call to the base repository. The base repository applies the chosen cache strategy and reports
 * the outcome to the callback.
 */
package fr.zenberel.modules.runwaymap.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.runwaymap.core.model.GalleryCategories

class RunwayMapRepository : BaseRepository<RunwayMapService>(RunwayMapService::class.java, ApiServiceBuilder()) {
    fun getRunwayMap(sourceId: Long, strategy: Int, callback: ApiCache.Callback<GalleryCategories>) {
        makeCallWithResultDTOResponse(service.getRunwayMap(sourceId), strategy, callback)
    }
}
