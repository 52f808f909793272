package fr.zenberel.modules.common;

import fr.zenberel.modules.common.config.ClientConfig;

/**
 * The user's display settings; the units are the ones the app is built with.
 */
public class SettingsManager {

    /**
     * Taken from the build, so the result is the same on every device of a build.
     */
    public boolean isDistanceUnitMetric() {
        return ClientConfig.getInstance().distanceUnit == ClientConfig.DistanceUnit.METRIC;
    }

    public boolean isTemperatureUnitMetric() {
        return ClientConfig.getInstance().temperatureUnit == ClientConfig.TemperatureUnit.CELSIUS;
    }
}
