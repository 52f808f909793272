package fr.zenberel.modules.photos;

import fr.zenberel.modules.common.config.ClientConfig;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.modules.photos";

    public static final String ZENBEREL_ROOT_URL = "https://cms1.vendor.example/portal/api";

    public static final Integer APP_ID = 38;

    public static final ClientConfig.CustomerType CUSTOMER_TYPE = ClientConfig.CustomerType.MOUNTAIN;

    public static final ClientConfig.DistanceUnit DEFAULT_DISTANCE_UNIT = ClientConfig.DistanceUnit.METRIC;

    public static final ClientConfig.TemperatureUnit DEFAULT_TEMPERATURE_UNIT = ClientConfig.TemperatureUnit.CELSIUS;

    public static final Integer PARENT_APP_ID = 0;

    public static final ClientConfig.ResortArea SKIPLUS_RESORT_AREA = ClientConfig.ResortArea.EU;

    public static final Integer SKIPLUS_RESORT_ID = 8;

}
