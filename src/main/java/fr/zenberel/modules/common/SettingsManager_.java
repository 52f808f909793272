/*
 * Gives one lazily built SettingsManager for the process; the Context is unused, and synchronized
 * stops two first callers from building two.
 */
package fr.zenberel.modules.common;

import android.content.Context;

public final class SettingsManager_ extends SettingsManager {
    private static SettingsManager_ instance_;

    private SettingsManager_() {
    }

    public static synchronized SettingsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SettingsManager_();
        }
        return instance_;
    }
}
