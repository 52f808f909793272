package fr.zenberel.modules.login.core;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.login.core.model.Profile;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the app's sign-in service, which is not part of this build: the profile is kept on
 * the device, and the app starts signed in as a local user who has given no e-mail yet.
 */
public class LoginManager {

    private static final String PROFILE_KEY = "login_profile";

    /**
     * Posted on EventBus when the user signs out, so that modules forget the user's data.
     */
    public static class UserLogoutEvent {
        private final Context context;

        public UserLogoutEvent(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }

    /**
     * The signed-in profile; the first call signs in a new local user.
     */
    public Profile loadProfile() {
        // Hawk returns null when nothing is stored under the key. That happens on first use and
        // again after logout, and each time a new local user is signed in.
        Profile profile = Hawk.get(PROFILE_KEY);
        if (profile == null) {
            profile = new Profile(UUID.randomUUID().toString());
            // Saved at once so that later calls return this same random id instead of making a new
            // one each time.
            saveProfile(profile);
        }
        return profile;
    }

    public void saveProfile(Profile profile) {
        Hawk.put(PROFILE_KEY, profile);
    }

    /**
     * Forgets the profile and tells the modules.
     */
    public void logout(Context context) {
        // The key is deleted before the event is posted. A subscriber that calls loadProfile
        // therefore gets a new local user and never the old profile.
        Hawk.delete(PROFILE_KEY);
        EventBus.getDefault().post(new UserLogoutEvent(context));
    }
}
