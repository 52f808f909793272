/*
 * Keeps only the current user's id, in the "skiplus_user" preferences. The User itself is read
 * from TrackingDBHelper on each call, so a cleared database and a stored id can disagree, and then
 * the lookup returns null.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which stored user is the current SkiPlus user.
 */
public class UserHelper {

    private static final String CURRENT_USER_ID = "currentUserId";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("skiplus_user", Context.MODE_PRIVATE);
    }

    public static void setCurrentUserId(int id, Context context) {
        // apply writes asynchronously, but later reads in this process see the new id at once.
        preferences(context).edit().putInt(CURRENT_USER_ID, id).apply();
    }

    /**
     * The current user read from the database, or null when there is none.
     */
    public static User getCurrentUser(Context context) {
        SharedPreferences preferences = preferences(context);
        // Tests that the key is present rather than reading a default value, so any stored id,
        // including 0, is looked up.
        if (!preferences.contains(CURRENT_USER_ID)) {
            return null;
        }
        // Returns null when no user row has this id.
        return TrackingDBHelper.getInstance(context).searchUserWithId(preferences.getInt(CURRENT_USER_ID, 0));
    }

    public static boolean hasCurrentUser(Context context) {
        // Queries the database on each call.
        return getCurrentUser(context) != null;
    }

    public static void removeCurrentUser(Context context) {
        // Once the key is removed, getCurrentUser returns null without touching the database.
        preferences(context).edit().remove(CURRENT_USER_ID).apply();
    }
}
