/*
 * Reads the mountain weather display settings from a Source once, at construction, and answers
 * yes/no questions about which sections to show and how. The string modes are compared with NONE,
 * AM_PM and NATIVE ignoring case, while season and snowfall type must match exactly. Since no
 * field keeps the Source, serializing an instance carries only the copied values.
 */
package fr.zenberel.modules.mountainweather.ui

import fr.zenberel.modules.common.config.Source
import java.io.Serializable

class WeatherConfiguration(source: Source) : Serializable {

    private val today: String?
    private val forecast: String?
    private val road: String?
    private val bulletin: String?
    private val showSnowfall: Boolean
    private val area: String?
    private val lastSnowFall: String?
    private val season: String?
    val bulletinUrl: String?
    val roadUrl: String?

    init {
        today = source.getString("today")
        forecast = source.getString("forecast")
        bulletin = source.getString("bulletin")
        road = source.getString("road")
        // A missing showSnowfall defaults to true; the !! throws if getBoolean still returns null.
        showSnowfall = source.getBoolean("showSnowfall", true)!!
        bulletinUrl = source.getString("bulletinUrl")
        area = source.getString("area")
        roadUrl = source.getString("roadUrl")
        // The lastSnowFall field is filled from the snowfallType key, not from a key of the same
        // name.
        lastSnowFall = source.getString("snowfallType")
        season = source.getString("season")
    }

    /**
     * Any area other than EU, in any letter case, counts as US style: "eu" gives false and "US"
     * gives true. Area must be present, because the !! throws on null.
     */
    val isUsStyle: Boolean get() {
        return !"EU".equals(area!!, ignoreCase = true)
    }

    /**
     * This check is case-sensitive and tolerates null, so "summer" or a missing season gives
     * false.
     */
    val isSummer: Boolean get() {
        return "SUMMER" == season
    }

    fun showSnowfall(): Boolean {
        return showSnowfall
    }

    /**
     * The road, bulletin, forecast and today checks all need their value set, because !! throws on
     * null. A section is hidden only by NONE, ignoring case.
     */
    fun roadInfoIsNative(): Boolean {
        return NATIVE.equals(road!!, ignoreCase = true)
    }

    fun hasToShowRoad(): Boolean {
        return !NONE.equals(road!!, ignoreCase = true)
    }

    fun bulletinIsNative(): Boolean {
        return NATIVE.equals(bulletin!!, ignoreCase = true)
    }

    fun hasToShowBulletin(): Boolean {
        return !NONE.equals(bulletin!!, ignoreCase = true)
    }

    fun hasToShowForecasts(): Boolean {
        return !NONE.equals(forecast!!, ignoreCase = true)
    }

    /**
     * A forecast of "am_pm" returns true; every other mode, NONE included, returns false.
     */
    fun showFullDayForForecasts(): Boolean {
        return AM_PM.equals(forecast!!, ignoreCase = true)
    }

    fun showFullDayForToday(): Boolean {
        return AM_PM.equals(today!!, ignoreCase = true)
    }

    fun hasToShowToday(): Boolean {
        return !NONE.equals(today!!, ignoreCase = true)
    }

    /**
     * Exact, null-tolerant match, so a missing snowfallType gives false.
     */
    fun lastStorm(): Boolean {
        return "LAST_STORM" == this.lastSnowFall
    }

    companion object {
        private const val NONE = "NONE"
        private const val AM_PM = "AM_PM"
        private const val NATIVE = "NATIVE"
    }
}
