/*
 * Converts Celsius to Fahrenheit as C × 9/5 + 32, so 20 gives 68.
 */
package fr.zenberel.modules.common.utils;

public class TemperatureUtils {

    public static float fromCelsiusToFahrenheit(float celsius) {
        return celsius * 9 / 5 + 32;
    }
}
