/*
 * ZoneButton subclass: after the parent constructor runs, init_ sets weatherHelper from
 * WeatherHelper_ with getContext(). build returns a new instance.
 */
package fr.zenberel.modules.mountainweather.ui.fragment;

import android.content.Context;

import fr.zenberel.modules.mountainweather.ui.WeatherHelper_;

public final class ZoneButton_ extends ZoneButton {

    public ZoneButton_(Context context) {
        super(context);
        init_();
    }

    public static ZoneButton build(Context context) {
        return new ZoneButton_(context);
    }

    private void init_() {
        this.weatherHelper = WeatherHelper_.getInstance_(getContext());
    }

}
