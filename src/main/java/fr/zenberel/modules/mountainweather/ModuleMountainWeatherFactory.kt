/*
 * Plugs the mountain weather module into the shared module framework. It reports the
 * MOUNTAIN_WEATHER type, builds the full-screen pager fragment and builds the dynamic widget view.
 * Both the fragment and the widget get a new WeatherConfiguration made from a Source on every
 * call, so no configuration is shared between them.
 */
package fr.zenberel.modules.mountainweather

import android.content.Context
import android.view.ViewGroup

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.BaseModuleFactory
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.widget.BaseWidgetView
import fr.zenberel.modules.common.widget.FlippingWidgetView
import fr.zenberel.modules.common.widget.WidgetHolder
import fr.zenberel.modules.mountainweather.ui.WeatherConfiguration
import fr.zenberel.modules.mountainweather.ui.fragment.ModuleMountainWeatherPagerFragment_
import fr.zenberel.modules.mountainweather.ui.widget.MountainWeatherWidgetAdapter

import org.androidannotations.api.builder.FragmentBuilder

class ModuleMountainWeatherFactory : BaseModuleFactory() {

    override fun getType(): ModuleType {
        return ModuleType.MOUNTAIN_WEATHER
    }

    /**
     * Wraps the given source in a fresh WeatherConfiguration and hands it to the generated
     * fragment builder; the context parameter is not used here.
     */
    override fun buildFragmentBuilder(context: Context, source: Source): FragmentBuilder<*, out AbstractModuleFragment> {
        return ModuleMountainWeatherPagerFragment_.builder()
                .configuration(WeatherConfiguration(source))
    }

    override fun buildDynamicWidgetView(widgetHolder: WidgetHolder, parent: ViewGroup): BaseWidgetView<*> {
        val widgetView = FlippingWidgetView(parent, widgetHolder)
        // The adapter needs the widget view it fills, so the view is created first and then given
        // its adapter; whatever setAdapter returns is what the caller receives.
        return widgetView.setAdapter(MountainWeatherWidgetAdapter(widgetView, widgetHolder, WeatherConfiguration(widgetHolder.source)))
    }
}
