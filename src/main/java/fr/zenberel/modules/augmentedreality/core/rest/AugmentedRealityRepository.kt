/*
 * Fetches the augmented-reality Points of one module source, reading the app id from the Config
 * singleton on each call and passing the Retrofit call, cache limit and callback to the base
 * repository's makeCall.
 */
package fr.zenberel.modules.augmentedreality.core.rest

import fr.zenberel.modules.augmentedreality.core.model.Points
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

class AugmentedRealityRepository : BaseRepository<AugmentedRealityService>(
    AugmentedRealityService::class.java, ApiServiceBuilder()) {

    fun retrieveItems(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<Points>) {
        val config = Config.getInstance()
        val call = service.retrieveItems(config.id, sourceId)
        makeCall(call, maxCache, callback)
    }
}
