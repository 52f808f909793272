/*
 * Feeds the mountain weather widget with one item per zone, each drawn by a
 * `MountainWeatherWidgetView`. Construction starts a weather request for the widget's source and
 * registers the adapter as its callback. A result is turned into today's zones, replaces all items
 * and ends the loading state; a failure only ends the loading state. Each item's view type is a
 * layout resource id picked from the config by season and by the data the zone has.
 */
package fr.zenberel.modules.mountainweather.ui.widget

import android.view.ViewGroup

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.widget.BaseWidgetRecyclerAdapter
import fr.zenberel.modules.common.widget.FlippingWidgetView
import fr.zenberel.modules.common.widget.WidgetHolder
import fr.zenberel.modules.mountainweather.core.MountainWeatherManager
import fr.zenberel.modules.mountainweather.core.model.Weather
import fr.zenberel.modules.mountainweather.core.model.WeatherTransformer
import fr.zenberel.modules.mountainweather.core.model.Zone
import fr.zenberel.modules.mountainweather.ui.WeatherConfiguration

import org.joda.time.DateTime

class MountainWeatherWidgetAdapter(
    flippingWidgetView: FlippingWidgetView,
    widgetHolder: WidgetHolder,
    val configuration: WeatherConfiguration
) : BaseWidgetRecyclerAdapter<Zone, MountainWeatherWidgetView>(flippingWidgetView, widgetHolder),
    ApiCache.Callback<Weather> {

    init {
        // The request starts as soon as the adapter is built, with
        // `CacheStrategy.ASYNC_IF_NEEDED`.
        MountainWeatherManager()
            .apply {
                sourceId = widgetHolder.source.id
            }
            .getWeather(CacheStrategy.ASYNC_IF_NEEDED, this)
    }


    override fun onDataRetrieved(data: Weather, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
       // `isUsStyle` from the configuration is passed through to the transformer.
       replaceAll(WeatherTransformer.getTodayWeather(data, configuration.isUsStyle))

        setLoadingState(false)
    }

    override fun onDataNotRetrieved(e: Exception?) {
        setLoadingState(false)
    }

    /**
     * Returns the layout resource id itself as the view type. Summer wins over all data checks; in
     * winter a zone with snow and weather data maps to "MOUNTAIN_WEATHER_WINTER", snow only to
     * "..._WINTER_SNOW", weather only to "..._WINTER_WEATHER", and no current forecast or neither
     * kind of data to "..._WINTER_EMPTY".
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        Config.getInstance()
            .uiLayouts
            .getLayout(
                when {
                    configuration.isSummer -> "MOUNTAIN_WEATHER_SUMMER"
                    item.currentForecast?.containsSnowData() == true && item.currentForecast?.containsWeatherData() == true -> "MOUNTAIN_WEATHER_WINTER"
                    item.currentForecast?.containsSnowData() == true -> "MOUNTAIN_WEATHER_WINTER_SNOW"
                    item.currentForecast?.containsWeatherData() == true -> "MOUNTAIN_WEATHER_WINTER_WEATHER"
                    else -> "MOUNTAIN_WEATHER_WINTER_EMPTY"
                }
            )?.let { uiLayout ->
                return uiLayout.layoutId
            }

        // Reached when the config has no layout for the chosen key.
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MountainWeatherWidgetView {
        // The view type is handed over as the layout to inflate.
        return MountainWeatherWidgetView(parent, viewType)
    }

    override fun onBindViewHolder(holder: MountainWeatherWidgetView, position: Int) {
        getItem(position)?.let {
            holder.setWeather(it)
        }
    }
}
