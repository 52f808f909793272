/*
 * Android view that shows a zoomable slope map image in a TileView, chooses which map resolution
 * to show or download, and places markers such as the user's position. init needs the child views
 * already bound (RunwayMapView_ fills tileView, progressBar and the state views). It then sets up
 * a UIStateDelegate, picks HD or SD from assets or downloads, and starts parsing the station
 * slopes. The state becomes DATA only once the slopes are parsed and the image is loaded,
 * whichever finishes last. SD and HD downloads report through separate listeners, and HD events go
 * to the callback given to downloadHd.
 */
package fr.zenberel.components.runwaymap;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import fr.zenberel.components.runwaymap.model.SlopePathPoint;
import fr.zenberel.components.runwaymap.model.StationSlope;
import fr.zenberel.modules.common.download.DownloadManager;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.LocationUtils;

import java.io.File;

public class RunwayMapView extends FrameLayout {
  /**
   * Limit, in the units returned by getDistance, beyond which getClosestPointFromLocation returns
   * no point.
   */
  private static final int TOO_FAR_LIMIT = 500;
  TileView tileView;

  ProgressBar progressBar;

  View empty;

  View loading;

  View downloading;

  View button;

  LocationManager locationManager;

  private UIStateDelegate stateDelegate;

  private MapData mapData;

  /**
   * Stays null until loadStationSlope has run, or when the parser yields no station.
   */
  protected StationSlope stationSlope = null;

  /**
   * Lets the image callbacks know the slope half of loading is done, so they may switch to DATA.
   */
  private boolean slopeParsed;

  private ImageView gpsMarker;

  private LocationSource locationSource;

  private ZoomListener zoomListener;

  public RunwayMapView(Context context) {
    super(context);
  }

  public RunwayMapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RunwayMapView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RunwayMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void init(MapData mapData) {
    init(mapData, null);
  }

  public void init(MapData mapData, UIStateDelegate.OnStateChangeListener listener) {
    this.mapData = mapData;
    // The state views must already be bound. The state stays PERMISSIONS until an image and slopes
    // are both ready, a dialog is answered, or an error arrives.
    stateDelegate = new UIStateDelegate(downloading, null, empty, loading, null);
    stateDelegate.setListener(listener);
    stateDelegate.setState(UIStateDelegate.UIState.PERMISSIONS);

    // swipe to center on data loading state change
    tileView.getImage().setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
      @Override
      public void onReady() {
        // Image loading and slope parsing race each other: whichever of this callback and
        // loadStationSlope finishes second switches to DATA. The recentring is posted to run on a
        // later pass of the message queue.
        if (slopeParsed) {
          stateDelegate.setState(UIStateDelegate.UIState.DATA);
          tileView.post(() -> tileView.getImage().resetScaleAndCenter());
        }
      }

      @Override
      public void onImageLoaded() {
        if (slopeParsed) {
          stateDelegate.setState(UIStateDelegate.UIState.DATA);
          tileView.post(() -> tileView.getImage().resetScaleAndCenter());
        }
      }

      @Override
      public void onPreviewLoadError(Exception e) {
        stateDelegate.error(e);
      }

      @Override
      public void onImageLoadError(Exception e) {
        stateDelegate.error(e);
      }

      @Override
      public void onTileLoadError(Exception e) {
        stateDelegate.error(e);
      }

      @Override
      public void onPreviewReleased() {

      }
    });

    // HD is preferred over SD when either is embedded or downloaded. A level is shown from its
    // downloaded file when one exists, otherwise from assets. When neither level can be shown, the
    // user is offered the SD download.
    boolean validMap = false;
    if (MapLevel.HD.isMapAvailable(getContext(), mapData)) {
      loadLevel(MapLevel.HD, MapLevel.HD.isMapDownloaded(getContext(), mapData));
      validMap = true;
      checkForUpdate(MapLevel.HD);
    } else if (MapLevel.SD.isMapAvailable(getContext(), mapData)) {
      loadLevel(MapLevel.SD, MapLevel.SD.isMapDownloaded(getContext(), mapData));
      validMap = true;
      checkForUpdate(MapLevel.SD);
    } else if (MapLevel.HD.isMapDownloaded(getContext(), mapData)){
      download(MapLevel.HD);
    }
    if (!validMap) {
      displayDownloadSDLevelDialog();
    }

    // Lets the user reopen the SD download offer, for instance after declining it.
    button.setOnClickListener(v -> displayDownloadSDLevelDialog());

    loadStationSlope();
  }

  private void checkForUpdate(MapLevel level) {
    // The update is only offered; nothing is downloaded unless the user confirms.
    if (level.needUpdate(getContext(), mapData)) {
      DialogUtils.confirmDialog(getContext(), R.string.lp_runway_need_to_download_map_title, R.string.lp_runway_update_message, (dialog, which) -> {
        download(level);
      }).show();
    }
  }

  void loadStationSlope() {
    Context context = getContext();
    if (context!= null) {
      // In RunwayMapView_ this runs on a background thread, so setTileViewConfig is moved to the
      // UI thread there and the DATA switch is posted here.
      stationSlope = new SlopeParser(mapData).getStation(context);
      setTileViewConfig(stationSlope);
      slopeParsed = true;
      if (tileView.isImageLoaded()) {
        // the image is already loaded, only the state has to switch to data
        post(() -> stateDelegate.setState(UIStateDelegate.UIState.DATA));
      }
    }
  }

  protected void setTileViewConfig(StationSlope stationSlope) {
    if (stationSlope != null) {
      tileView.setDrawingConfig(stationSlope.getWayWidth(), stationSlope.getWayNameSize());
    }
  }

  protected void loadLevel(MapLevel level, boolean downloaded) {
    if (downloaded) {
      tileView.setImageUri(level.getDownloadedImagePath(getContext(), mapData), level);
    } else {
      tileView.setImageAsset(level.getEmbeddedImagePath(getContext(), mapData), level);
    }
  }

  private void displayDownloadSDLevelDialog() {
    // Confirming starts the SD download; declining or cancelling the dialog sets the EMPTY state.
    Dialog dialog = DialogUtils.confirmDialog(getContext(), getContext().getString(R.string.lp_runway_need_to_download_map_title), getContext().getString(R.string.lp_runway_need_to_download_map_message),
            (dialog1, which) -> downloadSDLevel(),
            (dialog2, which) -> stateDelegate.setState(UIStateDelegate.UIState.EMPTY));
    dialog.setOnCancelListener(dialog3 -> stateDelegate.setState(UIStateDelegate.UIState.EMPTY));
    dialog.show();
  }

  private void downloadSDLevel() {
    stateDelegate.setState(UIStateDelegate.UIState.LOADING);
    // The bar stays indeterminate until the first progress callback switches it to a 0 to 100
    // percentage.
    progressBar.setMax(100);
    progressBar.setIndeterminate(true);
    progressBar.setProgress(0);
    download(MapLevel.SD);
  }

  private void download(MapLevel level) {
    // HD downloads report through hdDownloadListener and so through downloadCallback; every other
    // level uses sdDownloadListener, which drives the progress bar.
    level.download(getContext(), mapData, level == MapLevel.HD ? hdDownloadListener : sdDownloadListener);
  }

  private DownloadManager.DownloadListener sdDownloadListener = new DownloadManager.DownloadListener() {
    @Override
    public void downloadProgressPercent(int percent) {
      progressBar.setIndeterminate(false);
      progressBar.setProgress(percent);
    }

    @Override
    public void downloadFailed() {
      Toast.makeText(getContext(), getContext().getString(R.string.lp_runway_download_map_failed), Toast.LENGTH_SHORT).show();
      stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
    }

    @Override
    public void downloadEnded() {
      // remove HD level
      File f = new File(MapLevel.HD.getDownloadedImagePath(getContext(), mapData));
      f.delete();
      if (getParent() != null) { // only while the view is still attached
        post(() -> loadLevel(MapLevel.SD, true));
      }
    }
  };

  /**
   * Set by downloadHd. While it is null, HD progress and failure are dropped.
   */
  private DownloadManager.DownloadListener downloadCallback;

  private DownloadManager.DownloadListener hdDownloadListener = new DownloadManager.DownloadListener() {
    @Override
    public void downloadProgressPercent(int percent) {
      if (downloadCallback != null) {
        downloadCallback.downloadProgressPercent(percent);
      }
    }

    @Override
    public void downloadFailed() {
      if (downloadCallback != null) {
        downloadCallback.downloadFailed();
      }
    }

    @Override
    public void downloadEnded() {
      // The caller's callback and the HD reload run together on the UI thread through post; unlike
      // the SD listener, a failure shows no toast.
      if (getParent() != null) {
        post(() -> {
          if (downloadCallback != null) {
            downloadCallback.downloadEnded();
          }
          loadLevel(MapLevel.HD, true);
        });
      }
    }
  };

  public void displayUserMarker(float x, float y) {
    if (gpsMarker != null) {
      tileView.removeMarker(gpsMarker);
    }
    // Only one user marker is kept, so the previous one is removed first. Its anchor offsets are
    // -0.5/-1, unlike the -0.5/-0.5 used by addMarker.
    gpsMarker = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.lp_runway_map_user_position, this, false);
    tileView.addMarker(gpsMarker, x, y, -0.5f, -1f, TileView.MarkerType.OTHER);
  }

  public void hideUserMarker() {
    if (gpsMarker != null) {
      tileView.removeMarker(gpsMarker);
      gpsMarker = null;
    }
  }

  public SlopePathPoint getClosestPointFromLocation(double latitude, double longitude) {
    SlopePathPoint closestFromLastStation = null;
    if (locationSource != null) {
      closestFromLastStation = locationSource.getClosestPointFromLocation(latitude, longitude);
    }
    SlopePathPoint closestFromCurrentStation = null;
    if (stationSlope != null) {
      closestFromCurrentStation = stationSlope.getClosestPointFromLocation(latitude, longitude);
    }
    // A missing point has distance Float.MAX_VALUE, and ties go to the current station. Example:
    // last 120 and current 800 returns the last point; current 600 and last missing fails the 500
    // limit and returns null.
    float currStationDistance = getDistance(closestFromCurrentStation, latitude, longitude);
    float lastStationDistance = getDistance(closestFromLastStation, latitude, longitude);

    // keep the nearer of both points, if it is close enough
    if (lastStationDistance < currStationDistance) {
      if (lastStationDistance < TOO_FAR_LIMIT) {
        return closestFromLastStation;
      }
    } else {
      if (currStationDistance < TOO_FAR_LIMIT) {
        return closestFromCurrentStation;
      }
    }
    return null;
  }

  /**
   * Calculate distance user is on or close to slope
   * @param slope may be null
   * @return a big value if undefined, positive value
   */
  public float getDistance(SlopePathPoint slope, double latitude, double longitude) {
    // A coordinate of exactly 0, on the user or slope side, counts as unset and also yields
    // Float.MAX_VALUE.
    if (latitude != 0 && longitude != 0 && slope != null && slope.getLocation() != null && slope.getLocation().getLat() != 0
        && slope.getLocation().getLng() != 0) {
      return LocationUtils.distance(latitude, longitude, slope.getLocation().getLat(),
          slope.getLocation().getLng());
    }
    return Float.MAX_VALUE;
  }

  public void addMarker(View markerView, float x, float y, TileView.MarkerType markerType) {
    tileView.addMarker(markerView, x, y, -0.5f, -0.5f, markerType);
  }

  public void removeMarker(View markerView) {
    tileView.removeMarker(markerView);
  }

  public void removeAllMarkers() {
    tileView.removeAllMarkers();
  }

  /**
   * Slide to x/y position and center on the map given 0 < x < 1 and 0 < y < 1, 0 being left/top, 1 being right/bottom
   */
  public void slideToAndCenter(float x, float y) {
    // Posted with a 200 ms delay on the tile view's queue, so this returns before the slide
    // starts.
    tileView.postDelayed(() -> tileView.slideToAndCenter(x, y), 200);
  }

  /**
   * Make the map slide to center
   */
  public void animateToCenter() {
    slideToAndCenter(0.5f, 0.5f);
  }

  public TileView getTileView() {
    return tileView;
  }

  public MapData getMapData() {
    return mapData;
  }

  public UIStateDelegate.UIState getState() {
    return stateDelegate.getState();
  }

  public StationSlope getStationSlope() {
    return stationSlope;
  }

  public boolean isSlopeParsed() {
    return slopeParsed;
  }

  public void downloadHd(DownloadManager.DownloadListener callback) {
    downloadCallback = callback;
    download(MapLevel.HD);
  }

  public boolean showHdButton() {
    // True whenever no HD image is embedded or downloaded.
    return !MapLevel.HD.isMapAvailable(getContext(), mapData);
  }

  public boolean showLocationButton() {
    // A location can only be placed once an image is shown and slopes are parsed.
    return tileView.isImageLoaded() && stationSlope != null;
  }

  public void setLocationSource(LocationSource locationSource) {
    this.locationSource = locationSource;
  }

  public void setZoomListener(ZoomListener zoomListener) {
    this.zoomListener = zoomListener;
    if (zoomListener != null) {
      // Zoom is reported as 100 * minScale / scale: with minScale 0.5 and a new scale of 2 this
      // gives 25. getZoom uses the same formula.
      tileView.setOnStateChangedListener(new SubsamplingScaleImageView.DefaultOnStateChangedListener() {
        @Override
        public void onScaleChanged(float newScale, int origin) {
          if (RunwayMapView.this.zoomListener != null) {
            RunwayMapView.this.zoomListener.onZoomChanged(100 * tileView.getMinScale() / newScale);
          }
        }
      });
    } else {
      // Passing null removes the state listener from the tile view.
      tileView.setOnStateChangedListener(null);
    }
  }

  public float getZoom() {
    return 100f * tileView.getMinScale() / tileView.getScale();
  }

  public interface LocationSource {
    SlopePathPoint getClosestPointFromLocation(double latitude, double longitude);
  }

  public interface ZoomListener {
    void onZoomChanged(float scale);
  }

  public interface RequestLocationPermission {
    boolean requestLocationPermission();
  }
}
