/*
 * Shows a weather bulletin's text sections as a list that cannot be refreshed. afterViews reads
 * the "comment", "today", "tomorrow" and "week" entries from the bulletin map and pairs each
 * non-empty one with its localized label as a RoadInfo. It then hands the list to the adapter and
 * sets the UI state to DATA.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import androidx.annotation.StringRes

import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.common.utils.StringUtils
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.RoadInfo
import fr.zenberel.modules.mountainweather.core.model.Weather
import fr.zenberel.modules.mountainweather.ui.adapter.BulletinInfoAdapter

import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg

@EFragment
open class ModuleMountainWeatherBulletinFragment : BaseRecyclerViewFragment() {

    private val adapter = BulletinInfoAdapter()

    @FragmentArg
    protected lateinit var weather: Weather

    override fun afterViews() {
        // Pull-to-refresh is turned off because the content comes only from the weather argument
        // and load does nothing.
        setEnabledSwipeRefreshLayout(false)

        val data = ArrayList<RoadInfo>()
        val bulletin = weather.bulletin
        // When bulletin is null, data stays empty, but the adapter is still reset and the state
        // still set to DATA, so an empty list is shown.
        if (bulletin != null) {
            // The order of these calls sets the order of the rows; keys missing from the map give
            // null and are skipped.
            add(data, R.string.mountain_weather_comment_label, bulletin["comment"])
            add(data, R.string.mountain_weather_today_label, bulletin["today"])
            add(data, R.string.mountain_weather_tomorrow_label, bulletin["tomorrow"])
            add(data, R.string.mountain_weather_week_label, bulletin["week"])
        }

        adapter.replaceAll(data)
        recyclerView.adapter = adapter
        stateDelegate.state = UIStateDelegate.UIState.DATA
    }

    private fun add(data: ArrayList<RoadInfo>, @StringRes title: Int, value: String?) {
        // Rejects null and zero-length text, so a bulletin holding only a non-empty "today" yields
        // exactly one row.
        if (value != null && StringUtils.hasLength(value)) {
            val titleString = getString(title)
            data.add(RoadInfo(titleString, value))
        }
    }

    /**
     * Nothing to load: all data arrives through the weather fragment argument.
     */
    override fun load(maxCache: Int) {}

}
