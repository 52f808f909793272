/*
 * A vertical button that shows a zone's name, altitude, weather icon and temperature, and marks
 * the selected zone with colour, a white background and a down arrow. Each of the three
 * constructors inflates the same layout into itself and looks up its child views, so they exist
 * before `setZone` or `setChecked` is called. `setZone` fills the texts and reads from
 * `weatherHelper`, which must hold a value by then. `setChecked` only restyles the views and does
 * not touch their content.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import fr.zenberel.modules.common.utils.ResourceUtil
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.Zone
import fr.zenberel.modules.mountainweather.ui.WeatherHelper
import fr.zenberel.modules.mountainweather.ui.WeatherUtils

open class ZoneButton : LinearLayout {

    protected open lateinit var weatherHelper: WeatherHelper

    /**
     * Resolved once from the theme attribute; Kotlin runs this initializer after the super call
     * and before any constructor body.
     */
    private val primaryColor =
        ResourceUtil.getColor(context, R.attr.zenberel_color_primary)

    private val name: AppCompatTextView
    private val altitude: AppCompatTextView
    private val temperature: AppCompatTextView
    private val icon: AppCompatImageView
    private val arrow: AppCompatImageView

    constructor(context: Context) : super(context) {
        this.orientation = VERTICAL

        LayoutInflater
            .from(getContext())
            .inflate(R.layout.lp_mountain_weather_button_zone, this, true)

        name = findViewById(R.id.name)
        altitude = findViewById(R.id.altitude)
        temperature = findViewById(R.id.temperature)
        icon = findViewById(R.id.icon)
        arrow = findViewById(R.id.down_arrow)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.orientation = VERTICAL

        LayoutInflater
            .from(getContext())
            .inflate(R.layout.lp_mountain_weather_button_zone, this, true)

        name = findViewById(R.id.name)
        altitude = findViewById(R.id.altitude)
        temperature = findViewById(R.id.temperature)
        icon = findViewById(R.id.icon)
        arrow = findViewById(R.id.down_arrow)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.orientation = VERTICAL

        LayoutInflater
            .from(getContext())
            .inflate(R.layout.lp_mountain_weather_button_zone, this, true)

        name = findViewById(R.id.name)
        altitude = findViewById(R.id.altitude)
        temperature = findViewById(R.id.temperature)
        icon = findViewById(R.id.icon)
        arrow = findViewById(R.id.down_arrow)
    }

    /**
     * With `isForecast` the first entry of `forecasts` is shown, otherwise `currentForecast`; if
     * that source is empty or null, the icon and temperature keep whatever an earlier call set,
     * while name and altitude are always replaced.
     */
    open fun setZone(zone: Zone, isForecast: Boolean) {
        name.text = zone.name
        altitude.text = zone.altitude

        if (isForecast) {
            // `weatherHelper` is only read inside these blocks, so a zone without a matching
            // forecast never touches it.
            zone.forecasts.firstOrNull()?.let { forecast ->
                icon.setImageResource(WeatherUtils.getIconImg(forecast.condition));
                temperature.text = weatherHelper.getFormattedTemperature(forecast.temperature)
            }
        } else {
            zone.currentForecast?.let { forecast ->
                icon.setImageResource(WeatherUtils.getIconImg(forecast.condition));
                temperature.text = weatherHelper.getFormattedTemperature(forecast.temperature)
            }
        }
    }

    open fun setChecked(checked: Boolean) {
        // Checked views take the theme's primary colour, unchecked views a fixed opaque grey.
        val color = if (checked) primaryColor else 0xff787878.toInt()

        name.setTextColor(color)
        altitude.setTextColor(color)
        temperature.setTextColor(color)
        // The icon and the arrow are tinted as well, so they match the texts in both states.
        icon.setImageTintList(ColorStateList.valueOf(color))
        arrow.setImageTintList(ColorStateList.valueOf(color))

        // Show or hide down arrow
        arrow.visibility = if(checked)View.VISIBLE else View.INVISIBLE

        // Checked buttons get an opaque white background, unchecked ones a light grey.
        this.setBackgroundColor(if(checked)0xffffffff.toInt() else 0xffe6e6e6.toInt())
    }
}
