/*
 * Lazily created single PushManager_. getInstance_ is synchronized so that concurrent first calls
 * create one instance. The context argument is not used.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;

public final class PushManager_ extends PushManager {
    private static PushManager_ instance_;

    private PushManager_() {
    }

    /**
     * One instance for the app.
     */
    public static synchronized PushManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new PushManager_();
        }
        return instance_;
    }
}
