/*
 * Builds today's mountain weather screen: a scrollable row of zone buttons above a forecast list.
 * afterViews keeps only the zones whose current forecast holds weather data and creates one button
 * per zone. After layout it sizes the buttons and shows the selected zone. Each click re-checks
 * the buttons, stores the new index and calls showCurrentZone, which sizes the adapter's cells and
 * passes it that zone's forecasts. zones and buttons share indexes, and currentZone points into
 * both.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.utils.DateUtils
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.Weather
import fr.zenberel.modules.mountainweather.core.model.WeatherTransformer
import fr.zenberel.modules.mountainweather.core.model.Zone
import fr.zenberel.modules.mountainweather.ui.WeatherConfiguration
import fr.zenberel.modules.mountainweather.ui.adapter.WeatherAdapter

import kotlin.math.round

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.InstanceState
import org.androidannotations.annotations.ViewById

open class ModuleMountainWeatherTodayFragment : AbstractModuleFragment() {

    @Bean
    protected lateinit var adapter: WeatherAdapter
    @Bean
    protected lateinit var configuration: WeatherConfiguration
    /**
     * Restored from instance state; it must be set before afterViews runs, which reads it without
     * a check.
     */
    @InstanceState
    protected lateinit var weather: Weather

    @ViewById
    internal lateinit var lastUpdate: AppCompatTextView
    @ViewById
    internal lateinit var recyclerView: RecyclerView
    @ViewById
    internal lateinit var buttonContainer: LinearLayout
    @ViewById
    internal lateinit var scrollView: HorizontalScrollView

    private lateinit var buttons: ArrayList<ZoneButton>
    private lateinit var zones: List<Zone>
    /**
     * Index of the selected zone in both zones and buttons; the first zone starts selected.
     */
    private var currentZone = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflateViewWithTheme(inflater, container, R.layout.lp_mountain_weather_mountain_weather_layout)

    @AfterViews
    fun afterViews() {
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter

        buttons = ArrayList<ZoneButton>()
        val todayWeather = WeatherTransformer.getTodayWeather(weather, configuration.isUsStyle)
        // Zones with no current forecast, or a forecast without weather data, are dropped, so
        // every later index refers to this filtered list.
        zones = todayWeather.filter {
            val forecast = it.currentForecast
            return@filter forecast != null && forecast.containsWeatherData()
        }

        // With no zone to show, no buttons are created and the adapter gets no data.
        if (zones.isEmpty()) return

        zones.forEachIndexed { index, zone ->
            val button = ZoneButton_.build(context)
            button.setChecked(index == currentZone)
            button.setZone(zone, false)
            button.setOnClickListener {
                // Here it is the clicked view, so only that button ends up checked.
                buttons.forEach { button -> button.setChecked(button == it) }
                currentZone = index
                showCurrentZone()
            }
            buttons.add(button)
            buttonContainer.addView(button)
        }

        // Posted so that scrollView.width is read after layout has measured it; showCurrentZone is
        // called here too, since it reads the recycler view's size.
        buttonContainer.post {
            // Up to three zones share the full width; with more, three and a half buttons are visible
            val width = scrollView.width.toFloat()
            val zonesNumber = zones.size
            // One to three zones split the width evenly, and more zones get width / 3.5 each so
            // that a partly visible button shows the row scrolls. For example, 700 px with 2 zones
            // gives 350, and with 5 zones gives 200.
            val w = if (zonesNumber < 0 || 3 < zonesNumber) round(width / 3.5f)
            else round(width / zonesNumber)
            val buttonWidth = w.toInt()
            buttons.indices.forEach { buttons[it].layoutParams = LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT) }

            showCurrentZone()
        }
    }

    private fun showCurrentZone() {
        if (zones.isEmpty()) return

        // Each item takes half the list's height and each cell a third of its width: a 900×600
        // list gives 300×300.
        val height = round(recyclerView.height / 2f).toInt()
        val cellWidth = round(recyclerView.width / 3f).toInt()
        adapter.itemHeight = height
        adapter.cellWidth = cellWidth
        adapter.setData(zones[currentZone].forecasts)

        // The update line is hidden when the selected zone has no last update time.
        val lastUpdateDateTime = zones[currentZone].lastUpdate
        if (lastUpdateDateTime != null) {
            lastUpdate.setText(getString(R.string.mountain_weather_dashboard_info, DateUtils.formatShortDateTime(lastUpdateDateTime)))
            lastUpdate.visibility = View.VISIBLE
        } else {
            lastUpdate.visibility = View.GONE
        }
    }

}
