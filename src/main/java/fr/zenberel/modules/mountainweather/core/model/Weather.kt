/*
 * Weather payload whose zones are the areas of the first forecast set, or null when there is no
 * set.
 */
package fr.zenberel.modules.mountainweather.core.model

import java.io.Serializable

class Weather : Serializable {
    var bulletin: Map<String,String>? = null
        private set
    var forecasts: List<Forecasts>? = null
        private set
    val roadState: Int = -1
    val pavementState: Int = -1

    val zones: List<ServerZone>?
        get() = if (forecasts != null && forecasts!!.isNotEmpty()) forecasts!![0].areas else null
}
