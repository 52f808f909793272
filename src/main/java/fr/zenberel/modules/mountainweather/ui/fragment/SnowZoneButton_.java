/*
 * SnowZoneButton subclass whose constructor runs the parent constructor and then sets
 * weatherHelper from WeatherHelper_ using the view's context. build is a factory returning it.
 */
package fr.zenberel.modules.mountainweather.ui.fragment;

import android.content.Context;

import fr.zenberel.modules.mountainweather.ui.WeatherHelper_;

public final class SnowZoneButton_ extends SnowZoneButton {

    public SnowZoneButton_(Context context) {
        super(context);
        init_();
    }

    public static SnowZoneButton build(Context context) {
        return new SnowZoneButton_(context);
    }

    private void init_() {
        this.weatherHelper = WeatherHelper_.getInstance_(getContext());
    }

}
