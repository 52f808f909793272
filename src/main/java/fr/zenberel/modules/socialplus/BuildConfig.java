package fr.zenberel.modules.socialplus;

import fr.zenberel.modules.common.config.ClientConfig;

/**
 * Класс с константами, задающий свойства для сборки проекта.
 */
public final class BuildConfig {

    /**
     * Конечная точка API.
     */
    public static final String ZENBEREL_ROOT_URL = "https://cms1.vendor.example/api";

    /**
     * Режим сборки.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Отладка.
     */
    public static final boolean DEBUG = false;

    /**
     * Имя пакета модуля.
     */
    public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.modules.socialplus";

    /**
     * Идентификатор приложения.
     */
    public static final Integer APP_ID = 38;

    /**
     * Тип клиента.
     */
    public static final ClientConfig.CustomerType CUSTOMER_TYPE = ClientConfig.CustomerType.MOUNTAIN;

    /**
     * Единица измерения расстояния.
     */
    public static final ClientConfig.DistanceUnit DEFAULT_DISTANCE_UNIT = ClientConfig.DistanceUnit.METRIC;

    /**
     * Единица измерения температуры.
     */
    public static final ClientConfig.TemperatureUnit DEFAULT_TEMPERATURE_UNIT = ClientConfig.TemperatureUnit.CELSIUS;

    /**
     * Идентификатор родительского приложения.
     */
    public static final Integer PARENT_APP_ID = 0;

    /**
     * Регион курорта SkiPlus.
     */
    public static final ClientConfig.ResortArea SKIPLUS_RESORT_AREA = ClientConfig.ResortArea.EU;

    /**
     * ID курорта SkiPlus.
     */
    public static final Integer SKIPLUS_RESORT_ID = 8;

}
