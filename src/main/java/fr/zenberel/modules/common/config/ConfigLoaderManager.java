package fr.zenberel.modules.common.config;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user adds to the app config: the apps of the directory they favour.
 */
public class ConfigLoaderManager {

    private static final String FAVORITE_APP_IDS = "favoriteAppIds";

    /**
     * Nothing stored yet gives an empty list.
     */
    public static List<Integer> getFavoriteAppIds() {
        return Hawk.get(FAVORITE_APP_IDS, new ArrayList<>());
    }

    public static void setFavoriteAppIds(List<Integer> favoriteAppIds) {
        // Stores a copy, so later edits to the caller's list are not kept.
        Hawk.put(FAVORITE_APP_IDS, new ArrayList<>(favoriteAppIds));
    }
}
