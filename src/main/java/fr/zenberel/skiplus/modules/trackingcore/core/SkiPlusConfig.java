package fr.zenberel.skiplus.modules.trackingcore.core;

/**
 * Configuration class specific to SkiPlus.
 */
public class SkiPlusConfig{

    /**
     * The zone id.
     */
    public static int zoneId = 0;

    /**
     * Whether the speed is displayed.
     */
    public static boolean displaySpeed = true;

}
