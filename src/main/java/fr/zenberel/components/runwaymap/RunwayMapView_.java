/*
 * Subclass built on AndroidAnnotations support classes that binds RunwayMapView's child views and
 * sets up threading for several of its methods. Each constructor registers this view with an
 * OnViewChangedNotifier and injects the LocationManager. onFinishInflate, whether called by the
 * inflater or by a build factory, inflates lp_runway_view once and triggers onViewChanged, which
 * assigns the fields that init depends on. loadStationSlope runs on a background executor, while
 * setTileViewConfig and loadLevel are moved to the main thread when called off it.
 */
package fr.zenberel.components.runwaymap;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import fr.zenberel.components.runwaymap.model.StationSlope;
import fr.zenberel.modules.common.location.LocationManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RunwayMapView_ extends RunwayMapView
    implements HasViews, OnViewChangedListener {

  /**
   * Stops the layout from being inflated twice, because the build factories call onFinishInflate
   * themselves.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public RunwayMapView_(Context context) {
    super(context);
    init_();
  }

  public RunwayMapView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public RunwayMapView_(Context context, AttributeSet attrs,
                        int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RunwayMapView_(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  /**
   * A view must come from build or from XML inflation before init is called; otherwise tileView
   * and the state views are still null.
   */
  public static RunwayMapView build(Context context) {
    RunwayMapView_ instance = new RunwayMapView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.lp_runway_view, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // This view's own notifier is installed only while registering and injecting, and the
    // previously installed notifier is then put back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    locationManager = LocationManager_.getInstance_(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  public static RunwayMapView build(Context context, AttributeSet attrs) {
    RunwayMapView_ instance = new RunwayMapView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static RunwayMapView build(Context context, AttributeSet attrs, int defStyle) {
    RunwayMapView_ instance = new RunwayMapView_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static RunwayMapView build(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
    RunwayMapView_ instance = new RunwayMapView_(context, attrs, defStyleAttr, defStyleRes);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup uses findViewById on this view, so an id missing from lp_runway_view leaves its
    // field null for init.
    loading = hasViews.internalFindViewById(R.id.loading);
    downloading = hasViews.internalFindViewById(R.id.downloading);
    button = hasViews.internalFindViewById(R.id.download_sd_level_button);
    progressBar = hasViews.internalFindViewById(R.id.download_progress_bar);
    empty = hasViews.internalFindViewById(R.id.empty);
    tileView = hasViews.internalFindViewById(R.id.tileView);
  }

  @Override
  protected void setTileViewConfig(final StationSlope stationSlope) {
    // loadStationSlope calls this from a background thread, so the TileView update is queued on
    // the UI thread with no delay.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.setTileViewConfig(stationSlope);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          RunwayMapView_.super.setTileViewConfig(stationSlope);
        }
      }, 0L);
    }
  }

  @Override
  protected void loadLevel(final MapLevel level, final boolean downloaded) {
    // Downloads and other callers may arrive off the main thread; the image is always set on the
    // UI thread.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.loadLevel(level, downloaded);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          RunwayMapView_.super.loadLevel(level, downloaded);
        }
      }, 0L);
    }
  }

  @Override
  void loadStationSlope() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          RunwayMapView_.super.loadStationSlope();
        } catch (Throwable e) {
          // An exception from the slope parse is passed to the default uncaught exception handler
          // instead of staying inside the executor task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
