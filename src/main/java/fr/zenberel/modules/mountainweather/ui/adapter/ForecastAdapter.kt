/*
 * Fills a RecyclerView with one row per half-day forecast: the date, an AM or PM label, the
 * weather icon, temperature, wind and the snow/rain limit. setData swaps the whole list and
 * triggers a full refresh. onBindViewHolder formats values through weatherHelper and picks icons
 * and colours through WeatherUtils. Each optional field decides whether its row or icon is shown.
 * The divider under each row changes thickness, visibility and colour with the position and the
 * morning flag.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import fr.zenberel.modules.common.SettingsManager
import fr.zenberel.modules.common.utils.DimensUtils
import fr.zenberel.modules.common.utils.ResourceUtil
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.Forecast
import fr.zenberel.modules.mountainweather.ui.WeatherHelper
import fr.zenberel.modules.mountainweather.ui.WeatherUtils
import fr.zenberel.modules.mountainweather.ui.ext.hide
import fr.zenberel.modules.mountainweather.ui.ext.show

import java.util.ArrayList
import java.util.Locale

import org.joda.time.format.DateTimeFormat

open class ForecastAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Neither lateinit field is assigned here. weatherHelper must be set before the first bind, or
     * reading it throws UninitializedPropertyAccessException.
     */
    protected lateinit var settingsManager: SettingsManager
    protected lateinit var weatherHelper: WeatherHelper
    private var data: MutableList<Forecast> = ArrayList()
    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * only after another notify call.
     */
    fun setData(data: MutableList<Forecast>) {
        this.data = data
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(R.layout.lp_mountain_weather_item_forecast, parent, false)
        return ForecastViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val forecastHolder = holder as ForecastViewHolder
        val forecast = data[position]
        if (forecast.date != null) {
            // "E" prints the short day name and "d" the day of month, both in the default locale.
            // The result is uppercased, so an English Monday the 3rd prints "MON 3".
            val formatter = DateTimeFormat.forPattern("E d")
            val text = formatter.print(forecast.date).uppercase(Locale.getDefault())
            forecastHolder.date.text = text
        } else {
            forecastHolder.date.text = ""
        }

        // The AM label is used only when isMorning is true; every other value gets the PM label.
        val label = if (forecast.isMorning == true) R.string.mountain_weather_time_label_am else R.string.mountain_weather_time_label_pm
        forecastHolder.time.setText(label)
        forecastHolder.weatherIcon.setImageResource(WeatherUtils.getIconImg(forecast.condition))
        forecastHolder.temperature.text = weatherHelper.getFormattedTemperature(forecast.temperature)
        forecastHolder.wind.text = weatherHelper.getFormattedSpeed(forecast.windSpeed)

        // The speed text is set even when the speed is absent, but the whole wind row is hidden in
        // that case.
        if (forecast.windSpeed != null) {
            forecastHolder.windAll.show()
        } else {
            forecastHolder.windAll.hide()
        }

        forecastHolder.snow.text = weatherHelper.getFormattedHeight(forecast.snowRainLimit)
        // A limit of zero, a negative limit or no limit hides the snow row. Only a strictly
        // positive altitude shows it.
        if (forecast.snowRainLimit != null && forecast.snowRainLimit > 0) {
            forecastHolder.snowAll.show()
        } else {
            forecastHolder.snowAll.hide()
        }

        // The icon needs both a direction and a speed. Its tint comes from the speed and its
        // rotation from the direction's angle. The rotation animates from the view's current
        // rotation, so a recycled row turns from the angle of the item it showed before. INVISIBLE
        // keeps the icon's space in the layout, so the row does not shift.
        if (forecast.windDirection != null && forecast.windSpeed != null) {
            forecastHolder.windIcon!!.supportImageTintList = ColorStateList.valueOf(
                    WeatherUtils.getWindBackground(forecast.windSpeed!!))
            forecastHolder.windIcon.setVisibility(View.VISIBLE)

            val angle = forecast.windDirection!!.angle
            forecastHolder.windIcon.animate().rotation(angle.toFloat()).start()
        } else {
            forecastHolder.windIcon.setVisibility(View.INVISIBLE)
        }

        val lp = forecastHolder.divider.layoutParams
        // Thickness alternates by position: rows 0, 2, 4 get 1dp and rows 1, 3, 5 get 2dp.
        lp.height = DimensUtils.dipToPx(forecastHolder.divider.context, if (position % 2 == 0) 1 else 2)
        forecastHolder.divider.layoutParams = lp
        // The divider is hidden only on the last row. With 4 items, position 3 satisfies 3 >= 3
        // and hides it, while positions 0 to 2 show it.
        forecastHolder.divider.setVisibility(if (position >= data.size - 1) View.INVISIBLE else View.VISIBLE)
        // Morning rows get a fixed light grey divider. Other rows take the theme's primary colour
        // attribute.
        forecastHolder.divider.setBackgroundColor(
            if (forecast.isMorning) (0xFFCCCCCC.toInt()) else ResourceUtil.getColor(forecastHolder.divider.context, R.attr.zenberel_color_primary))
    }

    /**
     * Looks up every child view once, when the holder is created, so binding does no view
     * searches.
     */
    private class ForecastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         val date: AppCompatTextView
         val time: AppCompatTextView
         val weatherIcon: AppCompatImageView
         val temperature: AppCompatTextView
         val windAll: View
         val windIcon: AppCompatImageView
         val wind: AppCompatTextView
         val snowAll: View
         val snow: AppCompatTextView
         val divider: View

        init {
            date = itemView.findViewById(R.id.date)
            time = itemView.findViewById<AppCompatTextView>(R.id.time)
            weatherIcon = itemView.findViewById(R.id.weather_icon)
            temperature = itemView.findViewById(R.id.temperature)
            windAll = itemView.findViewById(R.id.windAll)
            windIcon = itemView.findViewById(R.id.wind_icon)
            wind = itemView.findViewById(R.id.wind)
            snowAll = itemView.findViewById(R.id.snowAll)
            snow = itemView.findViewById(R.id.snow_altitude)
            divider = itemView.findViewById(R.id.divider)
        }
    }
}
