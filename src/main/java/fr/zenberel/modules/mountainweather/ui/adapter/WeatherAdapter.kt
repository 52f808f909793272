/*
 * A RecyclerView adapter that shows a list of Forecast entries as weather rows. setData swaps in
 * the list and asks for a full rebind. onCreateViewHolder inflates each row at height itemHeight,
 * and the view holder sets its cell widths to cellWidth when it is built. onBindViewHolder fills
 * the time, icon and temperature, then shows or hides the optional UV, snow limit, wind and felt
 * temperature containers. cellWidth and itemHeight must be set before rows are created, and
 * weatherHelper must be assigned before the first bind.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.SettingsManager
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.Forecast
import fr.zenberel.modules.mountainweather.ui.WeatherHelper
import fr.zenberel.modules.mountainweather.ui.WeatherUtils
import fr.zenberel.modules.mountainweather.ui.ext.hide
import fr.zenberel.modules.mountainweather.ui.ext.show

open class WeatherAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Lateinit and never assigned here, so a subclass or caller must set it before any row binds;
     * otherwise the first access throws.
     */
    protected lateinit var weatherHelper: WeatherHelper

    protected lateinit var settingsManager: SettingsManager

    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    private var data: List<Forecast> = ArrayList()

    /**
     * Read only when a view holder is built, so changing it later leaves rows that already exist
     * unchanged.
     */
    var cellWidth = 0

    /**
     * Applied as a fixed row height in onCreateViewHolder; left at 0, rows are created with zero
     * height.
     */
    var itemHeight = 0

    /**
     * Keeps the list reference it is given and rebinds every row, with no item-level diffing.
     */
    fun setData(data: List<Forecast>) {
        this.data = data

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lp_mountain_weather_item_weather, parent, false)
        // Replaces the inflated layout params, so the row's height comes from itemHeight rather
        // than the layout resource.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
        return WeatherViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns WeatherViewHolder, so this cast holds for every
        // holder this adapter creates.
        val itemViewHolder: WeatherViewHolder = holder as WeatherViewHolder
        val forecast = data[position]

        // The day part is the same today label for every row; only the am/pm part depends on
        // isMorning.
        val day = itemViewHolder.time.context.getString(R.string.mountain_weather_today_label)
        val hour = itemViewHolder.time.context.getString(if (forecast.isMorning) R.string.mountain_weather_time_label_am else R.string.mountain_weather_time_label_pm)
        val time = "$day - $hour"
        itemViewHolder.time.text = time

        val condition = forecast.condition
        itemViewHolder.weatherIcon.setImageResource(WeatherUtils.getIconImg(condition))

        itemViewHolder.temperature.text = weatherHelper.getFormattedTemperature(forecast.temperature)

        // Counts how many of UV, snow limit and wind are shown (0 to 3); the felt temperature
        // block uses it to choose its slot.
        var infoCount = 0
        // A null or zero UV index hides the whole UV container. Hidden containers must be shown
        // again here because recycled rows keep their last visibility.
        if (forecast.uvIndex != null && forecast.uvIndex > 0) {
            itemViewHolder.uv.text = itemViewHolder.uv.context.getString(R.string.mountain_weather_uv_value, forecast.uvIndex)
            // Ensure the parent container is visible
            (itemViewHolder.uv.parent as ViewGroup).show()
            infoCount++
        } else {
            // Hide the container
            (itemViewHolder.uv.parent as ViewGroup).hide()
        }

        // A null or zero snow/rain limit hides its container the same way.
        if (forecast.snowRainLimit != null && forecast.snowRainLimit > 0) {
            itemViewHolder.snowAltitude.text = weatherHelper.getFormattedHeight(forecast.snowRainLimit)
            // Ensure the parent container is visible
            (itemViewHolder.snowAltitude.parent as ViewGroup).show()
            infoCount++
        } else {
            // Hide the container
            (itemViewHolder.snowAltitude.parent as ViewGroup).hide()
        }

        // Wind text shows whenever a speed exists. The arrow icon also needs a direction, and its
        // tint follows the speed.
        if (forecast.windSpeed != null) {
            itemViewHolder.wind.text = weatherHelper.getFormattedSpeed(forecast.windSpeed)
            if (forecast.windDirection != null) {
                itemViewHolder.windIcon.imageTintList = ColorStateList.valueOf(WeatherUtils.getWindBackground(forecast.windSpeed))
                itemViewHolder.windIcon.show()
                // The animator rotates from the view's current rotation, so a recycled row turns
                // from the previous forecast's angle to this one.
                itemViewHolder.windIcon.animate().rotation(forecast.windDirection.angle.toFloat()).start()
            } else {
                itemViewHolder.windIcon.hide()
            }

            // Ensure the parent container is visible
            (itemViewHolder.wind.parent as ViewGroup).show()
            infoCount++
        } else {
            // Hide the container
            (itemViewHolder.wind.parent as ViewGroup).hide()
        }

        if (forecast.feltTemperature != null) {
            val formattedTemperature = weatherHelper.getFormattedTemperature(forecast.feltTemperature)
            // With all three extra infos shown, the felt temperature goes in the top slot
            if (infoCount == 3) {
                itemViewHolder.feltTemperatureTop.text = formattedTemperature
                // Ensure the parent container is visible
                (itemViewHolder.feltTemperatureTop.parent as ViewGroup).show()
                // Hide the container
                (itemViewHolder.feltTemperatureBottom.parent as ViewGroup).hide()
            } else {
                itemViewHolder.feltTemperatureBottom.text = formattedTemperature
                // Hide the container
                (itemViewHolder.feltTemperatureTop.parent as ViewGroup).hide()
                // Ensure the parent container is visible
                (itemViewHolder.feltTemperatureBottom.parent as ViewGroup).show()
            }
        } else {
            // Hide the containers
            (itemViewHolder.feltTemperatureTop.parent as ViewGroup).hide()
            (itemViewHolder.feltTemperatureBottom.parent as ViewGroup).hide()
        }

        // Passes true for every position except the last. With 4 items, only position 3 passes
        // false.
        itemViewHolder.divider.show(position < data.size - 1)
    }

    /**
     * Inner so that its init block can read the adapter's cellWidth at construction time.
     */
    private inner class WeatherViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: AppCompatTextView = itemView.findViewById(R.id.time)
        val weatherIcon: AppCompatImageView = itemView.findViewById(R.id.weather_icon)

        val temperature: AppCompatTextView = itemView.findViewById(R.id.temperature)

        val feltTemperatureTop: AppCompatTextView = itemView.findViewById(R.id.felt_temperature_top)
        val feltTemperatureBottom: AppCompatTextView = itemView.findViewById(R.id.felt_temperature_down)

        val uv: AppCompatTextView = itemView.findViewById(R.id.uv)

        val snowAltitude: AppCompatTextView = itemView.findViewById(R.id.snow_altitude)

        val wind: AppCompatTextView = itemView.findViewById(R.id.wind)
        val windIcon: AppCompatImageView = itemView.findViewById(R.id.wind_icon)

        val divider: View = itemView.findViewById(R.id.divider)

        /**
         * One LayoutParams instance, cellWidth wide and vertically centred, is set on the
         * temperature view and on each info container, so they line up as equal cells.
         */
        init {
            val layoutParams = LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER_VERTICAL

            (feltTemperatureTop.parent as ViewGroup).layoutParams = layoutParams
            (feltTemperatureBottom.parent as ViewGroup).layoutParams = layoutParams
            temperature.layoutParams = layoutParams
            (uv.parent as ViewGroup).layoutParams = layoutParams
            (snowAltitude.parent as ViewGroup).layoutParams = layoutParams
            (wind.parent as ViewGroup).layoutParams = layoutParams

            // Reuses the icon's own params so its height and other settings stay as they are; only
            // the width changes. The cast needs the icon's parent to be a LinearLayout.
            val iconLayoutParams = weatherIcon.layoutParams as LinearLayout.LayoutParams
            iconLayoutParams.width = cellWidth
            weatherIcon.layoutParams = iconLayoutParams
        }
    }
}
