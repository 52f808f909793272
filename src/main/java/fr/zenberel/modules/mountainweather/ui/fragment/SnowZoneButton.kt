/*
 * A vertical button that shows one zone's name, altitude and total snow height with its unit, and
 * changes its colours to mark whether it is selected. init inflates the layout and looks up the
 * child views, so they exist before setZone or setChecked can be called.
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

import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EViewGroup

@EViewGroup
open class SnowZoneButton : LinearLayout {

    @Bean
    protected lateinit var weatherHelper: WeatherHelper

    /**
     * Resolved once from the theme when the view is built; the initializer runs after the
     * superclass constructor has set context.
     */
    private val primaryColor: Int =
        ResourceUtil.getColor(context, R.attr.zenberel_color_primary)

    private val name: AppCompatTextView

    private val altitude: AppCompatTextView

    private val snowHeight: AppCompatTextView

    private val unit: AppCompatTextView

    private val arrow: AppCompatImageView

    init {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.lp_mountain_weather_button_snow_zone, this, true)
        name = findViewById(R.id.name)
        altitude = findViewById(R.id.altitude)
        snowHeight = findViewById(R.id.snow_height)
        unit = findViewById(R.id.unit)
        arrow = findViewById(R.id.down_arrow)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setZone(zone: Zone) {
        name.setText(zone.name)
        altitude.setText(zone.altitude)

        // When there is no current forecast, the snow height and unit keep whatever text they had
        // before.
        val forecast = zone.currentForecast
        if (forecast != null) {
            snowHeight.text = weatherHelper.getFormattedSnowHeight(forecast.snowTotal, false)
            unit.setText(weatherHelper.getSnowHeightUnit())
        }
    }

    fun setChecked(checked: Boolean) {
        // A checked button uses the theme's primary colour for its text and arrow tint; an
        // unchecked one uses a fixed colour for both.
        val color: Int = if (checked) primaryColor else 0xFF787878.toInt()
        name.setTextColor(color)
        altitude.setTextColor(color)
        snowHeight.setTextColor(color)
        unit.setTextColor(color)
        arrow.imageTintList = ColorStateList.valueOf(color)
        // INVISIBLE, unlike GONE, keeps the arrow's space, so the button's height stays the same
        // in both states.
        arrow.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        setBackgroundColor(if (checked) 0xFFFFFFFF.toInt() else 0xFFE6E6E6.toInt())
    }

}
