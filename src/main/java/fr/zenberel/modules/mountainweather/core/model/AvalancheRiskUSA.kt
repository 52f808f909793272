/*
 * Uses the same keys, levels, strings and threshold as AvalancheRiskEuropean, but points each real
 * level at a USA-specific icon, so only the artwork differs between the two scales.
 */
package fr.zenberel.modules.mountainweather.core.model

import fr.zenberel.modules.mountainweather.R

enum class AvalancheRiskUSA(override val key: String, override val level: Int,
                            override val iconRes: Int, override val titleRes: Int,
                            override val descriptionRes: Int) : AvalancheRiskInterface {

    /**
     * UNKNOWN carries icon 0, so there is no drawable for it.
     */
    UNKNOWN("0", 0, 0, R.string.mountain_weather_avalanche_risk_0, R.string.mountain_weather_avalanche_desc_0),
    LEVEL_1("1", 1, R.drawable.weather_avalanche_risk1_usa, R.string.mountain_weather_avalanche_risk_new_1, R.string.mountain_weather_avalanche_desc_new_1),
    LEVEL_2("2", 2, R.drawable.weather_avalanche_risk2_usa, R.string.mountain_weather_avalanche_risk_new_2, R.string.mountain_weather_avalanche_desc_new_2),
    LEVEL_3("3", 3, R.drawable.weather_avalanche_risk3_usa, R.string.mountain_weather_avalanche_risk_new_3, R.string.mountain_weather_avalanche_desc_new_3),
    LEVEL_4("4", 4, R.drawable.weather_avalanche_risk4_usa, R.string.mountain_weather_avalanche_risk_new_4, R.string.mountain_weather_avalanche_desc_new_4),
    LEVEL_5("5", 5, R.drawable.weather_avalanche_risk5_usa, R.string.mountain_weather_avalanche_risk_new_5, R.string.mountain_weather_avalanche_desc_new_5);

    /**
     * Levels 4 and 5 reach the limit, the same rule as the European scale, so both scales flag the
     * same levels.
     */
    override val isLevelLimitReached: Boolean
        get() = level >= 4
}
