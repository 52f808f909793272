/*
 * Formats weather values for display, choosing metric or imperial output from the SettingsManager
 * on every call. Inputs are metric (Celsius, km/h, centimetres and metric altitude), and they are
 * converted only when the setting is not metric. A null value is shown as a dash followed by its
 * unit. The protected lateinit settingsManager and context must both be assigned before any method
 * that reads them is called, or the call throws.
 */
package fr.zenberel.modules.mountainweather.ui

import android.content.Context
import fr.zenberel.modules.common.SettingsManager
import fr.zenberel.modules.common.utils.DistanceUtils
import fr.zenberel.modules.common.utils.TemperatureUtils
import fr.zenberel.modules.mountainweather.R
import java.util.Locale
import kotlin.math.roundToInt

open class WeatherHelper {
    protected lateinit var settingsManager: SettingsManager
    protected lateinit var context: Context

    open fun getSnowHeightUnit(): String =
        if (settingsManager.isDistanceUnitMetric) "cm" else "in"

    open fun getFormattedTemperature(temperature: Float?): String {
        if (temperature == null) {
            return if (settingsManager.isTemperatureUnitMetric) "-°C" else "-°F"
        }

        return if (settingsManager.isTemperatureUnitMetric) {
            // Celsius passes through unconverted, and the string resource does the formatting.
            context.getString(R.string.mountain_weather_temp_celsius, temperature)
        } else {
            val fahrenheit = TemperatureUtils.fromCelsiusToFahrenheit(temperature)
            context.getString(R.string.mountain_weather_temp_fahrenheit, fahrenheit)
        }
    }

    open fun getFormattedSpeed(speed: Float?): String {
        if (speed == null) {
            // The unit for a null speed comes from DistanceUtils, not from the speed string
            // resources used below.
            return "- " + DistanceUtils.getMeasureUnit(
                DistanceUtils.MEASURE_TYPE.SPEED,
                settingsManager.isDistanceUnitMetric
            )
        }

        return if (!settingsManager.isDistanceUnitMetric) {
            val speedMph = DistanceUtils.kmhToMph(speed)
            context.getString(R.string.mountain_weather_speed_mph, speedMph)
        } else {
            context.getString(R.string.mountain_weather_speed_kmh, speed)
        }
    }

    open fun getFormattedSnowHeight(snowHeight: Float?, withUnit: Boolean): String {
        val snowHeightStr: String
        if (snowHeight == null) {
            snowHeightStr = "-"
        } else if (settingsManager.isDistanceUnitMetric) {
            snowHeightStr = snowHeight.roundToInt().toString()
        } else {
            // Centimetres are converted to inches before rounding, so 50 becomes 19.685 and is
            // shown as 20.
            snowHeightStr = (snowHeight * 0.39370078f).roundToInt().toString()
        }
        // When withUnit is false, only the number or the dash is returned, for example "20".
        return if (withUnit) snowHeightStr + " " + getSnowHeightUnit() else snowHeightStr
    }

    open fun getFormattedHeight(altitude: Float?): String {
        // The metric unit label comes from resources, while the imperial label is the fixed string
        // "ft".
        var unit = context.getString(R.string.mountain_weather_m_unit)
        if (!settingsManager.isDistanceUnitMetric) {
            unit = "ft"
        }
        if (altitude == null) {
            return String.format(Locale.US, "- %s", unit)
        } else {
            val heightToDisplay =
                (if (settingsManager.isDistanceUnitMetric) altitude else DistanceUtils.metricToImperialDistance(
                    altitude
                ).toFloat())
            // %.0f rounds to whole units, so 1234.6 becomes "1235" plus the unit. Locale.US keeps
            // the digits the same whatever the device locale.
            return String.format(Locale.US, "%.0f %s", heightToDisplay, unit)
        }
    }
}
