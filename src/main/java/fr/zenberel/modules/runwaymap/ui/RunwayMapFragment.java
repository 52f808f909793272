/*
 * Shows a ski-area map with category markers, live way states, a way filter, text search and the
 * user's GPS position. afterViews wires the views and asks TileMarkerManager for categories;
 * onDataRetrieved, and onStateChange when the map state changes, run the same chain:
 * loadWayIntoMarker copies marker arguments onto Way objects, setFilterWays feeds the filter,
 * createMarkerHolders rebuilds every marker view, and updateMarkersVisibility decides which of
 * them show. These steps share selectedCategories, allHolders, ways, filteredWays and wayId, so
 * their order matters. While resumed, a Timer asks for fresh data every minute, and location
 * tracking runs once the map shows data.
 */
package fr.zenberel.modules.runwaymap.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.components.runwaymap.TileView;
import fr.zenberel.components.runwaymap.TileView.MarkerType;
import fr.zenberel.components.runwaymap.model.GpsPosition;
import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Link;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.components.runwaymap.model.SlopePathPoint;
import fr.zenberel.components.runwaymap.model.StationSlope;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.components.runwaymap.model.WayMaintenance;
import fr.zenberel.components.runwaymap.model.WayRepresentation;
import fr.zenberel.components.runwaymap.model.WayState;
import fr.zenberel.components.runwaymap.model.WayType;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.KioskConfigurationManager;
import fr.zenberel.modules.common.download.DownloadManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.ui.AutoHideView;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.ui.UIStateDelegate.UIState;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.EnumUtils;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.core.TileMarkerManager;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategories;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategory;
import fr.zenberel.modules.runwaymap.core.model.MarkerHolder;
import fr.zenberel.modules.runwaymap.core.model.TileMarker;
import fr.zenberel.modules.runwaymap.core.model.TileMarker.MapType;
import fr.zenberel.modules.runwaymap.core.model.ZoomArea;
import fr.zenberel.modules.runwaymap.ui.adapter.CategoryAdapter;
import fr.zenberel.modules.runwaymap.ui.adapter.HelpAdapter;
import fr.zenberel.modules.runwaymap.ui.adapter.SearchAdapter;
import fr.zenberel.modules.runwaymap.ui.carousel.CarouselLayoutManager;
import fr.zenberel.modules.runwaymap.ui.carousel.CarouselZoomPostLayoutListener;
import fr.zenberel.modules.runwaymap.ui.carousel.CenterScrollListener;
import fr.zenberel.modules.runwaymap.ui.filter.FilterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Acts as the listener for cached category data, map state, carousel selection, search clicks,
 * item block closing, HD download progress, filtering and the map's location source, so most of
 * its behaviour is driven from these callbacks.
 */
public class RunwayMapFragment extends AbstractModuleFragment implements ApiCache.Callback<GalleryCategories>,
        UIStateDelegate.OnStateChangeListener, CategoryAdapter.OnEvent,
        ArrayListRecyclerAdapter.OnClickListener<RunwayMapFragment.ItemSearch>, ItemBlock.OnClose,
        DownloadManager.DownloadListener, RunwayMapView.LocationSource, FilterView.FilterListener {
    /**
     * Bundle keys used by onSaveInstanceState and onActivityCreated: selected carousel category
     * ids as a long array, and the selected way id.
     */
    private static final String SELECT_CATEGORIES = "SELECT_CATEGORIES";
    private static final String SELECTED_WAY = "SELECTED_WAY";
    /**
     * Location fixes whose reported accuracy (metres, from Location.getAccuracy) is above 100 are
     * not shown: the user marker is hidden and the location button keeps blinking.
     */
    private final static int NEEDED_ACCURACY = 100;
    View labelContainer;
    View carousel;
    View toolbar;
    EditText searchText;
    RunwayMapView map;
    ConstraintLayout mapContainer;
    RecyclerView searchList;
    View searchClear;
    RecyclerView categoryList;
    View itemBlock;
    View searchButton;
    AppCompatImageButton filterButton;
    RecyclerView filterList;
    View filterArrow;
    AppCompatImageButton floatingCategoryButton;
    TextView itemLabel;
    View searchBlock;
    View searchCancel;
    View back;
    View help;
    View hd_button;
    View hd_button_container;
    View hd_progress;
    ImageView updateStatus;
    View location_button;
    View navigationBar;
    /**
     * Subclasses can set these before afterViews; showBackButton is forced to false there whenever
     * the fragment is nested in a parent fragment.
     */
    protected boolean showHelpButton = true;
    protected boolean showHDButton = true;
    protected boolean showLocationButton = true;
    protected boolean showBackButton = true;
    /**
     * If UI should be in fullscreen mode.
     */
    protected boolean fullScreen = true;
    /**
     * Id of the selected marker; 0 means none, as set by clearSelectedMarker, and refreshState
     * reselects it only when it is above 0. Saved and restored with the instance state.
     */
    protected long wayId;
    /**
     * Pending selection by this id, kept by selectPRL when no matching representation exists yet;
     * refreshState retries it while wayId is not above 0.
     */
    protected String infoneigeId;
    /**
     * When null, afterViews returns at once and showMarkers ignores every call.
     */
    protected MapData mapData;
    /**
     * Loads the category data; its answers come back to this fragment through the
     * ApiCache.Callback methods.
     */
    private final TileMarkerManager tileMarkerManager = new TileMarkerManager();
    /**
     * Marker holders of the floating category and of all carousel categories.
     */
    private final List<MarkerHolder> allHolders = new ArrayList<>();
    /**
     * Categories whose markers are currently shown; updateMarkersVisibility shows a holder only if
     * its category is in this list. showMarkers checks contains before adding, so an entry appears
     * once.
     */
    private final List<GalleryCategory> selectedCategories = new ArrayList<>();
    /**
     * Last answer that had a carousel icon list; stays null until then, and most methods return
     * early while it is null.
     */
    private GalleryCategories categories;
    /**
     * The category holding both lift and slope markers, taken out of the carousel list and
     * switched on and off with its own floating button.
     */
    private GalleryCategory floatingCategory;
    private CategoryAdapter adapter;
    private SearchAdapter searchAdapter;
    private AutoHideView labelAnimator;
    /**
     * Highlighted holder; createHolders points it at the rebuilt holder with the same marker id so
     * the highlight survives a rebuild.
     */
    private MarkerHolder selectedMarker;
    private ItemBlock itemBlockDelegate;
    private FilterView filterViewDelegate;
    private MapPointClickListener listener;
    /**
     * Way objects linked to markers by loadWayIntoMarker, at most one per id; this is the list
     * given to the filter.
     */
    private final ArrayList<Way> ways = new ArrayList<>();
    /**
     * Last list reported by the filter. Schedule and tamping markers show only when their id is in
     * it, so they stay hidden until the filter first reports.
     */
    private List<Way> filteredWays = new ArrayList<>();
    /**
     * Replaced in scheduleRefresh, because a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    private CarouselLayoutManager layoutManager;
    /**
     * Whether the zoom was above getZoomLevelSlope at the last visibility pass; the zoom listener
     * compares against it to rerun that pass only when the threshold is crossed.
     */
    private boolean hideSlope = false;
    /**
     * Starts true, so the floating category's markers show as soon as that category is found.
     */
    private boolean floatCategoryMarkersDisplayed = true;
    private boolean filterDisplayed = false;
    private boolean isFullScreen = false;
    private boolean showFilter = false;
    /**
     * Guards against asking for location updates twice with the same callback, and lets
     * stopUserLocationTracking do nothing when nothing runs.
     */
    private boolean isTrackingInProgress = false;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    /**
     * Null when there is no fix or the last fix was less accurate than NEEDED_ACCURACY;
     * updateUserMarker hides the marker in that case.
     */
    private Location lastUserLocation = null;
    /**
     * Registered in onResume and unregistered in onPause; each GPS provider toggle starts tracking
     * without fetching the last location, or stops it.
     */
    private final BroadcastReceiver providerChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                startUserLocationTracking(false);
            } else {
                stopUserLocationTracking();
            }
        }
    };

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);

        // The top bar is shown only outside full-screen mode.
        topBarConfig.setVisible(!fullScreen);
        topBarConfig.setTitle(getString(R.string.lp_runway_map_action_bar_title));
    }

    /**
     * Runs once the view fields are bound. Steps are ordered so that labelAnimator,
     * itemBlockDelegate, filterViewDelegate and adapter exist before refreshState and the first
     * data answer use them; with a null mapData nothing is wired at all.
     */
    void afterViews() {
        if (mapData == null) {
            return;
        }

        initUserLocationTracking();

        // Carousel orientation: vertical in landscape, horizontal otherwise
        int orientation;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = RecyclerView.VERTICAL;
        } else {
            orientation = RecyclerView.HORIZONTAL;
        }

        // The category label hides itself after 3000 ms; it is pinned to the bottom when the
        // carousel is vertical (landscape) and to the top otherwise.
        labelAnimator = new AutoHideView(labelContainer, 3000, orientation != RecyclerView.HORIZONTAL ? Gravity.BOTTOM : Gravity.TOP);
        itemBlockDelegate = new ItemBlock(this, mapData, itemBlock, this);
        filterViewDelegate = new FilterView(filterList, filterArrow, this);
        filterButton.setOnClickListener(v -> toggleFilter());
        floatingCategoryButton.setOnClickListener(v -> toggleMainCategoryMarkers());

        // Registers this fragment as the map's RunwayMapView.LocationSource; its
        // getClosestPointFromLocation is defined below.
        map.init(mapData, this);
        map.setLocationSource(this);
        // Tapping the map background closes the item block and drops the current selection.
        map.getTileView().setBackgroundClickListener(v -> {
            itemBlockDelegate.hide();
            clearSelectedMarker();
        });

        help.setVisibility(showHelpButton ? View.VISIBLE : View.GONE);
        help.setOnClickListener(v -> helpButton());
        if (getParentFragment() != null) {
            showBackButton = false;
        }
        back.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        initSearch();

        adapter = new CategoryAdapter(this);
        layoutManager = new CarouselLayoutManager(orientation, false);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        // The carousel lays out at most 7 items at once.
        layoutManager.setMaxVisibleItems(7);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setHasFixedSize(true);
        categoryList.setAdapter(adapter);
        categoryList.addOnScrollListener(new CenterScrollListener());

        // Negative positions and empty slots are ignored. In single-select mode, scrolling a
        // category to the centre also selects it, which is why the adapter is told here and not
        // only on a tap.
        layoutManager.addOnItemSelectionListener(adapterPosition -> {
            if (adapterPosition < 0) {
                return;
            }

            GalleryCategory category = adapter.getItem(adapterPosition);
            if (category == null) {
                return;
            }

            // show value
            if (itemLabel != null) {
                itemLabel.setText(category.getName());
                labelAnimator.show();
            }

            if (categories != null && !categories.isCarouselIconMultiSelect()) {
                adapter.setSelected(category, true);
            }
        });

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(categoryList);

        map.setZoomListener(currentZoom -> {
            // Reruns marker visibility only on a crossing of the slope zoom level. Example with
            // getZoomLevelSlope 3 and hideSlope false: zooming to 4 gives 4 > 3 and !hideSlope, so
            // the pass runs and sets hideSlope to true; going on to 5 matches neither case and
            // skips it.
            if (categories != null && ((hideSlope && currentZoom <= categories.getZoomLevelSlope()) || (!hideSlope && currentZoom > categories.getZoomLevelSlope()))) {
                updateMarkersVisibility();
            }
            if (categories != null && map != null && map.getTileView() != null) {
                // Way names are drawn only at zoom levels up to getWayNameZoomLevel.
                map.getTileView().setDrawWayLabel(currentZoom <= categories.getWayNameZoomLevel());
            }
        });

        refreshState();

        // The source id is set before the first request; the loading icon shows until
        // onDataRetrieved or onDataNotRetrieved sets it again.
        tileMarkerManager.setSourceId(sourceId);
        setUpdateIcon(UIState.LOADING);
        tileMarkerManager.retrieveRunways(CacheStrategy.ASYNC_IF_NEEDED, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        scheduleRefresh();

        // Listening to PROVIDERS_CHANGED lets tracking follow the GPS switch while the screen is
        // visible.
        requireActivity().registerReceiver(providerChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // Tracking stopped in onPause starts again once the map shows its data, as in
        // onStateChange.
        if (mapData != null && map.getState() == UIState.DATA) {
            startUserLocationTracking(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling drops the pending refresh; purge removes the cancelled task from the timer's
        // queue.
        timer.cancel();
        timer.purge();

        // Must pair with the registration in onResume, since unregistering a receiver that is not
        // registered throws.
        requireActivity().unregisterReceiver(providerChangeReceiver);
        // Location updates stop while paused, so the GPS does not run for a screen not shown.
        stopUserLocationTracking();
    }

    /**
     * Rebuilds markers and refreshes the UI when the map state changes.
     */
    @Override
    public void onStateChange(UIState state) {
        // The station slope data may only be available after the map state changes, so ways are
        // linked again, the filter refed and all marker views rebuilt before the state is
        // refreshed and the view reset.
        loadWayIntoMarker();
        setFilterWays();
        createMarkerHolders();
        refreshState();
        resizeFix();

        if (state == UIState.DATA) {
            // Unlike the provider receiver, this start fetches the last known location first so
            // the user marker shows without waiting for the first update.
            startUserLocationTracking(true);
        }
    }

    /**
     * Hides or shows the navigation bar and carousel together; this is separate from the
     * fullScreen field, which controls the top bar.
     */
    private void toggleFullScreen() {
        isFullScreen = !isFullScreen;
        if (isFullScreen) {
            navigationBar.setVisibility(View.GONE);
            carousel.setVisibility(View.GONE);
        } else {
            navigationBar.setVisibility(View.VISIBLE);
            carousel.setVisibility(View.VISIBLE);
        }
    }

    private void helpButton() {
        if (getActivity() == null) {
            return;
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.lp_runway_map_help_dialog, ((ViewGroup) getView()), false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Before any data arrives, categories is null and the help list is built as if ways were
        // not drawn.
        recyclerView.setAdapter(new HelpAdapter(categories != null && categories.isDrawWays()));

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lp_runway_map_help)
                .setPositiveButton(android.R.string.ok, null)
                .setView(view)
                .create()
                .show();
    }

    @Override
    public void onDataRetrieved(GalleryCategories data, DateTime timeStamp, boolean fromCache, Exception e) {
        // An answer for a map already left (its views are gone) is dropped; showing it again loads
        // anew.
        if (isActivityFinished()) {
            return;
        }

        // The update icon follows the exception, while the data itself is still applied below
        // whenever it carries a carousel icon list.
        UIState uiState = e == null ? UIState.DATA : UIState.ERROR;
        setUpdateIcon(uiState);

        // An answer without a carousel icon list leaves the previous categories in place and
        // returns before scheduleRefresh, so this path leaves no new refresh pending.
        if (data.getCarouselIcons() == null) {
            return;
        }

        categories = data;

        // Runs while the floating category is still inside the carousel list, so its markers get
        // their Way data too; the Lift and Slope checks below rely on that data.
        loadWayIntoMarker();

        if (categories.isDrawWays()) {
            showFilter = true;
            if (categories.getCarouselIcons() != null) {
                // The floating category is the first carousel category with at least one marker
                // whose data is a Lift and one whose data is a Slope; the null default makes find
                // return null when none qualifies.
                floatingCategory = Iterables.find(categories.getCarouselIcons(),
                        category -> category != null
                                && category.getSkiIcons() != null && Iterables.any(category.getSkiIcons(),
                                marker -> marker != null && marker.getData() instanceof Lift)
                                && Iterables.any(category.getSkiIcons(),
                                marker -> marker != null && marker.getData() instanceof Slope), null);

                if (floatingCategory != null) {
                    // Taking it out of the carousel list keeps it off the carousel; its icon is
                    // loaded into the floating button instead.
                    categories.getCarouselIcons().remove(floatingCategory);
                    Picasso.get().load(floatingCategory.getCarouselUrl()).into(floatingCategoryButton);
                }

                if (floatCategoryMarkersDisplayed) {
                    setMainCategoryMarkersEnabled(true);
                }
            }
        } else {
            showFilter = false;
        }

        // The label starts on the first carousel category's name.
        if (!categories.getCarouselIcons().isEmpty()) {
            itemLabel.setText(categories.getCarouselIcons().get(0).getName());
            labelAnimator.show();
        }

        // Single mode when the data forbids multi-select, so the adapter keeps only one category
        // selected.
        adapter.setSingleMode(!categories.isCarouselIconMultiSelect());
        adapter.setCategories(data.getCarouselIcons());

        // Same order as in onStateChange: feed the filter, rebuild marker views, then set
        // visibility; refreshState may then reselect wayId, and the next refresh is scheduled
        // last.
        setFilterWays();
        createMarkerHolders();

        updateMarkersVisibility();
        refreshState();
        scheduleRefresh();
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        if (isActivityFinished()) {
            return;
        }

        // On failure the current categories and markers stay, and another try is scheduled one
        // minute later.
        scheduleRefresh();
        refreshState();
        setUpdateIcon(UIState.ERROR);
    }

    /**
     * Load ways into markers (state, message...)
     */
    private void loadWayIntoMarker() {
        if (categories == null || map == null || map.getStationSlope() == null) {
            return;
        }
        Logger.info("Load way into marker");
        ways.clear();

        if (categories.getCarouselIcons() != null) {
            List<GalleryCategory> allCategories = new ArrayList<>(categories.getCarouselIcons());
            if (floatingCategory != null) {
                // The floating category goes first, so its markers are processed before the
                // carousel ones.
                allCategories.add(0, floatingCategory);
            }
            for (GalleryCategory category : allCategories) {
                if (category.getSkiIcons() != null) {
                    for (TileMarker iconMarker : category.getSkiIcons()) {
                        if (iconMarker.getMapType() != TileMarker.MapType.SCHEDULE && iconMarker.getMapType() != TileMarker.MapType.TAMPING) {
                            continue;
                        }
                        long id = iconMarker.getId();

                        // Get way
                        Way way = Iterables.find(ways,
                                way1 -> way1 != null && way1.getId() == id, null);
                        WayRepresentation representation = map.getStationSlope().getWayRepresentation(id);
                        if (way == null && representation != null) {
                            // A Way is created only when it is not already in ways and the station
                            // slope knows a representation for the id.
                            way = representation.getWay(mapData.getId());
                            if (way != null) {
                                ways.add(way);
                            }
                        }

                        if (way != null) {
                            Map<String, String> args = iconMarker.getArgs();

                            // The marker add properties to the way
                            way.setState(EnumUtils.fromKey(WayState.values(), args.get("state"), WayState.NONE));
                            way.setHours(args.get("hours"));
                            way.setMessage(args.get("message"));
                            if (way instanceof Lift) {
                                ((Lift) way).setWait(args.get("wait"));
                            }
                            if (iconMarker.getMapType() == MapType.TAMPING && way instanceof Slope) {
                                ((Slope) way).setMaintenanceId(Boolean.parseBoolean(args.get("groomed")) ? WayMaintenance.GROOMED : WayMaintenance.NO_ENTRETIEN);
                            }
                            iconMarker.setData(way);
                        }
                    }
                }
            }
        }
    }

    /**
     * hideSlope is recomputed first because the zoom listener compares against it. A holder starts
     * visible when its category is selected; schedule markers with Way data then get their status
     * and border redrawn, and slope markers with hideOnZoom set are hidden while hideSlope is
     * true.
     */
    private void updateMarkersVisibility() {
        if (map == null || categories == null) {
            return;
        }

        hideSlope = map.getZoom() > categories.getZoomLevelSlope();

        List<MarkerHolder> scheduleMarkers = new ArrayList<>();
        for (MarkerHolder holder : allHolders) {
            TileMarker marker = holder.marker;

            boolean visible = selectedCategories.contains(holder.category);

            // update selected way
            if (visible && marker.getMapType() == MapType.SCHEDULE && marker.getData() instanceof Way) {
                Way way = (Way) marker.getData();

                if (way instanceof Slope) {
                    holder.view.setSlopeStatus((Slope) way);
                    holder.square = false;
                } else {
                    if (way instanceof Lift) {
                        holder.view.setLiftStatus((Lift) way);
                    } else {
                        holder.view.setLinkStatus((Link) way);
                    }
                    // Lift and link markers use square borders; slopes do not.
                    holder.square = true;
                }
                // The selected way gets the highlighted border and is drawn above other markers.
                holder.view.setBackground(CategoryAdapter.getBackgroundBorder(getResources(), wayId == holder.marker.getId(), holder.square, holder.category.getBgColor()));
                if (wayId == holder.marker.getId()) {
                    map.getTileView().putOnTop(holder.view);
                }

                visible = !(way instanceof Slope) || !holder.hideOnZoom || !hideSlope;
            }

            // Schedule and tamping markers also need their id in filteredWays; other map types
            // ignore the filter.
            boolean shouldBeVisible = visible && ((marker.getMapType() != MapType.SCHEDULE && marker.getMapType() != MapType.TAMPING)
                    || Iterables.any(filteredWays, way -> way != null && way.getId() == marker.getId()));

            // If a marker with the same id is already shown, keep the non-schedule one
            if (shouldBeVisible) {
                // scheduleMarkers collects every marker made visible so far, in allHolders order
                // (floating category first). Example with id 12: a visible CLASSIC marker followed
                // by a SCHEDULE marker hides the second; a SCHEDULE marker followed by a CLASSIC
                // one hides the first. Two visible non-schedule markers with the same id both
                // stay.
                MarkerHolder existing = Iterables.find(scheduleMarkers,
                        markerHolder -> markerHolder != null && markerHolder.marker.getId() == holder.marker.getId(), null);
                if (existing != null) {
                    if (holder.marker.getMapType() == MapType.SCHEDULE) {
                        shouldBeVisible = false;
                    } else if (existing.marker.getMapType() == MapType.SCHEDULE) {
                        // Hide the already drawn way
                        existing.view.setVisibility(View.GONE);
                        scheduleMarkers.remove(existing);
                    }
                }
            }

            if (shouldBeVisible) {
                holder.view.setVisibility(View.VISIBLE);
                scheduleMarkers.add(holder);
            } else {
                holder.view.setVisibility(View.GONE);
            }
        }

        // The user marker is placed again after the markers change, without centering the map and
        // without a toast.
        updateUserMarker(false, false);

        map.getTileView().invalidate();
    }

    /**
     * Does nothing unless the data asks for ways to be drawn. Every way is redrawn: filtered ways
     * are added with the flag pair true, false and the rest of ways with false, true. The contains
     * test uses Way equality.
     */
    private void drawFilteredWays(List<Way> filteredWays) {
        if (map == null) {
            return;
        }

        if (categories == null || !categories.isDrawWays()) {
            return;
        }

        List<Way> unWantedWays = Lists.newArrayList(Iterables.filter(ways, way -> !filteredWays.contains(way)));

        map.getTileView().clearWays();

        for (Way wantedWay : filteredWays) {
            map.getTileView().addWay(wantedWay, true, false);
        }

        for (Way unWantedWay : unWantedWays) {
            map.getTileView().addWay(unWantedWay, false, true);
        }

        // Slopes are sorted once, after all ways are added.
        map.getTileView().sortSlopes();
    }

    /**
     * The old Timer is cancelled and a new one is created, because a cancelled java.util.Timer
     * cannot schedule again. This leaves exactly one refresh pending, 60 * 1000 ms from now, and
     * none for an answer that comes after onPause (onResume schedules again).
     */
    private void scheduleRefresh() {
        timer.cancel();
        if (!isResumed()) {
            return;
        }

        timer = new Timer();
        // TimerTask runs on the Timer's own background thread, not the main thread; after one
        // minute it shows the loading icon and asks for the runways again.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.debug("Refresh");
                setUpdateIcon(UIState.LOADING);
                tileMarkerManager.retrieveRunways(CacheStrategy.ASYNC_IF_NEEDED, RunwayMapFragment.this);
            }
        }, 60 * 1000);
    }

    @Override
    public void center(int position) {
        layoutManager.scrollToPosition(position);
    }

    /**
     * Shows a category's markers; calls after the activity is finishing, or before mapData is set,
     * are ignored.
     */
    @Override
    public void showMarkers(GalleryCategory category) {
        if (isActivityFinished()) {
            return;
        }

        if (mapData == null || category == null) {
            return;
        }

        if (!selectedCategories.contains(category)) {
            selectedCategories.add(category);
        }

        updateMarkersVisibility();
    }

    /**
     * Hides a category's markers; removing a category not in the list changes nothing, but the
     * visibility pass still runs.
     */
    @Override
    public void removeMarkers(GalleryCategory category) {
        if (isActivityFinished()) {
            return;
        }

        if (category == null) {
            return;
        }

        // Remove
        selectedCategories.remove(category);

        // && remove the marker from the view
        updateMarkersVisibility();
    }

    protected void removeAllMarkers() {
        if (map == null) {
            return;
        }

        map.removeAllMarkers();
    }

    /**
     * Places one marker view on the map. Markers with a position of 0 or below on either axis are
     * skipped and get no view or click listener on the map, though createHolders still keeps their
     * holder.
     */
    protected void addMarkerView(View view, GalleryCategory category, TileMarker marker, MarkerType type) {
        if (isActivityFinished()) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        float posX = marker.getPosX();
        float posY = marker.getPosY();
        if (posX <= 0 || posY <= 0) {
            return;
        }

        // A view already attached is detached first; any exception from that removal is ignored so
        // the add still runs.
        try {
            if (view.getParent() != null) {
                map.removeMarker(view);
            }
        } catch (Exception ignored) {
        }

        map.addMarker(view, posX, posY, type);
        // The selected way's marker is kept above the others.
        if (wayId == marker.getId()) {
            map.getTileView().putOnTop(view);
        }
        view.setOnClickListener(v -> onMarkerSelected(category, marker));
    }

    /**
     * Resets the selected border to the unselected style and sets wayId to 0. If a step throws,
     * for example map.getTileView() on a null map, the later steps, including the reset of wayId,
     * are skipped silently.
     */
    public void clearSelectedMarker() {
        try {
            map.getTileView().sortMarkers();
            if (selectedMarker != null) {
                selectedMarker.view.setBackground(CategoryAdapter.getBackgroundBorder(getResources(), false, selectedMarker.square, selectedMarker.category.getBgColor()));
                selectedMarker = null;
            }
            wayId = 0;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Select, display tooltip and zoom on way
     *
     * @param id way id
     */
    private void selectWay(long id) {
        if (categories == null || categories.getCarouselIcons() == null) {
            return;
        }

        for (GalleryCategory category : categories.getCarouselIcons()) {
            if (category.getSkiIcons() == null || (!adapter.isSelected(category) && !adapter.getSelectedCategoryIds().isEmpty())) {
                continue;
            }

            for (TileMarker marker : category.getSkiIcons()) {
                if (marker.getId() == id) {
                    adapter.setSelected(category, true);
                    onMarkerSelected(category, marker);
                    return;
                }
            }
        }
    }

    /**
     * Closes the current item block and records the marker id as the selection. In SDK mode with a
     * listener set, the listener decides whether the popup shows; the info id passed is non-null
     * only for SCHEDULE markers whose representation is found.
     */
    private void onMarkerSelected(GalleryCategory category, TileMarker marker) {
        if (map == null) {
            return;
        }

        itemBlockDelegate.hide();

        wayId = marker.getId();

        if (listener != null && ClientConfig.getInstance().isSDKMode()) {
            String infoneige = null;
            if (marker.getMapType() == MapType.SCHEDULE) {
                StationSlope stationSlope = map.getStationSlope();
                if (stationSlope != null) {
                    WayRepresentation representation = stationSlope.getWayRepresentation(marker.getId());
                    if (representation != null) {
                        infoneige = representation.getInfoneigeId();
                    }
                }

            }
            if (listener == null || listener.onMapPointClick(marker.getId(), infoneige, marker.getMapType(), marker.getData())) {
                showPopup(category, marker);
            }
        } else {
            showPopup(category, marker);
        }

        // Highlight the matching marker and center the map on it
        for (MarkerHolder holder : allHolders) {
            if (holder.marker.getId() != marker.getId() || holder.category.getId() != category.getId()) {
                continue;
            }

            selectedMarker = holder;
            holder.view.setBackground(CategoryAdapter.getBackgroundBorder(getResources(), true, holder.square, category.getBgColor()));
            map.getTileView().putOnTop(holder.view);
            // Centering waits 200 ms and checks the map again, since the fragment may have lost
            // its map by then.
            map.postDelayed(() -> {
                if (map != null) {
                    map.slideToAndCenter(holder.marker.getPosX(), holder.marker.getPosY());
                }
            }, 200);
            break;
        }
    }

    /**
     * All marker views are removed and rebuilt; the floating category goes first, which sets the
     * allHolders order that updateMarkersVisibility uses to settle markers sharing an id.
     */
    private void createMarkerHolders() {
        allHolders.clear();

        removeAllMarkers();

        if (floatingCategory != null) {
            createHolders(floatingCategory);
        }
        if (categories != null && categories.getCarouselIcons() != null) {
            for (GalleryCategory category : categories.getCarouselIcons()) {
                createHolders(category);
            }
        }
    }

    /**
     * SCHEDULE markers with Lift or Link data become square LIFT markers and those with Slope data
     * become SLOPE markers using the slope-and-lift check; SCHEDULE markers without way data get
     * no holder. All other map types become OTHER markers showing the category image.
     */
    private void createHolders(GalleryCategory category) {
        Context context = getContext();

        if (context == null) {
            return;
        }

        // Check for slope/lift on same category
        boolean categoryHasPrl = checkCategoryContainsSlopeAndLift(category);
        if (category.getSkiIcons() == null) {
            return;
        }

        for (TileMarker marker : category.getSkiIcons()) {
            MarkerHolder holder = null;
            MarkerType markerType = MarkerType.OTHER;
            if (marker.getMapType() == MapType.SCHEDULE) {
                if (marker.getData() instanceof Lift || marker.getData() instanceof Link) {
                    holder = new MarkerHolder(category, marker, createMarkerView(marker, category.getBgColor(), category.getCarouselUrl(), true), true, false);
                    markerType = MarkerType.LIFT;
                } else if (marker.getData() instanceof Slope) {
                    holder = new MarkerHolder(category, marker, createMarkerView(marker, category.getBgColor(), category.getCarouselUrl(), false), false, categoryHasPrl);
                    markerType = MarkerType.SLOPE;
                }
            } else {
                holder = new MarkerHolder(category, marker, createMarkerView(marker, category.getBgColor(), category.getCarouselUrl(), false), false, false);
            }

            if (holder == null) {
                continue;
            }

            addMarkerView(holder.view, category, holder.marker, markerType);

            // Keeps the highlight across rebuilds by moving selectedMarker to the new holder with
            // the same marker id.
            if (selectedMarker != null && selectedMarker.marker.getId() == holder.marker.getId()) {
                selectedMarker = holder;
            }

            allHolders.add(holder);
        }

        if (map != null) {
            // Sorting once per category fixes the draw order after its markers are added.
            map.getTileView().sortMarkers();
        }
    }

    /**
     * Returns null while the activity is missing or finishing. For SCHEDULE markers, Way data that
     * is neither Slope nor Lift is treated as a Link. The border is highlighted when the marker id
     * equals wayId.
     */
    private WayStateView createMarkerView(TileMarker marker, int color, String url, boolean square) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        WayStateView view = (WayStateView) LayoutInflater.from(getContext()).inflate(R.layout.lp_runway_map_map_item, (ViewGroup) getView(), false);

        if (marker.getMapType() == MapType.SCHEDULE) {
            if (marker.getData() instanceof Way) {
                Way way = (Way) marker.getData();
                if (way instanceof Slope) {
                    view.setSlopeStatus((Slope) way);
                } else if (way instanceof Lift) {
                    view.setLiftStatus((Lift) way);
                } else {
                    view.setLinkStatus((Link) way);
                }
            }
        } else {
            view.setBackgroundImage(url);
        }
        view.setBackground(CategoryAdapter.getBackgroundBorder(view.getResources(), marker.getId() == wayId, square, color));
        return view;
    }

    @Override
    public void onClose() {
        clearSelectedMarker();
    }

    /**
     * Gives the current ways to the filter view; filtered results are taken in through
     * onFilterChange.
     */
    void setFilterWays() {
        filterViewDelegate.setupFilter(ways);
    }

    @Override
    public void onFilterChange(List<Way> filteredWays) {
        // The new list controls both the ways drawn and which schedule and tamping markers may
        // show.
        this.filteredWays = filteredWays;
        drawFilteredWays(filteredWays);
        updateMarkersVisibility();
    }

    /**
     * Swaps the tints: while the filter is open the button has a primary background with a white
     * icon, otherwise a white background with a primary icon.
     */
    void toggleFilter() {
        filterDisplayed = !filterDisplayed;
        filterViewDelegate.setVisibility(filterDisplayed);

        if (filterDisplayed) {
            ViewCompat.setBackgroundTintList(filterButton,
                    ColorStateList.valueOf(ColorUtils.getColorFromAttr(getContext(), R.attr.zenberel_color_primary)));
            ImageViewCompat.setImageTintList(filterButton,
                    ColorStateList.valueOf(Color.WHITE));
        } else {
            ViewCompat.setBackgroundTintList(filterButton,
                    ColorStateList.valueOf(Color.WHITE));
            ImageViewCompat.setImageTintList(filterButton,
                    ColorStateList.valueOf(ColorUtils.getColorFromAttr(getContext(), R.attr.zenberel_color_primary)));
        }
    }

    void toggleMainCategoryMarkers() {
        // Without a floating category there is no button state to toggle.
        if (floatingCategory == null) {
            return;
        }

        floatCategoryMarkersDisplayed = !floatCategoryMarkersDisplayed;
        setMainCategoryMarkersEnabled(floatCategoryMarkersDisplayed);
    }

    /**
     * Goes through showMarkers and removeMarkers so selectedCategories and marker visibility stay
     * in step; the button tint follows the same primary or white rule as the filter button.
     */
    void setMainCategoryMarkersEnabled(boolean isEnabled) {
        if (isEnabled) {
            showMarkers(floatingCategory);
            ViewCompat.setBackgroundTintList(floatingCategoryButton,
                    ColorStateList.valueOf(ColorUtils.getColorFromAttr(getContext(), R.attr.zenberel_color_primary)));
        } else {
            removeMarkers(floatingCategory);
            ViewCompat.setBackgroundTintList(floatingCategoryButton,
                    ColorStateList.valueOf(Color.WHITE));
        }
    }

    void refreshState() {
        // The HD button shows when the flag and the map both allow it; the progress view is hidden
        // and the click starts the download again after a download ends or fails.
        if (showHDButton && map.showHdButton()) {
            hd_button_container.setVisibility(View.VISIBLE);
            hd_button.setVisibility(View.VISIBLE);
            hd_progress.setVisibility(View.GONE);
            hd_button.setOnClickListener(v -> downloadHdMap());
        } else {
            hd_button_container.setVisibility(View.GONE);
            hd_button.setVisibility(View.GONE);
            hd_progress.setVisibility(View.GONE);
        }

        // The location button is hidden in kiosk mode without location, when disabled by flag, or
        // when neither the data nor the station slope has location.
        location_button.setVisibility((ClientConfig.getInstance().isKiosk() && !KioskConfigurationManager.getInstance().getConfiguration().hasLocation()) || !showLocationButton || !hasLocationAvailable() ? View.GONE : View.VISIBLE);

        if (map != null) {
            // The carousel shows only when the map has data and there is at least one carousel
            // category; otherwise the label is hidden too.
            if (map.getState() == UIState.DATA && categories != null && CollectionUtils.hasItems(categories.getCarouselIcons())) {
                categoryList.setVisibility(View.VISIBLE);
            } else {
                labelAnimator.forceHide();
                categoryList.setVisibility(View.GONE);
            }
            if (showFilter
                    && map.getState() == UIState.DATA) {
                filterButton.setVisibility(View.VISIBLE);
                // The filter arrow's horizontal bias is 0.75 when the floating category button
                // also shows and 0.5 otherwise, applied by cloning the container's constraints.
                float biais = 0.5f;
                if (map.getState() == UIState.DATA && floatingCategory != null) {
                    floatingCategoryButton.setVisibility(View.VISIBLE);
                    biais = 0.75F;
                } else {
                    floatingCategoryButton.setVisibility(View.GONE);
                }

                ConstraintSet filterConstraints = new ConstraintSet();
                filterConstraints.clone(mapContainer);
                filterConstraints.setHorizontalBias(filterArrow.getId(), biais);
                filterConstraints.applyTo(mapContainer);
            } else {
                filterButton.setVisibility(View.GONE);
            }
        }
        // A selection is reapplied on each refresh: a positive wayId wins, otherwise a pending
        // info id is retried.
        if (wayId > 0) {
            selectWay(wayId);
        } else if (infoneigeId != null) {
            selectPRL(infoneigeId);
        }
    }

    private void downloadHdMap() {
        if (map == null) {
            return;
        }

        // Progress and completion come back through the DownloadListener methods of this fragment.
        map.downloadHd(this);
    }

    /**
     * Does nothing while a marker is selected or before the image size is known. Example: posX
     * 0.25, width 0.5 and an image 4000 wide give a rectangle from 1000 to 3000 horizontally; the
     * vertical edges use posY, height and the image height the same way.
     */
    void centerOnArea() {
        if (selectedMarker != null) {
            return;
        }

        if (map == null || categories == null || categories.getZoomArea() == null) {
            return;
        }

        ZoomArea zoomArea = categories.getZoomArea();
        int sWidth = map.getTileView().getSWidth();
        int sHeight = map.getTileView().getSHeight();
        if (sWidth <= 0 || sHeight <= 0) {
            return;
        }

        map.getTileView().center(new RectF(zoomArea.getPosX() * sWidth,
                        zoomArea.getPosY() * sHeight,
                        (zoomArea.getPosX() + zoomArea.getWidth()) * sWidth,
                        (zoomArea.getPosY() + zoomArea.getHeight()) * sHeight),
                1
        );
    }

    /**
     * Skipped while a marker is selected so the view is not pulled away from it; otherwise scale
     * is reset, the zoom area centered and visibility recomputed.
     */
    void resizeFix() {
        if (map == null || selectedMarker != null) {
            return;
        }

        map.getTileView().getImage().resetScaleAndCenter();
        centerOnArea();
        updateMarkersVisibility();
    }

    private void showPopup(GalleryCategory category, TileMarker marker) {
        if (map == null) {
            return;
        }

        // The map slides to the marker in every case, even when no block is shown.
        map.slideToAndCenter(marker.getPosX(), marker.getPosY());

        // CLASSIC markers open an article; other types open the way block only when their data is
        // a Way.
        if (marker.getMapType() == MapType.CLASSIC) {
            itemBlockDelegate.displayArticle(category, marker);
        } else {
            if (marker.getData() instanceof Way) {
                itemBlockDelegate.displayPlr((Way) marker.getData());
            }
        }
    }

    private void initSearch() {
        searchButton.setOnClickListener(v -> showSearch());
        searchClear.setOnClickListener(v -> searchText.setText(""));
        searchCancel.setOnClickListener(v -> hideSearch());
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pattern = s.toString();
                // Results appear from 3 characters on; shorter input clears the list.
                if (pattern.length() >= 3) {
                    searchAdapter.setBoldText(pattern);
                    searchAdapter.replaceAll(search(pattern));
                } else {
                    searchAdapter.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            // The search action only hides the keyboard, since results already follow each
            // keystroke.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UiUtils.hideKeyboard(searchText);
                return true;
            }
            return false;
        });
        searchAdapter = new SearchAdapter(mapData);
        searchAdapter.setOnClickListener(this);
        searchList.setAdapter(searchAdapter);
        UiUtils.addGrayDivider(searchList);
    }

    /**
     * Does nothing when there is no toolbar; otherwise hides the carousel, label and item block
     * while searching.
     */
    private void showSearch() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);

            searchBlock.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.VISIBLE);
            searchText.requestFocus();
            UiUtils.showKeyboard(searchText);

            labelAnimator.forceHide();
            categoryList.setVisibility(View.GONE);

            itemBlockDelegate.hide();
        }
    }

    private void hideSearch() {
        toolbar.setVisibility(View.VISIBLE);

        searchBlock.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        // Clearing the text also clears the result list through the text watcher.
        searchText.setText("");

        // Here the carousel returns whenever the adapter has items, without the map state check
        // used by refreshState.
        categoryList.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

        searchAdapter.clear();
        UiUtils.hideKeyboard(searchText);
    }

    /**
     * The pattern is lowercased before matching and nothing is returned while categories is null.
     * Way representations matching by name go to the first list, those matching only by sector to
     * the second; CLASSIC carousel markers whose item matches are added to the name list. Each
     * list is sorted on its own, and name matches come before sector matches.
     */
    private ArrayList<ItemSearch> search(String pattern) {
        ArrayList<ItemSearch> result = new ArrayList<>();
        pattern = pattern.toLowerCase();

        if (categories == null || categories.getCarouselIcons() == null) {
            return result;
        }

        ArrayList<ItemSearch> wayByName = new ArrayList<>();
        ArrayList<ItemSearch> wayBySectors = new ArrayList<>();

        StationSlope mapMetaData = map.getStationSlope();
        if (mapMetaData != null && mapMetaData.getWayRepresentations() != null) {
            for (WayRepresentation representation : mapMetaData.getWayRepresentations()) {
                if (StringUtils.contains(representation.getName(), pattern)) {
                    addSlope(wayByName, representation);
                } else if (StringUtils.contains(representation.getSector(), pattern)) {
                    addSlope(wayBySectors, representation);
                }
            }
        }

        for (GalleryCategory category : categories.getCarouselIcons()) {
            if (category.getSkiIcons() == null) {
                continue;
            }

            for (TileMarker marker : category.getSkiIcons()) {
                // Only use ClassicModel
                if (marker.getMapType() != MapType.CLASSIC) {
                    continue;
                }

                BaseItem item = marker.getData();
                if (item == null) {
                    continue;
                }

                if (item.stringSearch(pattern)) {
                    wayByName.add(new ItemSearch(marker, category, item));
                }
            }
        }

        Collections.sort(wayByName);
        Collections.sort(wayBySectors);
        result.addAll(wayByName);
        result.addAll(wayBySectors);

        return result;
    }

    /**
     * Add an item to this list, a simplified slope, for the WayRepresentation.
     */
    private void addSlope(ArrayList<ItemSearch> list, WayRepresentation slope) {
        if (categories == null || categories.getCarouselIcons() == null) {
            return;
        }

        for (MarkerHolder holder : allHolders) {
            if (holder.marker.getMapType() == MapType.SCHEDULE && holder.marker.getId() == slope.getUuid()) {
                list.add(new ItemSearch(holder.marker, holder.category, slope));
                return;
            }
        }
    }

    @Override
    public void onItemClick(int position, ItemSearch item) {
        // Search is closed first, which clears the text and results, before the item's category
        // and marker are selected.
        hideSearch();

        adapter.setSelected(item.category, true);
        onMarkerSelected(item.category, item.item);
    }

    @Override
    public void downloadProgressPercent(int percentage) {
        hd_button_container.setVisibility(View.VISIBLE);
        hd_button.setVisibility(View.VISIBLE);
        hd_progress.setVisibility(View.VISIBLE);
        hd_button.setOnClickListener(null);
    }

    @Override
    public void downloadFailed() {
        // refreshState restores the button and its click whether the download failed or ended.
        refreshState();
    }

    @Override
    public void downloadEnded() {
        refreshState();
    }

    /**
     * Linear scan over carousel markers, floating category excluded, skipping markers whose
     * latitude or longitude is exactly 0. The marker with the smallest LocationUtils.distance
     * wins; with none located, null is returned.
     */
    @Override
    public SlopePathPoint getClosestPointFromLocation(double latitude, double longitude) {
        TileMarker marker = null;

        if (categories != null && categories.getCarouselIcons() != null) {
            float minDistance = Float.MAX_VALUE;
            for (GalleryCategory category : categories.getCarouselIcons()) {
                if (category.getSkiIcons() != null) {
                    for (TileMarker currentMarker : category.getSkiIcons()) {
                        // Ignore non located marker
                        if (currentMarker.getLatitude() != 0 && currentMarker.getLongitude() != 0) {
                            float currentDistance = LocationUtils.distance(latitude, longitude, currentMarker.getLatitude(), currentMarker.getLongitude());
                            if (currentDistance < minDistance) {
                                marker = currentMarker;
                                minDistance = currentDistance;
                            }
                        }
                    }
                }
            }
        }

        if (marker != null) {
            return new SlopePathPoint(0, new GpsPosition(marker.getLatitude(), marker.getLongitude()), new PointF(marker.getPosX(), marker.getPosY()));
        }

        return null;
    }

    /**
     * The listener is consulted only in SDK mode, from onMarkerSelected.
     */
    public void setOnMapPointClickListener(MapPointClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved before the adapter exists.
        if (adapter != null) {
            List<Long> selectedList = adapter.getSelectedCategoryIds();
            long[] ids = new long[selectedList.size()];
            int index = 0;
            for (Long id : selectedList) {
                ids[index] = id;
                index++;
            }

            outState.putLongArray(SELECT_CATEGORIES, ids);

            outState.putLong(SELECTED_WAY, wayId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            long[] ids = savedInstanceState.getLongArray(SELECT_CATEGORIES);
            if (ids != null) {
                // Uses the adapter, so this expects afterViews to have created it; the restored
                // wayId is selected by the next refreshState.
                adapter.setSelectedCategories(ids);
            }

            // Without a saved value, wayId keeps its current value.
            wayId = savedInstanceState.getLong(SELECTED_WAY, wayId);
        }
    }

    public void setUpdateIcon(UIState uiState) {
        UIStateDelegate.setUpdateIcon(updateStatus, uiState);
    }

    /**
     * Looks the representation up by its string id. When found, the pending id is cleared and
     * selection goes through selectWay with the uuid; otherwise the id is kept for refreshState to
     * retry.
     */
    public void selectPRL(String infoneigeId) {
        if (map != null) {
            StationSlope mapMetaData = map.getStationSlope();
            if (mapMetaData != null) {
                WayRepresentation r = mapMetaData.getWayRepresentation(infoneigeId);
                if (r != null) {
                    this.infoneigeId = null;
                    selectWay(r.getUuid());
                    return;
                }
            }
        }

        // The PRL has not been found yet : wait for refresh to select it
        this.infoneigeId = infoneigeId;
    }

    /**
     * Counts SCHEDULE markers with Way data, Slope against every other Way type, and returns true
     * as soon as both counts reach 1. Example: Slope, Slope, Lift returns true at the Lift;
     * markers of only one kind return false.
     */
    private boolean checkCategoryContainsSlopeAndLift(GalleryCategory category) {
        if (category.getSkiIcons() == null) {
            return false;
        }

        int slopeFound = 0;
        int liftFound = 0;

        for (TileMarker marker : category.getSkiIcons()) {
            // Check for LIFT but also LINK
            if (marker.getMapType() != MapType.SCHEDULE || !(marker.getData() instanceof Way)) {
                continue;
            }

            if (marker.getData() instanceof Slope) {
                slopeFound++;
            } else {
                liftFound++;
            }

            if (slopeFound > 0 && liftFound > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        // After permission is granted, tracking starts with the last known location.
        if (granted) {
            startUserLocationTracking(true);
        }
    }

    private void initUserLocationTracking() {
        // The button only redraws from the stored location; it does not ask for a new fix.
        location_button.setOnClickListener(view -> forceLocationUpdate());

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());

        locationRequest = LocationRequest.create();
        // Updates every 10 s, no faster than every 5 s, at high accuracy.
        locationRequest.setInterval(10000); // update interval in milliseconds
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // The settings check only logs its outcome; it does not ask the user to change settings.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getContext())
                .checkLocationSettings(builder.build());

        task.addOnSuccessListener(locationSettingsResponse -> Logger.info("Location settings change"));
        task.addOnFailureListener(e -> Logger.warn("Location settings", e));
    }

    /**
     * Start to show user location on runway, if permission is granted and GPS is enabled.
     *
     * @param fetchLastLocation Should the last known location be shown before the first update.
     */
    private void startUserLocationTracking(boolean fetchLastLocation) {
        Logger.debug("startUserLocationTracking");
        if ((isTrackingInProgress) || (!checkLocationPermission())) {
            return;
        }

        if (isGpsEnabled()) {
            isTrackingInProgress = true;

            setLocationButtonAnimation(true);

            if (fetchLastLocation) {
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener((location -> {
                            if (location != null) {
                                Logger.debug("First location: " + location.getLatitude() + "," + location.getLongitude() + " acc=" + location.getAccuracy());
                                lastUserLocation = location;
                                updateUserMarker(true, false);
                            }
                        }));
            }

            // Updates are delivered on the main thread, so the callback can touch views.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    /**
     * Removes the updates, clears the stored location and hides the user marker; a second call
     * does nothing.
     */
    private void stopUserLocationTracking() {
        Logger.debug("stopUserLocationTracking");

        if (!isTrackingInProgress) {
            return;
        }

        isTrackingInProgress = false;

        fusedLocationClient.removeLocationUpdates(locationCallback);

        setLocationButtonAnimation(false);
        lastUserLocation = null;
        updateUserMarker(false, false);
    }

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }

            // getLastLocation is the newest fix in the batch. Example: accuracy 150 m is above
            // 100, so the marker is hidden and the button blinks; accuracy 80 m shows it and stops
            // the blinking.
            Location location = locationResult.getLastLocation();
            if (location != null) {
                Logger.debug("Location update: " + location.getLatitude() + "," + location.getLongitude() + " acc=" + location.getAccuracy());
                if (location.getAccuracy() <= NEEDED_ACCURACY) {
                    lastUserLocation = location;
                    setLocationButtonAnimation(false);
                } else {
                    lastUserLocation = null;
                    setLocationButtonAnimation(true);

                }
                updateUserMarker(false, false);
            }
        }
    };


    /**
     * @return true if location should be available.
     */
    private boolean hasLocationAvailable() {
        // True when the data has location; with null categories or no data location, the map's
        // station slope decides.
        return !(categories == null || !categories.hasLocation())
                || (map != null && map.getStationSlope() != null && map.getStationSlope().hasLocation());
    }

    /**
     * @return true if GPS is enabled.
     */
    private boolean isGpsEnabled() {
        // Only the GPS provider counts, so network-only location is treated as off.
        if (getContext() == null) {
            return false;
        }

        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    protected void setLocationButtonAnimation(boolean animate) {
        if (animate) {
            // The blinking animation is loaded once and not restarted while one is already set.
            if (location_button.getAnimation() == null) {
                location_button.setAnimation(AnimationUtils.loadAnimation(requireContext(), fr.zenberel.modules.common.R.anim.lp_common_infinite_fade_off_on));
            }
        } else {
            location_button.clearAnimation();
        }
    }

    /**
     * Places the user marker on the point the map returns for the stored location, optionally
     * centering on it. Without a point it hides the marker and shows the "too far" toast only when
     * asked; without a stored location it hides the marker with no toast.
     */
    protected void updateUserMarker(boolean centerMap, boolean showToast) {
        if (map == null) {
            return;
        }

        if (lastUserLocation != null) {
            SlopePathPoint slopePathPoint = map.getClosestPointFromLocation(lastUserLocation.getLatitude(), lastUserLocation.getLongitude());
            if (slopePathPoint != null && slopePathPoint.getPosition() != null) {
                map.displayUserMarker(slopePathPoint.getPosition().x, slopePathPoint.getPosition().y);
                if (centerMap) {
                    map.slideToAndCenter(slopePathPoint.getPosition().x, slopePathPoint.getPosition().y);
                }
            } else {
                if (showToast) {
                    Toast.makeText(requireContext(), getString(R.string.lp_runway_user_too_far), Toast.LENGTH_SHORT).show();
                }
                map.hideUserMarker();
            }
        } else {
            map.hideUserMarker();
        }
    }

    private void forceLocationUpdate() {
        if (checkLocationPermission()) {
            if (isGpsEnabled()) {
                // With GPS on, this centers on the stored fix and may show the "too far" toast;
                // with no stored fix the marker is only hidden.
                updateUserMarker(true, true);
            } else {
                Toast.makeText(requireContext(), getString(R.string.lp_runway_no_available_gps_data), Toast.LENGTH_SHORT).show();
            }
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Returning true lets the fragment show its own popup. Data is whatever the marker holds and
     * may be null.
     */
    public interface MapPointClickListener {
        /**
         * On map point click, sdk mode allow user to choose if UI can be displayed or not.
         */
        boolean onMapPointClick(long id, String infoneigeId, MapType mapType, BaseItem data);
    }

    /**
     * One search result: the marker, its category, and the matched object, a BaseItem for CLASSIC
     * markers or a WayRepresentation for ways.
     */
    public static class ItemSearch implements Comparable<ItemSearch> {
        public final GalleryCategory category;
        public final TileMarker item;
        public final Object obj;

        ItemSearch(TileMarker item, GalleryCategory category, Object obj) {
            this.item = item;
            this.category = category;
            this.obj = obj;
        }

        @Override
        public int compareTo(ItemSearch another) {
            if (another == this) {
                return 0;
            }

            if (obj instanceof BaseItem) {
                if (another.obj instanceof BaseItem) {
                    return StringUtils.compare(((BaseItem) obj).getName(), ((BaseItem) another.obj).getName());
                } else {
                    return +1;
                }
            } else if (another.obj instanceof BaseItem) {
                return -1;
            }

            if (obj instanceof WayRepresentation && another.obj instanceof WayRepresentation) {
                WayType typeMine = ((WayRepresentation) obj).getWayType();
                WayType typeThat = ((WayRepresentation) another.obj).getWayType();
                if (typeMine == null) {
                    if (typeThat == null) {
                        return 0;
                    }

                    return +1;
                } else if (typeThat == null) {
                    return -1;
                }

                return typeThat.ordinal() - typeMine.ordinal();
            }

            return +1;
        }
    }
}
