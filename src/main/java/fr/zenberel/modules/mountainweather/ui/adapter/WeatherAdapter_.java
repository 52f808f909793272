/*
 * Subclass of WeatherAdapter built through getInstance_, which returns a new object on every call.
 * init_ sets the inherited weatherHelper and settingsManager from appContext, and rebind repeats
 * that for a new context.
 */
package fr.zenberel.modules.mountainweather.ui.adapter;

import android.content.Context;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.mountainweather.ui.WeatherHelper_;

public final class WeatherAdapter_ extends WeatherAdapter {
  private Context appContext;
  private Object rootFragment;

  private WeatherAdapter_(Context context) {
    this.appContext = context;
    init_();
  }

  private WeatherAdapter_(Context context, Object rootFragment) {
    this.appContext = context;
    this.rootFragment = rootFragment;
    init_();
  }

  public static WeatherAdapter_ getInstance_(Context context) {
    return new WeatherAdapter_(context);
  }

  public static WeatherAdapter_ getInstance_(Context context, Object rootFragment) {
    return new WeatherAdapter_(context, rootFragment);
  }

  private void init_() {
    // Each init_ call makes a fresh WeatherHelper_ and passes the stored rootFragment along, so
    // rebind also replaces the helper.
    this.weatherHelper = WeatherHelper_.getInstance_(appContext, rootFragment);
    this.settingsManager = SettingsManager_.getInstance_(appContext);
  }

  public void rebind(Context context) {
    this.appContext = context;
    init_();
  }
}
