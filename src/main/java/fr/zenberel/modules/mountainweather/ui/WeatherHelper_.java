/*
 * Subclass of WeatherHelper that wires its dependencies by hand: each getInstance_ call builds a
 * new object, and init_ fills the inherited settingsManager and context from the stored
 * appContext.
 */
package fr.zenberel.modules.mountainweather.ui;

import android.content.Context;

import fr.zenberel.modules.common.SettingsManager_;

public final class WeatherHelper_ extends WeatherHelper {
  private Context appContext;
  private Object rootFragment;

  private WeatherHelper_(Context context) {
    this.appContext = context;
    init_();
  }

  private WeatherHelper_(Context context, Object rootFragment) {
    this.appContext = context;
    this.rootFragment = rootFragment;
    init_();
  }

  public static WeatherHelper_ getInstance_(Context context) {
    return new WeatherHelper_(context);
  }

  public static WeatherHelper_ getInstance_(Context context, Object rootFragment) {
    return new WeatherHelper_(context, rootFragment);
  }

  private void init_() {
    this.settingsManager = SettingsManager_.getInstance_(appContext);
    this.context = appContext;
  }

  /**
   * Swapping the context re-runs init_, so both fields follow the new context while rootFragment
   * is kept.
   */
  public void rebind(Context context) {
    this.appContext = context;
    init_();
  }
}
