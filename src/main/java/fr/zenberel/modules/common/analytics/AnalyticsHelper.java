package fr.zenberel.modules.common.analytics;

import fr.zenberel.modules.common.utils.Logger;

/**
 * App events for the analytics service; that service is outside this app, so the events are logged.
 */
public class AnalyticsHelper {

    /**
     * Created with the class, so getInstance() never returns null and needs no lock.
     */
    private static final AnalyticsHelper instance = new AnalyticsHelper();

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    /**
     * An app of the app switch is being opened; origin is where from, null when not told.
     */
    public void appLoading(String appName, String origin) {
        Logger.info("Analytics: app loading %s from %s", appName, origin);
    }
}
