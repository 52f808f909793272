package fr.zenberel.modules.common.location;

import android.content.Context;

public final class LocationManager_ extends LocationManager {
    private static LocationManager_ instance_;
    private Context context_;

    private LocationManager_(Context context) {
        context_ = context;
    }

    /**
     * One instance for the app, bound to the application context (a new one for a new application,
     * as each test under Robolectric starts).
     */
    public static synchronized LocationManager_ getInstance_(Context context) {
        if (instance_ == null || instance_.context_ != context.getApplicationContext()) {
            instance_ = new LocationManager_(context.getApplicationContext());
            // Must run before the instance is returned, as LocationManager reads context and
            // locationManagerInstance.
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        // Fills the package fields of LocationManager.
        this.context = context_;
        this.locationManagerInstance = new LocationManagerInstance(context_);
    }
}
