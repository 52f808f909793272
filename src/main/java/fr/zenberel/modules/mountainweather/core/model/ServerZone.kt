/*
 * Holds one zone's raw readings from the server response, with several fields mapped from
 * differently named JSON keys. Nullable numbers stay null when absent, while stationId, visibility
 * and riskValue default to 0.
 */
package fr.zenberel.modules.mountainweather.core.model

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

import org.joda.time.DateTime

class ServerZone : Serializable {

    var name: String? = null
        private set

    var reference: String? = null
        private set

    var altitude: String? = null
        private set

    var stationId: Int = 0
        private set

    // day condition
    var exConditionId: Int? = null
        private set

    // afternoon condition
    var exPmConditionId: Int? = null
        private set

    /**
     * updatedDate, temperature, pmTemperature, windDirection, uv, snowRainLimit, snowFresh and
     * snowTotal have public setters, so any caller can reassign them; the other properties can
     * only be set from inside the class.
     */
    var updatedDate: DateTime? = null

    var temperature: Float? = null

    var pmTemperature: Float? = null

    var visibility: Int = 0
        private set

    var wind: Float? = null
        private set

    /**
     * Read from the JSON key "direction".
     */
    @field:JsonProperty("direction")
    var windDirection: WindDirection? = null

    var uv: Int? = null

    var snowRainLimit: Float? = null

    /**
     * Read from the JSON key "snow".
     */
    @field:JsonProperty("snow")
    var snowFresh: Float? = null

    /**
     * Read from the JSON key "total".
     */
    @field:JsonProperty("total")
    var snowTotal: Float? = null

    var snowLast48: Float? = null
        private set

    var snowLast7Days: Float? = null
        private set

    /**
     * Read from the JSON key "qualityId".
     */
    @field:JsonProperty("qualityId")
    var snowQualityId: Int? = null
        private set

    var lastSnowFall: DateTime? = null
        private set

    /**
     * Defaults to 0, the same value as the UNKNOWN level in the avalanche risk enums.
     */
    var riskValue: Int = 0
        private set
}
