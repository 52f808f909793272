package fr.zenberel.modules.common.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.DrawableRes;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's favourite items, kept on the device. An item is known by its class and id, so a way
 * and an article with the same id are two favourites.
 */
public class FavoriteManager {

    private static final String PREFERENCES = "favorites";
    private static final String ITEMS = "items";

    /**
     * A kiosk terminal is shared, so it keeps no favourites.
     */
    public static boolean isSupported() {
        return !ClientConfig.getInstance().isKiosk();
    }

    /**
     * light asks for the icon drawn on a dark background, the only one the callers use.
     */
    @DrawableRes
    public static int getActionIconDrawable(Context context, BaseItem item, boolean light) {
        return contains(context, item) ? R.drawable.lp_common_favorite_selected : R.drawable.lp_common_favorite_none;
    }

    public static void toggle(Context context, BaseItem item) {
        // The set from getStringSet must not be changed in place, so a copy is edited and written
        // back.
        Set<String> items = new HashSet<>(items(context));
        // remove gives false when the key was absent, so one call either adds or removes.
        if (!items.remove(key(item))) {
            items.add(key(item));
        }
        // apply writes in the background; later reads see the new set at once.
        preferences(context).edit().putStringSet(ITEMS, items).apply();
    }

    public static boolean contains(Context context, BaseItem item) {
        return items(context).contains(key(item));
    }

    private static Set<String> items(Context context) {
        return preferences(context).getStringSet(ITEMS, new HashSet<>());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String key(BaseItem item) {
        // For example "Article:42". Renaming an item class leaves its stored favourites unmatched.
        return item.getClass().getSimpleName() + ":" + item.getId();
    }
}
