/*
 * Passes a load request for this manager's source to the repository, along with the caller's cache
 * strategy and callback; the categories reach the caller only through that callback.
 */
package fr.zenberel.modules.runwaymap.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategories;
import fr.zenberel.modules.runwaymap.core.rest.RunwayMapRepository;

/**
 * Loads the map's categories and their markers for the manager's source.
 */
public class TileMarkerManager extends AbstractManager {

    private final RunwayMapRepository repository = new RunwayMapRepository();

    public void retrieveRunways(@CacheStrategy int strategy, ApiCache.Callback<GalleryCategories> callback) {
        // The source id is read on each call, so every request uses the manager's current source.
        repository.getRunwayMap(getSourceId(), strategy, callback);
    }
}
