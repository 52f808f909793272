/*
 * Converts between metric and imperial units with two fixed factors, feet per metre and miles per
 * kilometre.
 */
package fr.zenberel.modules.common.utils;

public class DistanceUtils {

    private static final double FEET_PER_METER = 3.28084;
    private static final float MILES_PER_KM = 0.621371f;

    public enum MEASURE_TYPE {
        SPEED
    }

    /**
     * Speed is the only measure type, so the type is not read; false gives "mph".
     */
    public static String getMeasureUnit(MEASURE_TYPE type, boolean metric) {
        return metric ? "km/h" : "mph";
    }

    /**
     * Metres to feet.
     */
    public static double metricToImperialDistance(float meters) {
        // Scales by the factor, so 10 m gives 32.8084 ft.
        return meters * FEET_PER_METER;
    }

    public static double meterSecondsToFeetSeconds(float meterSeconds) {
        return meterSeconds * FEET_PER_METER;
    }

    public static float kmhToMph(float kmh) {
        return kmh * MILES_PER_KM;
    }
}
