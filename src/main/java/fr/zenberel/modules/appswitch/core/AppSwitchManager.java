/*
 * Fetches the directory's apps through Repository and keeps the favourite app ids, which
 * ConfigLoaderManager stores, in line with them. updateFavoriteAppIds prunes the stored ids
 * against a fetched list, and getFavoriteApps matches the stored ids to app objects.
 */
package fr.zenberel.modules.appswitch.core;

import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.rest.AppSwitchService;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.rest.BaseRepository;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the apps of the directory and keeps the user's favourite ones.
 */
public class AppSwitchManager extends AbstractManager {

    /**
     * One repository per manager, built on the AppSwitchService interface.
     */
    private final Repository repository = new Repository();

    public void getConfiguration(@CacheStrategy int cacheStrategy, ApiCache.Callback<List<AppVersion>> callback) {
        repository.getConfiguration(cacheStrategy, callback);
    }

    /**
     * Forgets the favourites the directory no longer lists.
     */
    public void updateFavoriteAppIds(List<AppVersion> apps) {
        List<Integer> ids = new ArrayList<>();
        for (AppVersion app : apps) {
            ids.add(app.getId());
        }
        List<Integer> favoriteAppIds = ConfigLoaderManager.getFavoriteAppIds();
        // retainAll keeps the favourites in their own order: stored ids [7, 3, 9] with apps of ids
        // 3 and 7 store [7, 3]. An empty app list clears every favourite.
        favoriteAppIds.retainAll(ids);
        ConfigLoaderManager.setFavoriteAppIds(favoriteAppIds);
    }

    /**
     * The favourite apps among apps, in the order they were favoured.
     */
    public List<AppVersion> getFavoriteApps(List<AppVersion> apps) {
        List<AppVersion> favorites = new ArrayList<>();
        // The outer loop on stored ids gives the favouring order: ids [7, 3] return the app with
        // id 7 first. An id that no app has adds nothing, and two apps sharing an id are both
        // added.
        for (Integer id : ConfigLoaderManager.getFavoriteAppIds()) {
            for (AppVersion app : apps) {
                if (app.getId() == id) {
                    favorites.add(app);
                }
            }
        }
        return favorites;
    }

    private static class Repository extends BaseRepository<AppSwitchService> {

        Repository() {
            super(AppSwitchService.class, new ApiServiceBuilder());
        }

        void getConfiguration(int cacheStrategy, ApiCache.Callback<List<AppVersion>> callback) {
            // The request names the app by the loaded config's id, so Config must be loaded first.
            makeCallWithResultDTOResponse(service.getConfiguration(Config.getInstance().getId()), cacheStrategy, callback);
        }
    }
}
