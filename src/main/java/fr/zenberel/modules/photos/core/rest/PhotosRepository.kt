/*
 * Fetches one source's list of photo frames through a Retrofit-built PhotosService and hands the
 * request to the base repository's cached call helper.
 */
package fr.zenberel.modules.photos.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.photos.core.model.PhotoFrame

class PhotosRepository : BaseRepository<PhotosService>(PhotosService::class.java, ApiServiceBuilder()) {
    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<List<PhotoFrame>>) {
        // The service yields a ResultDTO-wrapped list but the callback takes the bare list, so
        // this helper unwraps the payload.
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }
}
