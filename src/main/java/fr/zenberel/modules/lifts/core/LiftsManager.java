/*
 * Entry point for lift data: each method forwards its arguments and the caller's cache strategy to
 * one LiftsRepository and returns nothing, so results arrive only through the ApiCache callback.
 */
package fr.zenberel.modules.lifts.core;

import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Link;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.rest.LiftsRepository;

public class LiftsManager extends AbstractManager {

    /**
     * Created with the manager and used by every retrieve method.
     */
    private LiftsRepository repository = new LiftsRepository();

    public void retrieveDomain(int cacheStrategy, ApiCache.Callback<Domain> callback) {
        // The domain is looked up by the manager's own source id, not by an id the caller passes.
        repository.getDomain(getSourceId(), cacheStrategy, callback);
    }

    /**
     * Slope, lift and link lookups are keyed by map id and item id together.
     */
    public void retrieveSlope(long mapId, long slopeId, int cacheStrategy, ApiCache.Callback<Slope> callback) {
        repository.getSlope(mapId, slopeId, cacheStrategy, callback);
    }

    public void retrieveLift(long mapId, long liftId, int cacheStrategy, ApiCache.Callback<Lift> callback) {
        repository.getLift(mapId, liftId, cacheStrategy, callback);
    }

    public void retrieveLink(long mapId, long linkId, int cacheStrategy, ApiCache.Callback<Link> callback) {
        repository.getLink(mapId, linkId, cacheStrategy, callback);
    }
}
