package fr.zenberel.modules.common.config;

/**
 * The set-up of a kiosk terminal (see ClientConfig.isKiosk()).
 */
public class KioskConfigurationManager {

    /**
     * Created when the class loads; every caller shares this one Configuration.
     */
    private static final KioskConfigurationManager instance = new KioskConfigurationManager();

    private final Configuration configuration = new Configuration();

    public static KioskConfigurationManager getInstance() {
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public static class Configuration {

        /**
         * Whether the terminal's set-up gives it a place; this app is not built as a kiosk.
         */
        public boolean hasLocation() {
            return false;
        }
    }
}
