/*
 * Hosts the weather module's tabs and pager and loads the weather data that fills them. afterViews
 * turns on the loading state, creates a MountainWeatherManager bound to sourceId, requests the
 * weather with this fragment as callback and links the tab layout to the pager. When data arrives,
 * onDataRetrieved clears loading and, if the fragment still has a context, builds the pager
 * adapter from configuration and data. The tab strip is shown only when there is more than one
 * page. On failure only the loading state is cleared, so the pager stays empty.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.MountainWeatherManager
import fr.zenberel.modules.mountainweather.core.model.Weather
import fr.zenberel.modules.mountainweather.ui.WeatherConfiguration
import fr.zenberel.modules.mountainweather.ui.adapter.ModuleMountainWeatherPagerAdapter
import fr.zenberel.modules.mountainweather.ui.ext.show

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg
import org.androidannotations.annotations.ViewById

import org.joda.time.DateTime

@EFragment
open class ModuleMountainWeatherPagerFragment : AbstractModuleFragment(), ApiCache.Callback<Weather>,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in afterViews rather than injected; it must exist before getWeather is called.
     */
    internal lateinit var mountainWeatherManager: MountainWeatherManager

    @ViewById
    internal lateinit var tab: TabLayout
    @ViewById
    internal lateinit var pager: ViewPager

    @FragmentArg
    protected lateinit var configuration: WeatherConfiguration

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateViewWithTheme(inflater, container, R.layout.lp_mountain_weather_pager_fragment)
    }

    @AfterViews
    fun afterViews() {
        setLoadingState(true)
        mountainWeatherManager = MountainWeatherManager()
        // The source id is set before the request so the manager fetches weather for this module's
        // source.
        mountainWeatherManager.setSourceId(sourceId)
        // ASYNC_IF_NEEDED leaves the decision on whether to fetch to the cache layer; the result
        // comes back through onDataRetrieved or onDataNotRetrieved.
        mountainWeatherManager.getWeather(CacheStrategy.ASYNC_IF_NEEDED, this)

        tab.setupWithViewPager(pager)

        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selecting a tab moves the pager to the page with the same position.
                pager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    override fun onRefresh() {}

    override fun onDataRetrieved(data: Weather, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
        setLoadingState(false)

        // The callback can arrive after the fragment has lost its context; requireContext would
        // throw then, so building the adapter is skipped.
        if (context != null) {
            val adapter = ModuleMountainWeatherPagerAdapter(requireContext(), childFragmentManager, configuration, data)
            // With a single page the tab strip is hidden.
            tab.show(adapter.count > 1)
            pager.adapter = adapter
        }
    }

    override fun onDataNotRetrieved(e: Exception?) {
        // The exception is ignored and no retry is made.
        setLoadingState(false)
    }
}
