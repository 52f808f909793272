/*
 * Builds the tabs of the mountain-weather screen. Each tab is a fragment chosen from the
 * WeatherConfiguration flags, in a fixed order: today, forecast, snow, bulletin, road. All
 * fragments are created up front in init and share the same Weather object. Each one is stored
 * with its title through add, so the pager can read pages and titles by index. The bulletin and
 * road tabs fall back to a web view of a configured URL when their native display is turned off.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.content.Context

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import fr.zenberel.modules.common.ui.WebViewFragment_
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.Weather
import fr.zenberel.modules.mountainweather.ui.WeatherConfiguration
import fr.zenberel.modules.mountainweather.ui.fragment.ModuleMountainWeatherBulletinFragment_
import fr.zenberel.modules.mountainweather.ui.fragment.ModuleMountainWeatherForecastFragment_
import fr.zenberel.modules.mountainweather.ui.fragment.ModuleMountainWeatherRoadInfoFragment
import fr.zenberel.modules.mountainweather.ui.fragment.ModuleMountainWeatherRoadInfoFragment_
import fr.zenberel.modules.mountainweather.ui.fragment.ModuleMountainWeatherSnowFragment_
import fr.zenberel.modules.mountainweather.ui.fragment.ModuleMountainWeatherTodayFragment_

import java.util.ArrayList

/**
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the resumed state,
 * while neighbouring pages stay started.
 */
class ModuleMountainWeatherPagerAdapter(private val context: Context, fm: FragmentManager, configuration: WeatherConfiguration, weather: Weather) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * fragments and titles are parallel lists. Index i in one matches index i in the other, and
     * only add appends to them, which keeps the two in step.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()

    init {

        if (configuration.hasToShowToday()) {
            val fragment = ModuleMountainWeatherTodayFragment_.builder().configuration(configuration).weather(weather).build()
            add(fragment, R.string.mountain_weather_category_today)
        }

        if (configuration.hasToShowForecasts()) {
            val fragment = ModuleMountainWeatherForecastFragment_.builder().configuration(configuration).weather(weather).build()
            add(fragment, R.string.mountain_weather_category_forecast)
        }

        if (configuration.showSnowfall()) {
            val fragment: Fragment = ModuleMountainWeatherSnowFragment_.builder().configuration(configuration).weather(weather).build()
            add(fragment, R.string.mountain_weather_snow)
        }

        if (configuration.hasToShowBulletin()) {
            val fragment : Fragment

            // Whichever fragment is built, the tab keeps the same title and the same place in the
            // order.
            if (!configuration.bulletinIsNative()) {
                fragment = WebViewFragment_.builder().url(configuration.bulletinUrl).build()
            } else {
                fragment = ModuleMountainWeatherBulletinFragment_.builder().weather(weather).build()
            }
            add(fragment, R.string.mountain_weather_category_next_days)
        }

        if (configuration.hasToShowRoad()) {

            val fragment : Fragment
            if (!configuration.roadInfoIsNative()) {
                fragment = WebViewFragment_.builder().url(configuration.roadUrl).build()
            } else {
                val roadInfoFragment: ModuleMountainWeatherRoadInfoFragment = ModuleMountainWeatherRoadInfoFragment_.builder().weather(weather).build()
                // The road and pavement states are passed in right after build, before the pager
                // has attached the fragment.
                roadInfoFragment.setData(weather.roadState, weather.pavementState)
                fragment = roadInfoFragment
            }
            add(fragment, R.string.mountain_weather_category_road)
        }

    }

    /**
     * The title string is resolved at once from the stored context, so each title is fixed in the
     * language active when the adapter was built.
     */
    private fun add(fragment: Fragment, @StringRes title: Int) {
        fragments.add(fragment)
        titles.add(context.getString(title))
    }

    /**
     * Returns the instance made in init instead of creating a new one. The position must be below
     * getCount.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
