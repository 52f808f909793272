package fr.zenberel.skiplus.modules.core.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.skiplus.modules.core.core.model.User;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.tracking.core.rest.exception.CGUNotAcceptedException;

import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.DateTime;

/**
 * Signs the app's profile in to its SkiPlus account, which the server creates on first use.
 */
public class SkiPlusLoginManager {

    /**
     * Called on the main thread.
     */
    public interface LoginCallback {
        /**
         * Gets the account the server signed the profile in to.
         */
        void onSucceed(User user);

        void onFailed();

        /**
         * The account has not accepted the terms of use: log in again with their acceptance date.
         */
        void onCCUAcceptanceNeeded();
    }

    private final TrackingRestService restService;

    public SkiPlusLoginManager(Context context) {
        restService = new TrackingRestService(context);
    }

    /**
     * cguAcceptDate, when not null, tells the server the terms were accepted then.
     */
    public void login(final Profile profile, final DateTime cguAcceptDate, final LoginCallback callback) {
        // Built before the background task so every outcome, success or failure, is delivered on
        // the main thread as LoginCallback promises.
        final Handler main = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(() -> {
            try {
                // A terms refusal goes to onCCUAcceptanceNeeded without logging; any other
                // exception, runtime ones included, is logged and ends in onFailed.
                User user = restService.login(profile, cguAcceptDate);
                main.post(() -> callback.onSucceed(user));
            } catch (CGUNotAcceptedException e) {
                main.post(callback::onCCUAcceptanceNeeded);
            } catch (Exception e) {
                Logger.warn("SkiPlus login", e);
                main.post(callback::onFailed);
            }
        });
    }
}
