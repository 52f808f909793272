/*
 * Shows forecasts per zone, with a horizontally scrolling row of zone buttons above a list.
 * afterViews turns the weather argument into a list of zones, builds one button per zone and,
 * after layout, sizes the buttons from the scroll view's width. A click checks only the tapped
 * button, stores its index in currentZone and calls showCurrentZone. showCurrentZone pushes that
 * zone's forecasts into the adapter and shows or hides the last-update line. currentZone indexes
 * both buttons and data, so the two lists must keep the same length and order.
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
import fr.zenberel.modules.mountainweather.ui.adapter.ForecastAdapter

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg
import org.androidannotations.annotations.ViewById

@EFragment
open class ModuleMountainWeatherForecastFragment : AbstractModuleFragment() {

    @ViewById
    internal lateinit var recyclerView: RecyclerView
    @ViewById
    internal lateinit var scrollView: HorizontalScrollView

    @FragmentArg
    protected lateinit var weather: Weather

    @Bean
    protected lateinit var adapter: ForecastAdapter

    @ViewById
    internal lateinit var buttonContainer: LinearLayout

    @ViewById
    internal lateinit var lastUpdate: AppCompatTextView

    private lateinit var buttons: ArrayList<ZoneButton>

    private lateinit var data: List<Zone>

    @FragmentArg
    protected lateinit var configuration: WeatherConfiguration

    /**
     * Index into both data and buttons; it starts on the first zone.
     */
    private var currentZone = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflateViewWithTheme(inflater, container, R.layout.lp_mountain_weather_mountain_weather_layout)
    }

    @AfterViews
    fun afterViews() {

        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter

        buttons = ArrayList()

        // The zone list is computed once per afterViews, using the configuration's isUsStyle flag.
        data = WeatherTransformer.getForecasts(weather, configuration.isUsStyle)
        for (i in data.indices) {
            if (buttons.size <= i) {
                val button = ZoneButton_.build(context)
                // Only the button at currentZone starts checked, so exactly one zone looks
                // selected.
                button.setChecked(i == currentZone)
                button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        for (button in buttons) {
                            button.setChecked(button == view)
                        }
                        // Buttons are added in the same order as data, so the clicked button's
                        // position is also the matching zone's index.
                        currentZone = buttons.indexOf(view)
                        showCurrentZone()
                    }
                })

                buttons.add(button)
                buttonContainer.addView(button)
            }

            val button = buttons[i]
            button.setZone(data[i], true)
        }

        // Posted so that it runs after layout; before layout the scroll view's width would still
        // be 0.
        buttonContainer.post(object : Runnable {
            override fun run() {
                // We'll display 3 zone + a small bit for the following
                val displayWidth = scrollView.width.toFloat()
                // With more than three zones, each button is width / 3.5, so three fit plus half
                // of a fourth (700 px gives 200 px). With one to three zones they share the width
                // evenly (2 zones on 700 px give 350 px each).
                val buttonWidth = if (data.size < 0 || 3 < data.size)
                    Math.rint((displayWidth / 3.5f).toDouble()).toInt()
                else
                    Math.rint((displayWidth / data.size).toDouble()).toInt()
                for (button in buttons)
                    // Each button gets the computed width and fills the container's height.
                    button.layoutParams = LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        })

        showCurrentZone()
    }

    private fun showCurrentZone() {
        // With no zones, nothing is indexed, and the adapter and lastUpdate are left as they were.
        if (!data.isEmpty()) {
            adapter.setData(data[currentZone].forecasts)

            val lastUpdateTime = data[currentZone].lastUpdate
            if (lastUpdateTime != null) {
                // The last update time is formatted as a short date-time and inserted into the
                // dashboard info string.
                lastUpdate.text = getString(R.string.mountain_weather_dashboard_info, DateUtils.formatShortDateTime(lastUpdateTime))
                lastUpdate.visibility = View.VISIBLE
            } else {
                lastUpdate.visibility = View.GONE
            }
        }
    }

}
