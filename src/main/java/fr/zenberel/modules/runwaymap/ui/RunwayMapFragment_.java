/*
 * Extends the map fragment so that its bundle arguments and view references reach its fields
 * without manual lookups. onCreate makes this fragment's notifier current, registers with it and
 * copies the bundle into fields. onViewCreated later fires that notifier, and its callback finds
 * every view by id and runs afterViews. onDestroyView clears those view fields and raises a
 * volatile flag. Three UI methods check that flag and run their parent body on the main thread
 * only while a view exists. The static builder writes the same bundle keys that the injection
 * reads back.
 */
package fr.zenberel.modules.runwaymap.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.runwaymap.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects fragment arguments and view references into RunwayMapFragment fields and
 * runs selected UI calls only on the main thread while a view exists.
 */
public final class RunwayMapFragment_ extends RunwayMapFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered while onCreate runs, this fragment among them. It is fired
     * once for each created view, from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans kept per class for BeanHolder. A later put for the same class replaces the earlier
     * bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Root view of the current view lifecycle. It is null before onCreateView and after
     * onDestroyView, so view lookups made then return null.
     */
    private View contentView_;
    /**
     * Starts true, so UI calls made before the first onCreateView are dropped. onCreateView sets
     * it false and onDestroyView sets it true again. Volatile because callers on any thread pass
     * through the gated methods below.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Bundle keys shared by the builder and injectFragmentArguments_. Changing one of these
     * strings means a bundle restored with the old key is no longer read into its field.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    public static final String MAP_DATA_ARG = "mapData";
    public static final String WAY_ID_ARG = "wayId";
    public static final String INFONEIGE_ID_ARG = "infoneigeId";
    public static final String SHOW_HELP_BUTTON_ARG = "showHelpButton";
    public static final String SHOW_HDBUTTON_ARG = "showHDButton";
    public static final String SHOW_LOCATION_BUTTON_ARG = "showLocationButton";
    public static final String SHOW_BACK_BUTTON_ARG = "showBackButton";
    public static final String FULL_SCREEN_ARG = "fullScreen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the whole of init_ and super.onCreate, so every
        // registration made during those calls lands here. The previous notifier is restored
        // afterwards, so objects created later register elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the parent's onCreate already sees the
        // injected field values.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing while no root view exists, both before onCreateView and
        // after onDestroyView.
        return ((contentView_ == null) ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may build its own view. The default layout is inflated only when the parent
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_runway_map_fragment, container, false);
        }
        // From here until onDestroyView, the gated UI methods below run their parent bodies.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent runs first, while the view fields are still set. Then every view field is
        // nulled, so the fragment does not hold the destroyed views while it outlives them.
        super.onDestroyView();
        contentView_ = null;
        labelContainer = null;
        carousel = null;
        toolbar = null;
        searchText = null;
        map = null;
        mapContainer = null;
        searchList = null;
        searchClear = null;
        categoryList = null;
        itemBlock = null;
        searchButton = null;
        filterButton = null;
        filterList = null;
        filterArrow = null;
        floatingCategoryButton = null;
        itemLabel = null;
        searchBlock = null;
        searchCancel = null;
        back = null;
        help = null;
        hd_button = null;
        hd_button_container = null;
        hd_progress = null;
        updateStatus = null;
        location_button = null;
        navigationBar = null;
        // Set last, so a task posted before destruction that runs afterwards sees the view gone
        // and does nothing.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which during onCreate is this fragment's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated and calls back into onViewChanged below. That is
        // where the view fields are bound and afterViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * build() on the returned builder always creates this subclass, so injection and view binding
     * take effect.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put. The cast is unchecked.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. The explicit casts fail only if an
        // id belongs to a view of another type.
        labelContainer = hasViews.internalFindViewById(R.id.labelContainer);
        carousel = hasViews.internalFindViewById(R.id.carousel);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        searchText = ((EditText) hasViews.internalFindViewById(R.id.searchText));
        map = ((RunwayMapView) hasViews.internalFindViewById(R.id.map));
        mapContainer = ((ConstraintLayout) hasViews.internalFindViewById(R.id.mapContainer));
        searchList = ((RecyclerView) hasViews.internalFindViewById(R.id.searchList));
        searchClear = hasViews.internalFindViewById(R.id.searchClear);
        categoryList = ((RecyclerView) hasViews.internalFindViewById(R.id.categoryList));
        itemBlock = hasViews.internalFindViewById(R.id.itemBlock);
        searchButton = hasViews.internalFindViewById(R.id.searchButton);
        filterButton = ((AppCompatImageButton) hasViews.internalFindViewById(R.id.filterButton));
        filterList = ((RecyclerView) hasViews.internalFindViewById(R.id.filterList));
        filterArrow = hasViews.internalFindViewById(R.id.filterArrow);
        floatingCategoryButton = ((AppCompatImageButton) hasViews.internalFindViewById(R.id.floatingCategoryButton));
        itemLabel = ((TextView) hasViews.internalFindViewById(R.id.itemLabel));
        searchBlock = hasViews.internalFindViewById(R.id.searchBlock);
        searchCancel = hasViews.internalFindViewById(R.id.searchCancel);
        back = hasViews.internalFindViewById(R.id.back);
        help = hasViews.internalFindViewById(R.id.help);
        hd_button = hasViews.internalFindViewById(R.id.hd_button);
        hd_button_container = hasViews.internalFindViewById(R.id.hd_button_container);
        hd_progress = hasViews.internalFindViewById(R.id.hd_progress);
        updateStatus = ((ImageView) hasViews.internalFindViewById(R.id.updateStatus));
        location_button = hasViews.internalFindViewById(R.id.location_button);
        navigationBar = hasViews.internalFindViewById(R.id.navigationBar);
        // Runs only after every field above is assigned, so afterViews can use any of them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Only keys present in the bundle overwrite a field, so absent keys keep the parent's
        // defaults. With no bundle at all, every field keeps its default.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(SOURCE_ID_ARG)) {
                sourceId = args.getLong(SOURCE_ID_ARG);
            }
            if (args.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
            }
            if (args.containsKey(TOP_IMAGE_ARG)) {
                topImage = args.getString(TOP_IMAGE_ARG);
            }
            if (args.containsKey(MODULE_MESSAGE_ARG)) {
                // Read back as the LocalizedString that the builder's moduleMessage stored under
                // this key.
                moduleMessage = args.getParcelable(MODULE_MESSAGE_ARG);
            }
            if (args.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args.containsKey(ANALYTICS_ARG)) {
                analytics = args.getString(ANALYTICS_ARG);
            }
            if (args.containsKey(THEME_ID_ARG)) {
                themeId = args.getInt(THEME_ID_ARG);
            }
            if (args.containsKey(MAP_DATA_ARG)) {
                // The cast throws if some other Serializable was stored under this key.
                mapData = ((MapData) args.getSerializable(MAP_DATA_ARG));
            }
            if (args.containsKey(WAY_ID_ARG)) {
                wayId = args.getLong(WAY_ID_ARG);
            }
            if (args.containsKey(INFONEIGE_ID_ARG)) {
                infoneigeId = args.getString(INFONEIGE_ID_ARG);
            }
            if (args.containsKey(SHOW_HELP_BUTTON_ARG)) {
                showHelpButton = args.getBoolean(SHOW_HELP_BUTTON_ARG);
            }
            if (args.containsKey(SHOW_HDBUTTON_ARG)) {
                showHDButton = args.getBoolean(SHOW_HDBUTTON_ARG);
            }
            if (args.containsKey(SHOW_LOCATION_BUTTON_ARG)) {
                showLocationButton = args.getBoolean(SHOW_LOCATION_BUTTON_ARG);
            }
            if (args.containsKey(SHOW_BACK_BUTTON_ARG)) {
                showBackButton = args.getBoolean(SHOW_BACK_BUTTON_ARG);
            }
            if (args.containsKey(FULL_SCREEN_ARG)) {
                fullScreen = args.getBoolean(FULL_SCREEN_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the parent method runs at once. From any other thread it is posted to
        // the main thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Skipped while no view exists, when the view fields are null.
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // The flag is checked again inside the task, because the view may be destroyed between
            // posting and running.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // The qualified super call reaches the parent's method rather than this
                        // override, so the task does not check the thread or post itself again.
                        RunwayMapFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same gate as setLoadingState: the toast is skipped while no view exists, even on the
        // main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int layoutPosition, final Action action) {
        // Same gate: a redirect requested before onCreateView or after onDestroyView is dropped,
        // not queued for later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, layoutPosition, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RunwayMapFragment_.super.redirectDataModel(item, layoutPosition, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Collects values into the inherited args bundle, and each setter returns the builder so calls
     * can be chained.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RunwayMapFragment> {

        @Override
        public RunwayMapFragment build() {
            // Always builds this subclass, so the arguments set here are injected in onCreate.
            RunwayMapFragment_ fragment_ = new RunwayMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes the key that injectFragmentArguments_ reads back. A null string or
         * object still counts as present there and sets the field to null.
         */
        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public FragmentBuilder_ mapData(MapData mapData) {
            args.putSerializable(MAP_DATA_ARG, mapData);
            return this;
        }

        public FragmentBuilder_ wayId(long wayId) {
            args.putLong(WAY_ID_ARG, wayId);
            return this;
        }

        public FragmentBuilder_ infoneigeId(String infoneigeId) {
            args.putString(INFONEIGE_ID_ARG, infoneigeId);
            return this;
        }

        public FragmentBuilder_ showHelpButton(boolean showHelpButton) {
            args.putBoolean(SHOW_HELP_BUTTON_ARG, showHelpButton);
            return this;
        }

        public FragmentBuilder_ showHDButton(boolean showHDButton) {
            args.putBoolean(SHOW_HDBUTTON_ARG, showHDButton);
            return this;
        }

        public FragmentBuilder_ showLocationButton(boolean showLocationButton) {
            args.putBoolean(SHOW_LOCATION_BUTTON_ARG, showLocationButton);
            return this;
        }

        public FragmentBuilder_ showBackButton(boolean showBackButton) {
            args.putBoolean(SHOW_BACK_BUTTON_ARG, showBackButton);
            return this;
        }

        public FragmentBuilder_ fullScreen(boolean fullScreen) {
            args.putBoolean(FULL_SCREEN_ARG, fullScreen);
            return this;
        }
    }
}
