/*
 * Subclass of ForecastAdapter built through getInstance_, which returns a new object on every
 * call. init_ sets the inherited settingsManager and weatherHelper from appContext, and rebind
 * repeats that for a new context.
 */
package fr.zenberel.modules.mountainweather.ui.adapter;

import android.content.Context;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.mountainweather.ui.WeatherHelper_;

public final class ForecastAdapter_ extends ForecastAdapter {
  private Context appContext;
  private Object rootFragment;

  private ForecastAdapter_(Context context) {
    this.appContext = context;
    init_();
  }

  private ForecastAdapter_(Context context, Object rootFragment) {
    this.appContext = context;
    this.rootFragment = rootFragment;
    init_();
  }

  public static ForecastAdapter_ getInstance_(Context context) {
    return new ForecastAdapter_(context);
  }

  public static ForecastAdapter_ getInstance_(Context context, Object rootFragment) {
    return new ForecastAdapter_(context, rootFragment);
  }

  private void init_() {
    this.settingsManager = SettingsManager_.getInstance_(appContext);
    // Each init_ call makes a fresh WeatherHelper_ and passes the stored rootFragment along, so
    // rebind also replaces the helper.
    this.weatherHelper = WeatherHelper_.getInstance_(appContext, rootFragment);
  }

  public void rebind(Context context) {
    this.appContext = context;
    init_();
  }
}
