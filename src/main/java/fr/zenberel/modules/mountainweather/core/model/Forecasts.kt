/*
 * Top level of the server response: the list of zones plus a date read from the "dateinfo" JSON
 * key, both null until populated.
 */
package fr.zenberel.modules.mountainweather.core.model

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

import org.joda.time.DateTime

class Forecasts : Serializable {

    var areas: List<ServerZone>? = null
        private set

    @field:JsonProperty("dateinfo")
    var dateInfo: DateTime? = null
        private set
}
