/*
 * Fetches augmented reality points for the current source through the repository and hands them to
 * the caller as a plain list. Cache date, cache flag and exception pass through unchanged, but a
 * null response or null point list becomes an empty list, so onDataRetrieved never receives null.
 * Failures are forwarded as they are through onDataNotRetrieved.
 */
package fr.zenberel.modules.augmentedreality.core;

import fr.zenberel.modules.augmentedreality.core.model.Point;
import fr.zenberel.modules.augmentedreality.core.model.Points;
import fr.zenberel.modules.augmentedreality.core.rest.AugmentedRealityRepository;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class AugmentedRealityManager extends AbstractManager {

    private AugmentedRealityRepository repository = new AugmentedRealityRepository();

    /**
     * The limit goes to the repository unchanged along with the source id.
     */
    public void retrieveItems(int limit, ApiCache.Callback<List<Point>> callback) {
        repository.retrieveItems(getSourceId(), limit, new ApiCache.Callback<Points>() {
            @Override
            public void onDataRetrieved(Points data, DateTime cacheDate, boolean wasFromCache, Exception exception) {
                if (data != null && data.getPoints() != null) {
                    callback.onDataRetrieved(data.getPoints(), cacheDate, wasFromCache, exception);
                }
                else {
                    callback.onDataRetrieved(new ArrayList<>(), cacheDate, wasFromCache, exception);
                }
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }
}
