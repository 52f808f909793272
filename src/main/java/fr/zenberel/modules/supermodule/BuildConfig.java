package fr.zenberel.modules.supermodule;

import fr.zenberel.modules.common.config.ClientConfig;

public final class BuildConfig {
    public final static String ZENBEREL_ROOT_URL = "https://cms1.vendor.example/api";
    public final static String BUILD_TYPE = "release";
    public final static boolean DEBUG = false;
    public final static java.lang.String LIBRARY_PACKAGE_NAME = "fr.zenberel.modules.supermodule";
    public final static java.lang.Integer APP_ID = 38;
    public final static ClientConfig.CustomerType CUSTOMER_TYPE = ClientConfig.CustomerType.MOUNTAIN;
    public final static ClientConfig.DistanceUnit DEFAULT_DISTANCE_UNIT = ClientConfig.DistanceUnit.METRIC;
    public final static ClientConfig.TemperatureUnit DEFAULT_TEMPERATURE_UNIT = ClientConfig.TemperatureUnit.CELSIUS;
    public final static java.lang.Integer PARENT_APP_ID = 0;
    public final static ClientConfig.ResortArea SKIPLUS_RESORT_AREA = ClientConfig.ResortArea.EU;
    public final static java.lang.Integer SKIPLUS_RESORT_ID = 8;
}
