package fr.zenberel.modules.common.config;

public class ClientConfig {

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
}
