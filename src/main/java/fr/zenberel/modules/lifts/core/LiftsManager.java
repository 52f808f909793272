package fr.zenberel.modules.lifts.core;

import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Link;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.rest.LiftsRepository;

public class LiftsManager extends AbstractManager {

    private LiftsRepository repository = new LiftsRepository();

    /**
     * Only the domain lookup adds getSourceId(). The slope, lift and link lookups pass only the
     * ids they are given.
     */
    public void retrieveDomain(int domainId, ApiCache.Callback<Domain> callback) {
        repository.getDomain(getSourceId(), domainId, callback);
    }

    /**
     * Slope, lift and link lookups are keyed by map id, item id and domain id together.
     */
    public void retrieveSlope(long mapId, long slopeId, int domainId, ApiCache.Callback<Slope> callback) {
        repository.getSlope(mapId, slopeId, domainId, callback);
    }

    public void retrieveLift(long mapId, long liftId, int domainId, ApiCache.Callback<Lift> callback) {
        repository.getLift(mapId, liftId, domainId, callback);
    }

    public void retrieveLink(long mapId, long linkId, int domainId, ApiCache.Callback<Link> callback) {
        repository.getLink(mapId, linkId, domainId, callback);
    }
}
