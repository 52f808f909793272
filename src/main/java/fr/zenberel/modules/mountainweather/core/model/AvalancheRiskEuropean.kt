/*
 * Maps the European avalanche danger scale, keyed by the strings "0" to "5", to a level number, an
 * icon, a title and a description resource.
 */
package fr.zenberel.modules.mountainweather.core.model

import fr.zenberel.modules.mountainweather.R

enum class AvalancheRiskEuropean(override val key: String, override val level: Int, override val iconRes: Int, override val titleRes: Int, override val descriptionRes: Int) : AvalancheRiskInterface {

    /**
     * UNKNOWN has icon 0, which is not a valid drawable id, and uses the older strings without
     * "new" in their names.
     */
    UNKNOWN("0", 0, 0, R.string.mountain_weather_avalanche_risk_0, R.string.mountain_weather_avalanche_desc_0),
    LEVEL_1("1", 1, R.drawable.weather_avalanche_risk1, R.string.mountain_weather_avalanche_risk_new_1, R.string.mountain_weather_avalanche_desc_new_1),
    LEVEL_2("2", 2, R.drawable.weather_avalanche_risk2, R.string.mountain_weather_avalanche_risk_new_2, R.string.mountain_weather_avalanche_desc_new_2),
    LEVEL_3("3", 3, R.drawable.weather_avalanche_risk3, R.string.mountain_weather_avalanche_risk_new_3, R.string.mountain_weather_avalanche_desc_new_3),
    LEVEL_4("4", 4, R.drawable.weather_avalanche_risk4, R.string.mountain_weather_avalanche_risk_new_4, R.string.mountain_weather_avalanche_desc_new_4),
    LEVEL_5("5", 5, R.drawable.weather_avalanche_risk5, R.string.mountain_weather_avalanche_risk_new_5, R.string.mountain_weather_avalanche_desc_new_5);

    /**
     * True for LEVEL_4 and LEVEL_5 and false for UNKNOWN through LEVEL_3.
     */
    override val isLevelLimitReached: Boolean
        get() = level >= 4
}
