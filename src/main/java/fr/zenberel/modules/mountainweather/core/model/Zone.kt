/*
 * A named zone that holds its half-day forecasts.
 */
package fr.zenberel.modules.mountainweather.core.model

import org.joda.time.DateTime

data class Zone(val name: String, val altitude: String, val lastUpdate: DateTime?) {
    var forecasts: ArrayList<Forecast> = ArrayList()

    /**
     * Keeps the last forecast seen before the first future-dated one, in list order; a null date
     * counts as past, and an empty list or a future first entry gives null.
     */
    val currentForecast: Forecast?
        get() {
            var forecastToFind: Forecast? = null
            for (forecast in forecasts) {
                val forecastDate = forecast.date
                if (forecastDate != null && forecastDate.isAfterNow) {
                    break
                } else {
                    forecastToFind = forecast
                }
            }
            return forecastToFind
        }
}
