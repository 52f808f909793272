/*
 * Shows a list of RoadInfo items as rows that each pair a label with a description. Items come
 * from the base adapter through getItem, and each row's two text views are found once per holder
 * so binding only sets their text.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.RoadInfo

class BulletinInfoAdapter : ArrayListRecyclerAdapter<RoadInfo, BulletinInfoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BulletinInfoAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lp_mountain_weather_info_route_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder,
                                  position: Int) {
        // Both text views are overwritten on every bind, so a recycled row never keeps text from
        // the item it showed before.
        val roadInfo : RoadInfo = getItem(position)
        holder.tvRoadInfo.text = roadInfo.label
        holder.description.text = roadInfo.description
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val tvRoadInfo: TextView

        internal val description: TextView



        init {
            tvRoadInfo = itemView.findViewById(R.id.tvRoadInfo)
            description = itemView.findViewById(R.id.description)

        }

    }
}
