/*
 * Subclass of StepListFragment that supplies its arguments, helpers, views and thread routing.
 * builder() packs values into an arguments Bundle. onCreate runs init_, which copies those
 * arguments into inherited fields and obtains the step adapter and points parser. onCreateView
 * supplies the layout, and onViewCreated fires the notifier so that onViewChanged binds map,
 * listView and mapLayout and then calls afterViews. The volatile viewDestroyed_ flag is shared
 * between the lifecycle methods and the wrapped UI calls, which run only while a view exists.
 * parseSlopes and mergeData are sent to a background executor.
 */
package fr.zenberel.modules.bestway.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.MapPathNodeItem;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.model.UserPref;
import fr.zenberel.modules.bestway.core.parser.BestWayPointsParser_;
import fr.zenberel.modules.bestway.ui.adapter.StepAdapter_;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The bean map serves getBean and putBean, while internalFindViewById and onViewChanged serve the
 * notifier that binds the views.
 */
public final class StepListFragment_
    extends StepListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * Argument keys are written by FragmentBuilder_ and read back by injectFragmentArguments_, so
     * both sides must use these same constants; a changed key value loses that argument for
     * fragments the platform recreates from saved arguments.
     */
    public final static String TOP_IMAGE_ARG = "moduleTopImage";

    public final static String USER_PREF_ARG = "userPref";

    public final static String THEME_ID_ARG = "themeId";

    public final static String MAP_DATA_ARG = "mapData";

    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";

    public final static String SOURCE_ID_ARG = "sourceIdArg";

    public final static String IS_CUSTOMIZABLE_ARG = "customizable";

    public final static String ANALYTICS_ARG = "analytics";

    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";

    /**
     * Null before onCreateView and again after onDestroyView, so view lookups in those periods
     * return null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Keyed by class, so a second putBean for the same class replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Starts true so wrapped UI calls are skipped before the first onCreateView; volatile so a
     * write on the main thread is visible to whichever thread next reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one so the listener registration inside
        // init_ attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields, adapter and parser are already set
        // when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Searches only inside the fragment's own content view.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build the view itself; the step list layout is inflated only when it
        // returns null, without attaching, because the fragment manager adds the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_bestway_fragment_step_list, container, false);
        }
        // Cleared only once a view exists, which lets the wrapped UI methods below run.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references so destroyed views are not kept; they are bound again on the next
        // onViewCreated.
        contentView_ = null;
        map = null;
        listView = null;
        mapLayout = null;
        // Set last, so any UI call posted earlier but run after this point is skipped.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed by onCreate, so notifyViewChanged in onViewCreated
        // reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        adapter = StepAdapter_.getInstance_(getActivity(), this);
        pointsParser = BestWayPointsParser_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so afterViews runs once for every view creation, including a
        // fresh view after onDestroyView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StepListFragment_.FragmentBuilder_ builder() {
        return new StepListFragment_.FragmentBuilder_();
    }

    @Override
    public<T extends Object > T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for the class; the cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object > void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view id missing from the layout leaves that field null before afterViews runs.
        map = ((RunwayMapView) hasViews.internalFindViewById(R.id.map));
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        mapLayout = hasViews.internalFindViewById(R.id.mapLayout);
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments every field keeps its default; each key is checked with containsKey,
        // so a builder call that skips themeId, for example, leaves themeId untouched instead of
        // setting it to 0.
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
                // The casts fail with ClassCastException if a key holds a value of another type.
                moduleMessage = ((LocalizedString) args.getParcelable(MODULE_MESSAGE_ARG));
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
                mapData = ((MapData) args.getSerializable(MAP_DATA_ARG));
            }
            if (args.containsKey(USER_PREF_ARG)) {
                userPref = ((UserPref) args.getSerializable(USER_PREF_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean is) {
        // When already on the main thread the call runs at once, and only while a view exists;
        // from any other thread it is posted to the main thread with no delay and the caller
        // returns before it has run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_!= true) {
                super.setLoadingState(is);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // Checked again inside the posted task because the view may be destroyed
                    // between posting and running.
                    if (viewDestroyed_!= true) {
                        StepListFragment_.super.setLoadingState(is);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String text, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_!= true) {
                super.showToast(text, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_!= true) {
                        StepListFragment_.super.showToast(text, duration);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int selectedTabPosition, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_!= true) {
                super.redirectDataModel(item, selectedTabPosition, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_!= true) {
                        StepListFragment_.super.redirectDataModel(item, selectedTabPosition, action);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    void fireOnMapLoaded() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_!= true) {
                super.fireOnMapLoaded();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_!= true) {
                        StepListFragment_.super.fireOnMapLoaded();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void updateViewPositions() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_!= true) {
                super.updateViewPositions();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_!= true) {
                        StepListFragment_.super.updateViewPositions();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    void showRequestError() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_!= true) {
                super.showRequestError();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_!= true) {
                        StepListFragment_.super.showRequestError();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void onPartComplete() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_!= true) {
                super.onPartComplete();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_!= true) {
                        StepListFragment_.super.onPartComplete();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void drawBestWay(final ArrayList<MapPathNodeItem> ways) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_!= true) {
                super.drawBestWay(ways);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_!= true) {
                        StepListFragment_.super.drawBestWay(ways);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void drawSlopes(final ArrayList<MapPathNodeItem> allPath) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_!= true) {
                super.drawSlopes(allPath);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_!= true) {
                        StepListFragment_.super.drawSlopes(allPath);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    void setListSteps() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_!= true) {
                super.setListSteps();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_!= true) {
                        StepListFragment_.super.setListSteps();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void parseSlopes() {
        // Returns at once; the superclass parsing runs on the background executor with no delay,
        // so results must come back through the main-thread wrappers above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    StepListFragment_.super.parseSlopes();
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught exception handler instead of
                    // being lost with the background task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void mergeData() {
        // Also runs off the main thread and returns before merging finishes, with failures
        // reported the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    StepListFragment_.super.mergeData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Each setter stores one value under its key in the shared arguments Bundle and returns the
     * builder for chaining; build hands that Bundle to a new instance, which reads it in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<StepListFragment_.FragmentBuilder_, StepListFragment>
    {


        @Override
        public StepListFragment build() {
            // Builds the subclass so the argument injection and thread routing apply, although the
            // declared return type is StepListFragment.
            StepListFragment_ fragment_ = new StepListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public StepListFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public StepListFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public StepListFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public StepListFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public StepListFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public StepListFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public StepListFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        /**
         * mapData and userPref travel as Serializable values and are cast back to MapData and
         * UserPref when read.
         */
        public StepListFragment_.FragmentBuilder_ mapData(MapData mapData) {
            args.putSerializable(MAP_DATA_ARG, mapData);
            return this;
        }

        public StepListFragment_.FragmentBuilder_ userPref(UserPref userPref) {
            args.putSerializable(USER_PREF_ARG, userPref);
            return this;
        }

    }

}
