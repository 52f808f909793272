/*
 * Shows a road state code and a pavement state code as a list that cannot be refreshed. setData
 * stores the two values, and afterViews later reads them to fill the adapter, so setData must be
 * called before the views are built. A negative value (the default is -1) means the state is
 * absent and is left out.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.mountainweather.core.model.Weather
import fr.zenberel.modules.mountainweather.ui.adapter.RoadInfoAdapter

import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg

@EFragment
open class ModuleMountainWeatherRoadInfoFragment : BaseRecyclerViewFragment() {

    private val adapter = RoadInfoAdapter()

    @FragmentArg
    protected lateinit var weather: Weather

    internal var roadState = -1
    internal var pavementState = -1

    override fun afterViews() {
        adapter.clear()
        // Tells the adapter whether the first item is the road state. For example, (-1, 2) gives
        // the single item 2 with hasRoadState false.
        adapter.hasRoadState = roadState >= 0
        if (roadState >= 0) {
            adapter.add(roadState)
        }
        if (pavementState >= 0) {
            adapter.add(pavementState)
        }

        recyclerView.adapter = adapter
        stateDelegate.state = UIStateDelegate.UIState.DATA
        setEnabledSwipeRefreshLayout(false)
    }

    /**
     * New values take effect only on the next afterViews, which rebuilds the adapter's contents.
     */
    fun setData(roadState: Int, pavementState: Int) {
        this.roadState = roadState
        this.pavementState = pavementState
    }

    override fun load(maxCache: Int) {}

}
