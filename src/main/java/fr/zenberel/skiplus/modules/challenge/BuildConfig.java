package fr.zenberel.skiplus.modules.challenge;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.skiplus.modules.challenge";
  public static final String ZENBEREL_ROOT_URL = "https://cms1.resortdata.example/platform/api";
  public static final Integer APP_ID = 38;
  public static final fr.zenberel.modules.common.config.ClientConfig.CustomerType CUSTOMER_TYPE = fr.zenberel.modules.common.config.ClientConfig.CustomerType.MOUNTAIN;
  public static final fr.zenberel.modules.common.config.ClientConfig.DistanceUnit DEFAULT_DISTANCE_UNIT = fr.zenberel.modules.common.config.ClientConfig.DistanceUnit.METRIC;
  public static final fr.zenberel.modules.common.config.ClientConfig.TemperatureUnit DEFAULT_TEMPERATURE_UNIT = fr.zenberel.modules.common.config.ClientConfig.TemperatureUnit.CELSIUS;
  public static final Integer PARENT_APP_ID = 0;
  public static final fr.zenberel.modules.common.config.ClientConfig.ResortArea SKIPLUS_RESORT_AREA = fr.zenberel.modules.common.config.ClientConfig.ResortArea.EU;
  public static final Integer SKIPLUS_RESORT_ID = 8;
}
