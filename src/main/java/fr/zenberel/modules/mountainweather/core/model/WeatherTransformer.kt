/*
 * Turns a Weather payload into zones that each hold two forecasts per day, one at 01:00 and one at
 * 13:00 of the set's date. getTodayWeather reads only the first forecast set. getForecasts merges
 * every later set into zones matched by name. Both build each entry through getForecast, which
 * pairs the half-day's condition and temperature with the area's shared snow, wind and risk
 * fields.
 */
package fr.zenberel.modules.mountainweather.core.model

import fr.zenberel.modules.mountainweather.ui.WeatherUtils
import org.joda.time.DateTime

object WeatherTransformer {

    fun getTodayWeather(weather: Weather?, isUS : Boolean): List<Zone> {

        if (weather?.forecasts?.isNotEmpty() == true) {
            val firstForecasts = weather.forecasts?.get(0)

            // The first set's areas must be non-null here; a null name or altitude becomes an
            // empty string.
            return firstForecasts!!.areas!!.map { area ->

                Zone(area.name ?: "", area.altitude ?: "", area.updatedDate).also { zone ->

                    val amDate = firstForecasts.dateInfo?.withTime(1, 0, 0, 0)
                    val pmDate = firstForecasts.dateInfo?.withTime(13, 0, 0, 0)

                    zone.forecasts.add(getForecast(amDate, area, area.exConditionId, area.temperature, isUS))
                    zone.forecasts.add(getForecast(pmDate, area, area.exPmConditionId, area.pmTemperature, isUS))
                }
            }
        } else {
            return emptyList()
        }
    }

    fun getForecasts(weather: Weather?, isUS : Boolean): List<Zone> {

        // At least two sets are needed because index 0 is skipped below, so a single set gives an
        // empty list.
        if (weather?.forecasts?.isNotEmpty() == true && weather.forecasts!!.size > 1) {
            val firstForecasts = weather.forecasts?.get(0)
            // Zones are seeded from the first set's areas, which fixes their order even though
            // none of that set's forecasts are added.
            val zones = firstForecasts!!.areas!!.map { area ->
                Zone(area.name!!, area.altitude ?: "", area.updatedDate)
            }.toMutableList()

            weather.forecasts!!.forEachIndexed { index, forecasts ->
                if(index>0) {
                    forecasts.areas?.forEach { area ->
                        var zone = zones.firstOrNull { it.name == area.name }
                        if (zone == null) {
                            zone = Zone(area.name!!, area.altitude ?: "", area.updatedDate)
                            zones.add(zone)
                        }
                        val amDate = forecasts.dateInfo?.withTime(1, 0, 0, 0)
                        val pmDate = forecasts.dateInfo?.withTime(13, 0, 0, 0)

                        zone.forecasts.add(getForecast(amDate,  area, area.exConditionId, area.temperature, isUS))
                        zone.forecasts.add(getForecast(pmDate,  area, area.exPmConditionId, area.pmTemperature, isUS))
                    }
                }
            }

            // Drops seeded zones that got no forecast from any later set.
            return zones.filter { it.forecasts.isNotEmpty() }
        } else {
            return emptyList()
        }
    }

    private fun getForecast(dateInfo: DateTime?,
                            area: ServerZone,
                            conditionId: Int?,
                            temperature: Float?,
                            isUS: Boolean): Forecast {
        // A missing condition id becomes 0, and a missing snow quality id gives NOT_DEFINED.
        return Forecast(dateInfo,
                conditionId ?:0,
                temperature,
                area.snowRainLimit,
                area.wind,
                area.windDirection,
                area.uv,
                area.snowFresh,
                area.snowLast48,
                area.snowLast7Days,
                area.snowTotal,
                SnowQuality.get(area.snowQualityId ?:0),
                area.lastSnowFall,
                WeatherUtils.getAvalancheRisk(area.riskValue, isUS))
    }
}
