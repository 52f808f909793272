/*
 * Shows road conditions as label/value rows. Each row's value is an integer code that WeatherUtils
 * turns into display text, and hasRoadState decides which label each position gets.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.ui.WeatherUtils

/**
 * Shows up to two rows from integer codes: the equipment code, then the pavement state; any other
 * positions bind nothing.
 */
class RoadInfoAdapter : ArrayListRecyclerAdapter<Int, RoadInfoAdapter.ViewHolder>() {

    /**
     * False when the list holds the pavement state alone.
     */
    var hasRoadState = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lp_mountain_weather_road_info_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder,
                                  position: Int) {

        val item = getItem(position)

        // With hasRoadState true and items [equipment, pavement], row 0 shows the equipment and
        // row 1 the pavement state. With hasRoadState false, every row binds as pavement state. A
        // null item throws at the !! cast.
        if (position == 0 && hasRoadState) {
            holder.label.setText(R.string.mountain_weather_equipment)
            holder.value.setText(WeatherUtils.getRoadInfo(item!!))
        }

        if (position == 1 || !hasRoadState) {
            holder.label.setText(R.string.mountain_weather_pavement_state)
            holder.value.setText(WeatherUtils.getPavementInfo(item!!))
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val label: TextView

        internal val value: TextView


        /**
         * Both views are found once per holder, so binding only sets their text.
         */
        init {
            label = itemView.findViewById(R.id.label)
            value = itemView.findViewById(R.id.value)
        }

    }
}
