/*
 * Shows snow conditions for the mountain zones in today's weather, one selectable zone at a time.
 * afterViews keeps only zones whose current forecast has snow data and adds one SnowZoneButton per
 * zone to a horizontal scroll bar. It then calls showCurrentZone, which rebuilds two rows of
 * WeatherTile cells for the zone at currentZone. The click listeners and showCurrentZone share the
 * zones list and currentZone. The helper, configuration, weather and view fields must all be set
 * before afterViews runs.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.utils.DateUtils
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.AvalancheRiskInterface
import fr.zenberel.modules.mountainweather.core.model.SnowQuality
import fr.zenberel.modules.mountainweather.core.model.Weather
import fr.zenberel.modules.mountainweather.core.model.WeatherTransformer
import fr.zenberel.modules.mountainweather.core.model.Zone
import fr.zenberel.modules.mountainweather.ui.WeatherConfiguration
import fr.zenberel.modules.mountainweather.ui.WeatherHelper

import org.joda.time.DateTime

open class ModuleMountainWeatherSnowFragment : AbstractModuleFragment() {


    /**
     * Holds only the zones that have snow data. Its indices match those of buttons and of
     * currentZone.
     */
    private lateinit var zones: List<Zone>

    protected open lateinit var weatherHelper: WeatherHelper

    protected open lateinit var configuration: WeatherConfiguration

    protected open lateinit var weather: Weather

    internal open lateinit var lastUpdate: AppCompatTextView

    /**
     * Index into zones of the zone on display. It starts at 0, so the first button is checked.
     */
    private var currentZone: Int = 0

    /**
     * Filled in the same order as zones, so buttons[i] stands for zones[i].
     */
    private lateinit var buttons: ArrayList<SnowZoneButton>

    protected open lateinit var bottomRow: ViewGroup

    protected open lateinit var topRow: ViewGroup

    /**
     * Separator between the rows, shown only while the bottom row has tiles.
     */
    protected open lateinit var horizontalBar: View

    protected open lateinit var scrollView: HorizontalScrollView

    protected open lateinit var buttonContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateViewWithTheme(inflater, container, R.layout.lp_mountain_weather_mountain_weather_snow_layout)
    }

    internal open fun afterViews() {
        scrollView.setScrollBarSize(0)
        buttons = ArrayList<SnowZoneButton>()
        val todayWeather = WeatherTransformer.getTodayWeather(weather, configuration.isUsStyle)
        // A zone whose currentForecast is null counts as having no snow data and is dropped.
        zones = todayWeather.filter { z -> z.currentForecast?.containsSnowData() ?: false }
        // With no snowy zones, no buttons are added and showCurrentZone is never called, so the
        // rows keep their inflated content.
        if (zones.isEmpty()) {
            return
        }

        for ((i, zone) in zones.withIndex()) {
            val button = SnowZoneButton_.build(context)
            button.setChecked(i == currentZone)
            button.setZone(zone)
            // Each listener captures its own index i. It checks only the button that is the
            // clicked view, then redraws for that zone.
            button.setOnClickListener { v: View ->
                for (zoneButton in buttons) {
                    zoneButton.setChecked(zoneButton == v)
                }
                currentZone = i
                showCurrentZone()
            }
            buttons.add(button)
            buttonContainer.addView(button)
        }
        // Runs after layout so that scrollView.width has been measured, since it can still be 0
        // before the first layout pass.
        buttonContainer.post {
            // Up to three zones share the full width; with more, 3.5 buttons fit in the visible width
            val containerWidth = scrollView.width.toFloat()
            val zoneCount = zones.size
            var columnWidth = (if (1 <= zoneCount && 3 >= zoneCount) containerWidth / zones.size else containerWidth / 3.5f).toDouble()
            // Rounds to a whole pixel. For example, a width of 1080 with 5 zones gives 1080 / 3.5
            // = 308.57, which becomes 309. With 2 zones it gives 540.
            columnWidth = Math.rint(columnWidth)
            for (i in buttons.indices) {
                buttons[i].layoutParams = LinearLayout.LayoutParams(columnWidth.toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
            }
        }

        // Fills the tiles at once, before the posted block resizes the buttons.
        showCurrentZone()
    }

    private fun addTile(row: ViewGroup, tile: WeatherTile) {
        // Inflating with row as root attaches a separator straight to the row before every tile
        // except the first. A row with n tiles therefore has 2n - 1 children.
        if (row.childCount > 0) {
            LayoutInflater.from(row.context).inflate(R.layout.lp_mountain_weather_mountain_weather_snow_vertical_bar, row)
        }
        row.addView(tile.view)
    }


    /**
     * Rebuilds both tile rows and the last-update label from zones[currentZone]. If that zone's
     * forecast is null, nothing is cleared and the earlier tiles stay on screen.
     */
    private fun showCurrentZone() {
        if (zones.isEmpty()) {
            return
        }
        val currentForecast = zones[currentZone].currentForecast
        if (currentForecast != null) {

            topRow.removeAllViews()
            bottomRow.removeAllViews()

            // The US layout puts the 24 h and 48 h snowfall on top. Below go the 7-day snowfall,
            // only when present, and then the total height. The other layout puts the total height
            // and the last snowfall on top. Below go the snow quality when it is defined and the
            // avalanche risk when its level is above 0.
            if (configuration.isUsStyle) {
                var tile = getTile(topRow)
                tile.setLastSnowFallUS(currentForecast.snowFresh, R.string.mountain_weather_last_24)
                addTile(topRow, tile)

                tile = getTile(topRow)
                tile.setLastSnowFallUS(currentForecast.snowLast48, R.string.mountain_weather_last_48)
                addTile(topRow, tile)
                if (currentForecast.snowLast7Days != null) {
                    tile = getTile(bottomRow)
                    tile.setLastSnowFallUS(currentForecast.snowLast7Days, R.string.mountain_weather_last_7_days)
                    addTile(bottomRow, tile)
                }

                tile = getTile(bottomRow)
                tile.setSnowHeight(currentForecast.snowTotal)
                addTile(bottomRow, tile)

            } else {
                var tile = getTile(topRow)
                tile.setSnowHeight(currentForecast.snowTotal)
                addTile(topRow, tile)


                tile = getTile(topRow)
                tile.setLastSnowFall(currentForecast.snowFresh, currentForecast.lastSnowFall)
                addTile(topRow, tile)

                if (currentForecast.snowQuality !== SnowQuality.NOT_DEFINED) {
                    tile = getTile(bottomRow)
                    tile.setSnowQuality(currentForecast.snowQuality)
                    addTile(bottomRow, tile)
                }

                if (currentForecast.avalancheRisk.level > 0) {
                    tile = getTile(bottomRow)
                    tile.setAvalanche(currentForecast.avalancheRisk)
                    addTile(bottomRow, tile)
                }
            }

            // childCount includes separators, but it is non-zero only if at least one tile was
            // added.
            horizontalBar.visibility = if (bottomRow.childCount > 0) View.VISIBLE else View.GONE

            // The date is per zone, so the label is shown or hidden again on every zone change.
            val zoneUpdate = zones[currentZone].lastUpdate
            if (zoneUpdate != null) {
                lastUpdate.text = getString(R.string.mountain_weather_dashboard_info,
                        DateUtils.formatShortDateTime(zoneUpdate))
                lastUpdate.visibility = View.VISIBLE
            } else {
                lastUpdate.visibility = View.GONE
            }
        }
    }

    /**
     * Inflates without attaching (false) so that addTile controls where the cell and its separator
     * go. It is open so subclasses can supply other cells.
     */
    open fun getTile(root: ViewGroup): WeatherTile {
        val view = LayoutInflater.from(context).inflate(R.layout.lp_mountain_weather_mountain_weather_snow_cell, root, false)
        return WeatherTile(view)
    }

    /**
     * An inner class so that the setters can reach the fragment's weatherHelper. Every setter
     * writes the icon, title, subtitle, avalanche icon and unit, so each tile shows one kind of
     * data.
     */
    inner class WeatherTile(val view: View) {
        var icon: AppCompatImageView = view.findViewById(R.id.icon)
        var title: AppCompatTextView = view.findViewById(R.id.title)
        var subTitle: AppCompatTextView = view.findViewById(R.id.subTitle)
        private var avalancheIcon: AppCompatImageView = view.findViewById(R.id.avalancheIcon)
        var value: AppCompatTextView = view.findViewById(R.id.value)
        private var unit: AppCompatTextView = view.findViewById(R.id.unit)

        fun setSnowHeight(v: Float?) {
            icon.setImageResource(R.drawable.lp_mountain_weather_snow_height)
            title.setText(R.string.lp_mountain_weather_total_height)
            subTitle.text = ""
            avalancheIcon.visibility = View.GONE
            // The value and the unit come from weatherHelper separately, so the unit text is set
            // apart from the number.
            value.text = weatherHelper.getFormattedSnowHeight(v, false)
            unit.text = weatherHelper.getSnowHeightUnit()
        }

        fun setLastSnowFall(height: Float?, lastSnowFall: DateTime?) {
            icon.setImageResource(R.drawable.lp_mountain_weather_snow_flake)
            title.setText(R.string.lp_mountain_weather_last_snowfall)
            // Only this tile uses the subtitle, to show the date of the last snowfall.
            subTitle.text = DateUtils.formatShortDate(lastSnowFall)
            avalancheIcon.visibility = View.GONE
            value.text = weatherHelper.getFormattedSnowHeight(height, false)
            unit.text = weatherHelper.getSnowHeightUnit()
        }

        fun setLastSnowFallUS(height: Float?, txt: Int) {
            icon.setImageResource(R.drawable.lp_mountain_weather_snow_flake)
            title.setText(txt)
            subTitle.text = ""
            avalancheIcon.visibility = View.GONE
            value.text = weatherHelper.getFormattedSnowHeight(height, false)
            unit.text = weatherHelper.getSnowHeightUnit()
        }


        fun setSnowQuality(quality: SnowQuality) {
            icon.setImageResource(R.drawable.lp_mountain_weather_snow_quality)
            title.setText(R.string.lp_mountain_weather_snow_state)
            subTitle.text = ""
            avalancheIcon.visibility = View.GONE
            // showCurrentZone never passes NOT_DEFINED, but if it is passed here the value shows
            // "-".
            if (quality === SnowQuality.NOT_DEFINED) {
                value.text = "-"
            } else {
                value.setText(quality.text)
            }
            unit.text = ""
        }

        fun setAvalanche(risk: AvalancheRiskInterface) {
            icon.setImageResource(R.drawable.lp_mountain_weather_snow_avalanche_risk)
            title.setText(R.string.mountain_weather_avalanche_risk)
            subTitle.text = ""
            // The risk's own icon appears only for levels above 0.
            if (risk.level > 0) {
                avalancheIcon.setImageResource(risk.iconRes)
                avalancheIcon.visibility = View.VISIBLE
            } else {
                avalancheIcon.visibility = View.GONE
            }
            // Shows the level over a fixed scale of 5; level 3, for example, reads as "3" and
            // "/5".
            value.text = "" + risk.level
            unit.text = "/5"
        }
    }
}
