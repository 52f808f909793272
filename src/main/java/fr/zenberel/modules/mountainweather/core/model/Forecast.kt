/*
 * Holds one forecast slot for a zone and works out a felt temperature from temperature and wind
 * once, at construction. Helper checks tell callers whether the slot carries snow data or weather
 * data. isMorning treats hours before 13 as morning, and a missing date also counts as morning.
 */
package fr.zenberel.modules.mountainweather.core.model

import java.math.BigDecimal
import java.math.RoundingMode

import org.joda.time.DateTime

data class Forecast(
        val date: DateTime?,
        val condition: Int,
        val temperature: Float?,
        val snowRainLimit: Float?,
        val windSpeed: Float?,
        val windDirection: WindDirection?,
        val uvIndex: Int?,
        val snowFresh: Float?,
        val snowLast48: Float?,
        val snowLast7Days: Float?,
        val snowTotal: Float?,
        val snowQuality: SnowQuality,
        val lastSnowFall: DateTime?,
        val avalancheRisk: AvalancheRiskInterface) {

    /**
     * Return the felt temperature
     */
    val feltTemperature: Float?

    val isMorning: Boolean
        get() = date == null || date.hourOfDay < 13

    /**
     * feltTemperature stays null when either input is missing, when the temperature is 10 or more,
     * or when the wind is 0 or negative; only the two branches below set it.
     */
    init {
        var feltTemperature: Float? = null
        if (temperature != null && windSpeed != null) {
            // Wind above 4.8 uses the wind-chill formula; for example, temperature 0 and wind 10
            // give 13.12 - 11.37 × 10^0.16 ≈ 13.12 - 16.43 = -3.31.
            if (temperature < 10 && windSpeed > 4.8f) {
                // use Windchill index
                val windChill = BigDecimal(
                        13.12f + (0.6215f * temperature + (0.3965f * temperature - 11.37f) * Math.pow(windSpeed.toDouble(), 0.16)))
                feltTemperature = windChill.setScale(2, RoundingMode.HALF_UP).toFloat()
            } else if (temperature < 10 && windSpeed <= 4.8f && windSpeed > 0) {
                // light wind: linear approximation
                val lightWindFeltTemperature = BigDecimal(
                        (temperature + (0.1345f * temperature - 1.59f) * 0.2f * windSpeed).toDouble())
                // Rounds half-up to two decimals; for example, temperature 0 and wind 2 give (0 -
                // 1.59) × 0.2 × 2 = -0.636, which is stored as -0.64.
                feltTemperature = lightWindFeltTemperature.setScale(2, RoundingMode.HALF_UP).toFloat()
            }
        }
        this.feltTemperature = feltTemperature
    }

    /**
     * Any snow figure, a defined snow quality or a risk level above 0 counts; an UNKNOWN avalanche
     * risk on its own does not.
     */
    fun containsSnowData(): Boolean {
        return snowFresh != null
                || snowLast48 != null
                || snowLast7Days != null
                || snowTotal != null
                || snowQuality != SnowQuality.NOT_DEFINED
                || avalancheRisk.level > 0
    }

    fun containsWeatherData(): Boolean {
        // A temperature alone is enough; without one, condition codes 0 and 100 count as no
        // weather.
        return temperature != null || (condition != 0 && condition != 100)
    }
}
