/*
 * Requests a best route between two points through BestWayRepository and hands the result back as
 * CheckPoint models. retrieveBestWay wraps the caller's callback in one typed for the repository's
 * transfer object, converts on success and forwards failures unchanged. It uses the root URL last
 * stored in BestWayData.
 */
package fr.zenberel.modules.bestway.core;

import fr.zenberel.modules.bestway.BestWayData;
import fr.zenberel.modules.bestway.core.model.CheckPoint;
import fr.zenberel.modules.bestway.core.rest.BestWayRepository;
import fr.zenberel.modules.bestway.core.rest.converter.CheckPointConverter;
import fr.zenberel.modules.bestway.core.rest.dto.CheckPointsDTO;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class BestWayManager extends AbstractManager {
    private BestWayRepository repository;

    public BestWayManager() {
        repository = new BestWayRepository();
    }

    public void retrieveBestWay(int strategy, final ApiCache.Callback<ArrayList<CheckPoint>> checkPointsCallback, long startPointId, long endPointId, int passId, int skiLevel, int tripDuration, int startTime)
    {

        // Version, cache flag and exception pass through untouched; only the payload is converted.
        final ApiCache.Callback<CheckPointsDTO> callback = new ApiCache.Callback<CheckPointsDTO>()
        {
            @Override
            public void onDataRetrieved(CheckPointsDTO checkPoints, DateTime version, boolean fromCache, Exception exception)
            {
                checkPointsCallback.onDataRetrieved(CheckPointConverter.fromDTO(checkPoints), version, fromCache, exception);
            }

            @Override
            public void onDataNotRetrieved(Exception exception)
            {
                checkPointsCallback.onDataNotRetrieved(exception);
            }
        };

        // Strategy comes first in this method's parameters but last in findWay's.
        repository.findWay(BestWayData.rootUrl, startPointId, endPointId, passId, skiLevel, tripDuration, startTime, strategy, callback);
    }
}
