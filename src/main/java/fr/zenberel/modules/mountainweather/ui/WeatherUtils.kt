/*
 * Maps numeric codes from weather data to Android drawable and string resource ids, and also to
 * avalanche risk enum values and a wind color. Sky codes run from 100 to 114, and road and
 * pavement states start at 0. Unknown codes fall back to the first entry, except snow quality,
 * which returns 0 instead of a resource id. The object holds no state, so each function is a plain
 * lookup from its arguments.
 */
package fr.zenberel.modules.mountainweather.ui

import fr.zenberel.modules.common.utils.EnumUtils
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.AvalancheRiskEuropean
import fr.zenberel.modules.mountainweather.core.model.AvalancheRiskInterface
import fr.zenberel.modules.mountainweather.core.model.AvalancheRiskUSA

object WeatherUtils {
    /**
     * Groups the sky codes into five backgrounds. Code 114 shares the background of 104 and 105,
     * and codes outside 100..114 get the same background as 100..103.
     */
    fun getImgSky(skyState: Int): Int {
        return when (skyState) {
            100, 101, 102, 103 -> R.drawable.lp_mountain_weather_bg_agreable
            104, 105, 114 -> R.drawable.lp_mountain_weather_bg_couvert
            106, 107, 108 -> R.drawable.lp_mountain_weather_bg_pluie
            109, 110, 111 -> R.drawable.lp_mountain_weather_bg_neige
            112, 113 -> R.drawable.lp_mountain_weather_bg_forts_orages
            else -> R.drawable.lp_mountain_weather_bg_agreable
        }
    }

    /**
     * Each code from 100 to 114 has its own icon; codes outside that range reuse icon 100.
     */
    fun getIconImg(skyState: Int): Int {
        return when (skyState) {
            100 -> R.drawable.lp_mountain_weather_icon_100
            101 -> R.drawable.lp_mountain_weather_icon_101
            102 -> R.drawable.lp_mountain_weather_icon_102
            103 -> R.drawable.lp_mountain_weather_icon_103
            104 -> R.drawable.lp_mountain_weather_icon_104
            105 -> R.drawable.lp_mountain_weather_icon_105
            106 -> R.drawable.lp_mountain_weather_icon_106
            107 -> R.drawable.lp_mountain_weather_icon_107
            108 -> R.drawable.lp_mountain_weather_icon_108
            109 -> R.drawable.lp_mountain_weather_icon_109
            110 -> R.drawable.lp_mountain_weather_icon_110
            111 -> R.drawable.lp_mountain_weather_icon_111
            112 -> R.drawable.lp_mountain_weather_icon_112
            113 -> R.drawable.lp_mountain_weather_icon_113
            114 -> R.drawable.lp_mountain_weather_icon_114
            else -> R.drawable.lp_mountain_weather_icon_100
        }
    }

    /**
     * 0 is not a valid Android resource id, so a result for a code outside 100..105 must be
     * checked before it is used as a string resource.
     */
    fun getQualite(snowCondition: Int): Int {
        return when (snowCondition) {
            100 -> R.string.mountain_weather_snow_quality_empty
            101 -> R.string.mountain_weather_snow_quality_fresh
            102 -> R.string.mountain_weather_snow_quality_sweet
            103 -> R.string.mountain_weather_snow_quality_hard
            104 -> R.string.mountain_weather_snow_quality_wet
            105 -> R.string.mountain_weather_snow_quality_spring
            else -> 0
        }
    }

    /**
     * Six road states, 0..5; any other value shows the text for state 0.
     */
    fun getRoadInfo(roadState: Int): Int {
        return when (roadState) {
            0 -> R.string.mountain_weather_road_state_0
            1 -> R.string.mountain_weather_road_state_1
            2 -> R.string.mountain_weather_road_state_2
            3 -> R.string.mountain_weather_road_state_3
            4 -> R.string.mountain_weather_road_state_4
            5 -> R.string.mountain_weather_road_state_5
            else -> R.string.mountain_weather_road_state_0
        }
    }

    /**
     * Nine pavement states, 0..8, with the same fallback to the text for state 0.
     */
    fun getPavementInfo(pavementState: Int): Int {
        return when (pavementState) {
            0 -> R.string.mountain_weather_pavement_state_0
            1 -> R.string.mountain_weather_pavement_state_1
            2 -> R.string.mountain_weather_pavement_state_2
            3 -> R.string.mountain_weather_pavement_state_3
            4 -> R.string.mountain_weather_pavement_state_4
            5 -> R.string.mountain_weather_pavement_state_5
            6 -> R.string.mountain_weather_pavement_state_6
            7 -> R.string.mountain_weather_pavement_state_7
            8 -> R.string.mountain_weather_pavement_state_8
            else -> R.string.mountain_weather_pavement_state_0
        }
    }

    /**
     * The id is matched as a string key, so riskId 3 looks up "3". The style flag picks which enum
     * to search, and that enum's UNKNOWN constant is passed as the fallback.
     */
    fun getAvalancheRisk(riskId: Int, isUsStyle: Boolean): AvalancheRiskInterface {
        return if (isUsStyle) {
            EnumUtils.fromKey(AvalancheRiskUSA.values(), riskId.toString(), AvalancheRiskUSA.UNKNOWN)
        } else {
            EnumUtils.fromKey(AvalancheRiskEuropean.values(), riskId.toString(), AvalancheRiskEuropean.UNKNOWN)
        }
    }

    /**
     * The thresholds are strict: 70 lands in the first band, 69 and 40 in the middle band, and 39
     * and below in the last band.
     */
    fun getWindBackground(speed: Float): Int {
        val argb: Long
        if (speed > 69) {
            argb = 0xFFDF171AL
        } else if (speed > 39) {
            argb = 0xFFE98600L
        } else {
            argb = 0xFF5DBA15L
        }
        // The ARGB constants are Long literals because values starting with 0xFF exceed Int. toInt
        // keeps the low 32 bits, which gives the negative Int form of an opaque color.
        return argb.toInt()
    }
}
