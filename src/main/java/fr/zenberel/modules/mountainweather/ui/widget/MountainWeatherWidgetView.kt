/*
 * Binds one zone's current conditions to whichever widget layout the adapter chose for it. Every
 * view field is nullable and each update goes through a safe call, so a view that is still null is
 * skipped. The texts for temperature and snow come from `WeatherHelper`, and the icons from
 * `WeatherUtils` and the avalanche risk.
 */
package fr.zenberel.modules.mountainweather.ui.widget

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import fr.zenberel.modules.common.widget.StaticWidgetView
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.Zone
import fr.zenberel.modules.mountainweather.ui.WeatherHelper
import fr.zenberel.modules.mountainweather.ui.WeatherHelper_
import fr.zenberel.modules.mountainweather.ui.WeatherUtils
import fr.zenberel.modules.mountainweather.ui.ext.show

class MountainWeatherWidgetView(parent: ViewGroup, layout: Int) :
    StaticWidgetView(parent, layout) {

    private val weatherHelper: WeatherHelper = WeatherHelper_.getInstance_(parent.context)

    private var zone: TextView? = null

    private var temperature: TextView? = null

    private var weatherIcon: ImageView? = null

    private var snowTotalIcon: ImageView? = null

    private var weatherBackground: ImageView? = null

    private var riskIcon: ImageView? = null

    private var snowTotalValue: TextView? = null

    private var snowTotalUnit: TextView? = null

    private var snowLast24Value: TextView? = null

    private var snowLast24Unit: TextView? = null

    private var snowLast48Value: TextView? = null

    private var snowLast48Unit: TextView? = null

    private var riskValue: TextView? = null

    fun setWeather(area: Zone) {
        // Joins name and altitude, for example "Name - 1800m"; an empty altitude leaves the name
        // alone.
        zone?.text = area.name.let { name ->
            if (area.altitude.isNotEmpty()) {
                "$name - ${area.altitude}"
            } else {
                name
            }
        }
        // Without a current forecast only the zone text is updated.
        area.currentForecast?.let { forecast ->
            weatherIcon?.setImageResource(WeatherUtils.getIconImg(forecast.condition))
            weatherBackground?.scaleType = ImageView.ScaleType.CENTER_CROP
            weatherBackground?.setImageResource(WeatherUtils.getImgSky(forecast.condition))
            temperature?.text = weatherHelper.getFormattedTemperature(forecast.temperature)
            snowTotalValue?.text = weatherHelper.getFormattedSnowHeight(forecast.snowTotal, false)
            snowTotalUnit?.text = weatherHelper.getSnowHeightUnit()
            snowTotalIcon?.setImageResource(R.drawable.lp_mountain_weather_snow_height)
            // The snow total icon shows only for a positive total, so zero or null hides it.
            snowTotalIcon?.show(forecast.snowTotal != null && forecast.snowTotal > 0)
            snowLast24Value?.text = weatherHelper.getFormattedSnowHeight(forecast.snowFresh, false)
            snowLast24Unit?.text = weatherHelper.getSnowHeightUnit()
            snowLast48Value?.text = weatherHelper.getFormattedSnowHeight(forecast.snowLast48, false)
            snowLast48Unit?.text = weatherHelper.getSnowHeightUnit()

            val risk = forecast.avalancheRisk

            // Positive levels are shown as numbers, for example 3 gives "3"; zero or below gives
            // "-".
            riskValue?.text = risk.level.takeIf { it > 0 }?.toString() ?: "-"

            riskIcon?.apply {
                // The icon resource is set even when the icon is hidden.
                show(risk.level > 0)
                setImageResource(risk.iconRes)
            }

        }
    }
}
