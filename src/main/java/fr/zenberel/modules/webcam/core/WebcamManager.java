/*
 * Fetches a single webcam through WebcamService by way of BaseRepository. The constructor binds
 * the repository to that Retrofit interface with a new ApiServiceBuilder. getWebcam then hands the
 * call, the cache strategy and the callback to makeCallWithResultDTOResponse, whose callback
 * receives a WebcamItem although the call answers a ResultDTO wrapping one.
 */
package fr.zenberel.modules.webcam.core;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.rest.BaseRepository;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;
import fr.zenberel.modules.webcam.core.model.WebcamItem;
import fr.zenberel.modules.webcam.core.rest.WebcamService;

/**
 * Loads a webcam by its id.
 */
public class WebcamManager extends BaseRepository<WebcamService> {

    public WebcamManager() {
        super(WebcamService.class, new ApiServiceBuilder());
    }

    public void getWebcam(@CacheStrategy int cacheStrategy, String webcamId, ApiCache.Callback<WebcamItem> callback) {
        makeCallWithResultDTOResponse(service.getWebcam(webcamId), cacheStrategy, callback);
    }
}
