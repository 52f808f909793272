package fr.zenberel.modules.common.config;

import fr.zenberel.config.BuildConfig;

/**
 * What the build says of the client app (fr.zenberel.config.BuildConfig). The content server's
 * address can be pointed elsewhere with the system property {@value #ROOT_URL_PROPERTY}.
 */
public class ClientConfig {

    public static final String ROOT_URL_PROPERTY = "zenberel.rootUrl";

    /**
     * Made on first use; reset() drops it so that the next call reads the values again.
     */
    private static ClientConfig instance;

    public enum CustomerType {
        MOUNTAIN, CITY
    }

    public enum DistanceUnit {
        METRIC, IMPERIAL
    }

    public enum TemperatureUnit {
        CELSIUS, FAHRENHEIT
    }

    public enum ResortArea {
        EU, US
    }

    /**
     * The content server's API root, without a trailing slash.
     */
    public final String rootUrl;
    public final int appId;
    public final int skiPlusResortId;
    public final CustomerType customerType;
    public final ResortArea resortArea;
    public final DistanceUnit distanceUnit;
    public final TemperatureUnit temperatureUnit;

    private ClientConfig() {
        // The system property wins over the value built in.
        String url = System.getProperty(ROOT_URL_PROPERTY, BuildConfig.ZENBEREL_ROOT_URL);
        // Only one trailing slash is removed: a root ending in "//" keeps one.
        rootUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        appId = BuildConfig.APP_ID;
        skiPlusResortId = BuildConfig.SKIPLUS_RESORT_ID;
        customerType = BuildConfig.CUSTOMER_TYPE;
        resortArea = BuildConfig.SKIPLUS_RESORT_AREA;
        distanceUnit = BuildConfig.DEFAULT_DISTANCE_UNIT;
        temperatureUnit = BuildConfig.DEFAULT_TEMPERATURE_UNIT;
    }

    /**
     * Synchronized together with reset(), so a reader never sees a half-made instance.
     */
    public static synchronized ClientConfig getInstance() {
        if (instance == null) {
            instance = new ClientConfig();
        }
        return instance;
    }

    /**
     * Forgets the values read, so that the next getInstance() reads them again.
     */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * This app is built for phones, not for a kiosk terminal.
     */
    public boolean isKiosk() {
        return false;
    }

    /**
     * This app is the host itself, not a module embedded in another app.
     */
    public boolean isSDKMode() {
        return false;
    }

    public boolean isAppEU() {
        // Only EU is true; US gives false.
        return resortArea == ResortArea.EU;
    }

    public boolean isNotResort() {
        // Any type other than MOUNTAIN, CITY included, counts as not a resort.
        return customerType != CustomerType.MOUNTAIN;
    }
}
